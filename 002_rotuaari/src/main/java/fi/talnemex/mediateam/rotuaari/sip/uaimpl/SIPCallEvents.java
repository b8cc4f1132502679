/*
 * Holds a single call event code, SENT_BYE = 300, outside the 100s of SIPUAEvents and the 200s of
 * UAStates.
 */
package fi.talnemex.mediateam.rotuaari.sip.uaimpl;

public interface SIPCallEvents
{
  public final static int SENT_BYE = 300;

}
