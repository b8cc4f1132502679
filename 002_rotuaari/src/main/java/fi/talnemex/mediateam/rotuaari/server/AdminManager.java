package fi.talnemex.mediateam.rotuaari.server;

import fi.talnemex.mediateam.rotuaari.datamodel.NoSuchEntityException;

public interface AdminManager
{
	public boolean sendFlyer(String message, String mapId) throws NoSuchEntityException;

	public boolean shutDown();

	public void sendSyslogTo(String hostname);
}
