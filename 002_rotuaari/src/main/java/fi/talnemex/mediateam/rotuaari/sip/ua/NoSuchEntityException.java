/*
 * Checked exception with two entity-kind constants, CALL = 1 and MESSAGE = 2; getEntityType
 * returns the constant 0, which is neither of them.
 */
package fi.talnemex.mediateam.rotuaari.sip.ua;

public class NoSuchEntityException extends Exception 
{

	public static final int CALL = 1;
	public static final int MESSAGE = 2;
	
	public int getEntityType() 
	{
		return 0;
	}

public void finalize() throws Throwable 
{
	super.finalize();
}
}
