/* Stand-in for the draft SIP servlet API: a servlet's init parameters and its context. */
package org.ietf.sip;

public interface ServletConfig {
    SipServletContext getServletContext();

    String getInitParameter(String name);
}
