/*
 * Declares how a caller, within a session, looks up the location of a device by its IP address and
 * later stops tracking that address.
 */
package fi.talnemex.mediateam.rotuaari.server;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.server.session.NoSessionException;

public interface LocationManager
{
	public abstract Location getLocation(String ipAddress, String sessionID) throws NoSessionException;
	public abstract void stopTracking(String sessionID, String ipAddress) throws NoSessionException;
}
