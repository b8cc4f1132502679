package fi.talnemex.mediateam.rotuaari.sip.uaimpl.uastates;

/**
 *  State object. State pattern requires that there is
 *  a reference to the object and it gives some minimum
 *  interface required from that object
 *
 */
public interface StateObject {

	/**
	 *  Update the state field.
	 *  @param state New value of the state.
	 */
	public void setState( int state );

}
