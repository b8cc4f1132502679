/* Stand-in for the SIP stack's network connection: one TCP connection, read and written as bytes. */
package fi.icecom.ipic.transport;

import fi.icecom.component.ComponentException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkConnection {
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    public NetworkConnection() {
    }

    /** A connection already made, e.g. one a server accepted. */
    public NetworkConnection(Socket socket) throws IOException {
        attach(socket);
    }

    private void attach(Socket s) throws IOException {
        socket = s;
        in = s.getInputStream();
        out = s.getOutputStream();
    }

    public void connect(String host, int port) throws ComponentException {
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), 5000);
            attach(s);
        } catch (IOException e) {
            throw new ComponentException("cannot connect to " + host + ":" + port, e);
        }
    }

    public synchronized void send(byte[] bytes) throws ComponentException {
        if (out == null) throw new ComponentException("not connected");
        try {
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            throw new ComponentException("send failed", e);
        }
    }

    /** Blocks for data; -1 when there is none to come (closed or never connected). */
    public int receive(byte[] buffer) throws ComponentException {
        if (in == null) return -1;
        try {
            return in.read(buffer);
        } catch (IOException e) {
            throw new ComponentException("receive failed", e);
        }
    }

    public void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
