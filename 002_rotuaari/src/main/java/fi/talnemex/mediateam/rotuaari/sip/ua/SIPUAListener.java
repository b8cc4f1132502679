/*
 * Callback pair shared by both listener interfaces: connection failure and server busy.
 */
package fi.talnemex.mediateam.rotuaari.sip.ua;

public interface SIPUAListener
{
  public int connectionFailed();  
  public void serverBusy();
}
