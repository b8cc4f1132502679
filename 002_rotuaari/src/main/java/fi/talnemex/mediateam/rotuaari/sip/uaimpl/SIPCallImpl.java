package fi.talnemex.mediateam.rotuaari.sip.uaimpl;

import fi.icecom.ipic.core.message.uri.NameAddress;
import fi.icecom.ipic.sip.message.SIPRequest;

/**
 * @brief Implementation class of call
 *
 */
public class SIPCallImpl
{
  /**
   * Set once in the constructor and never changed within this class.
   */
  private String m_callid;
  private int m_cseq = 0;
  private RSIPFactory m_rFac;

  public SIPCallImpl(String callid,RSIPFactory fac)
  {
    m_callid = callid;
  
  }

  /**
   * create transaction out to someone else
   */
  public SIPTransactionImpl createTransactionOut(NameAddress to, NameAddress from,String method)
  {
    return null;

  }
  
  /**
   * handle transaction 
   */
  public SIPTransactionImpl createTransactionIn(SIPRequest req)
  {
    return null;
  
  }

}
