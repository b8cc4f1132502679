package fi.talnemex.mediateam.rotuaari.server.session;

import java.util.Map;

/**
 * This interface is used by SessionServlet
 * to <code>getSessions()</code> that returns
 * a map with SessionID's as keys and corresponding
 * UserID's as values. 
 */
public interface SessionAdminTool extends SessionManager {
    public Map getSessions();
}
