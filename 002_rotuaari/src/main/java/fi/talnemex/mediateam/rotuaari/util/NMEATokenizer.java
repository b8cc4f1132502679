package fi.talnemex.mediateam.rotuaari.util;

/**
 * Splits on ',' and '*'; for "A,B*7" it yields "A" then "B", and text after the last delimiter is
 * never returned.
 */
class NMEATokenizer
{
	/**
	 * Message String
	 */
	private String msg;

	/**
	 * NMEATokenizer( java.lang.String _msg) constructor.
	 *
	 * @param _msg java.lang.String
	 */
	NMEATokenizer(String _msg)
	{
		msg = _msg;
	}

	/**
	 * hasMoreTokens method.
	 *
	 * @return true if there are more tokens available, false otherwise
	 */
	boolean hasMoreTokens()
	{
		return getPos() >= 0;
	}

	/**
	 * nextToken method.
	 *
	 * @return next token, if available
	 */
	String nextToken()
	{
		// Call only after hasMoreTokens() is true, since otherwise substring receives -1 and
		// throws.
		String t = msg.substring(0,getPos());
		msg = msg.substring(getPos()+1);
		return t;
	}

	/**
	 * Returns next token position. If no token is available, returns -1
	 *
	 * @return int
	 */
	private int getPos()
	{
		int p1 = msg.indexOf(",");
		int p2 = msg.indexOf("*");
		if(p1==-1 && p2==-1) return -1;
		// A missing delimiter counts as the last character, so the one that is present is chosen.
		if(p1==-1) p1 = msg.length()-1;
		if(p2==-1) p2 = msg.length()-1;
		return Math.min(p1,p2);
	}
}
