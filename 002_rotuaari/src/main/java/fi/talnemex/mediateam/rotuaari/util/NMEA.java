package fi.talnemex.mediateam.rotuaari.util;

/**
 * Reads NMEA 0183 sentences of a GPS receiver, e.g.
 * "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47".
 */
public class NMEA
{
	/**
	 * Parses one sentence. A GGA sentence fills the fix into info; an empty field leaves 0.
	 *
	 * @return false if the sentence does not start with "$" or its checksum is wrong,
	 * true otherwise
	 */
	public static boolean parse(String sentence, GPSInfo info)
	{
		if(!sentence.startsWith("$")) return false;
		int star = sentence.indexOf('*');
		if(star >= 0)
		{
			// The checksum is the XOR of the characters between "$" and "*", in hex.
			int sum = 0;
			for(int i=1; i<star; i++) sum ^= sentence.charAt(i);
			try
			{
				if(Integer.parseInt(sentence.substring(star+1).trim(), 16) != sum) return false;
			}
			catch(NumberFormatException nfe)
			{
				return false;
			}
		}

		NMEATokenizer st = new NMEATokenizer(sentence);
		if(st.hasMoreTokens() && st.nextToken().endsWith("GGA"))
		{
			String[] f = new String[15];
			for(int i=1; i<f.length && st.hasMoreTokens(); i++) f[i] = st.nextToken();
			try
			{
				info.latitude = number(f[2]);
				if("S".equals(f[3])) info.latitude = -info.latitude;
				info.longitude = number(f[4]);
				if("W".equals(f[5])) info.longitude = -info.longitude;
				info.quality = (int)number(f[6]);
				info.height = number(f[9]);
			}
			catch(NumberFormatException nfe)
			{
				return false;
			}
		}
		return true;
	}

	private static double number(String field)
	{
		return (field == null || field.length() == 0) ? 0 : Double.parseDouble(field);
	}
}
