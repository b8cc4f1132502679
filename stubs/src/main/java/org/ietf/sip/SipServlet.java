/* Stand-in for the draft SIP servlet API: a SIP servlet, handed requests and responses by its container. */
package org.ietf.sip;

public interface SipServlet {
    void init(ServletConfig config);

    /** @return true if the servlet took the request */
    boolean gotRequest(SipRequest req) throws ServletException;

    boolean gotResponse(SipResponse res) throws ServletException;

    void destroy();

    ServletConfig getServletConfig();

    String getServletInfo();
}
