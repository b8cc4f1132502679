/*
 * Checked exception with no fields; its finalize only delegates to the superclass.
 */
package fi.talnemex.mediateam.rotuaari.sip.ua;

public class InvalidUserIDException extends Exception 
{

	public void finalize() throws Throwable {
		super.finalize();
	}
}
