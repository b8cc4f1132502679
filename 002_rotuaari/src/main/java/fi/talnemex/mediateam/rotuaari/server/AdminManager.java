/*
 * Declares the admin operations: sending a flyer to a user, shutting down, and sending system log
 * output to a SOAP address.
 */
package fi.talnemex.mediateam.rotuaari.server;

import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;

public interface AdminManager
{
	public boolean sendFlyer(String userID, String flyerID) throws NoSuchEntityException;

	public boolean shutDown();

	public void sendSyslogTo(String soapAddress);
}
