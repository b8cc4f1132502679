/*
 * Checked exception with no state of its own; finalize is overridden only to call the superclass
 * version.
 */
package fi.talnemex.mediateam.rotuaari.sip.ua;

public class IllegalStateTransitionException extends Exception
{

	public void finalize() throws Throwable {
		super.finalize();
	}

}
