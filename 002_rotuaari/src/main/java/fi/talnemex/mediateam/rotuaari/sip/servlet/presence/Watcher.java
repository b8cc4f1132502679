/*
 * Tracks, for one watcher address, the subscription state of each presentity it watches, kept as
 * an int constant per presentity in a synchronized map. A dialog is added in state IDLE, moved
 * between states with setDialogState, and read back with getDialogState.
 */
package fi.talnemex.mediateam.rotuaari.sip.servlet.presence;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.ietf.sip.SipAddress;


public class Watcher {
    public static final int ERROR = 0;
    public static final int IDLE = 1;
    public static final int PENDING = 2;
    public static final int WAITING = 3;
    public static final int ACTIVE = 4;
    public static final int TERMINATED = 5;
    /**
     * Keys are presentity addresses and values are boxed state constants; the map is synchronized
     * so concurrent callers can share it.
     */
    private Map m_dialogs;
    private SipAddress m_watcherSipAddress = null;

    public Watcher(SipAddress addr) {
        m_dialogs = Collections.synchronizedMap(new HashMap());
        m_watcherSipAddress = addr;
    }

    protected boolean addDialog(SipAddress presentity) {
        if (m_dialogs.containsKey(presentity)) {
            return false;
        } else {
            m_dialogs.put(presentity, new Integer(IDLE));
            return true;
        }
    }

    protected boolean setDialogState(SipAddress presentity, int state) {
        // Any int is accepted and a missing presentity is simply added, so this always returns
        // true.
        m_dialogs.remove(presentity);
        m_dialogs.put(presentity, new Integer(state));
        return true;
    }

    protected int getDialogState(SipAddress presentity) {
        // An unknown presentity reads as ERROR (0), so ERROR also means that no dialog exists for
        // it.
        if (m_dialogs.get(presentity) == null) {
            return ERROR;
        }
        return ((Integer) m_dialogs.get(presentity)).intValue();
    }

    protected SipAddress getWatcherSipAddress() {
        return m_watcherSipAddress;
    }

    protected boolean containsDialog(SipAddress presentity) {
        return m_dialogs.containsKey(presentity);
    }
}
