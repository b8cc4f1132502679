package fi.talnemex.mediateam.rotuaari.util;

/**
 * The position fix of a GPS receiver, as NMEA.parse reads it from a GGA sentence.
 * Longitude and latitude are in the NMEA form degrees * 100 + minutes (dddmm.mmmm),
 * negative to the west and to the south.
 */
public class GPSInfo
{
	/** Fix quality: 0 no fix, 1 GPS fix, 2 differential GPS fix. */
	public int quality;

	public double longitude;

	public double latitude;

	/** Altitude above the mean sea level, in metres. */
	public double height;
}
