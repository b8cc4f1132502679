package fi.talnemex.mediateam.rotuaari.util;

/**
 * SocketNetworkSensor implements this with one kept-open connection.
 */
public interface NetworkSensor
{
	/**
	* If returns false system is sure that it is offline.
	* Can returns true that it is online but it's offline.
	**/
	public boolean isOnline();
}
