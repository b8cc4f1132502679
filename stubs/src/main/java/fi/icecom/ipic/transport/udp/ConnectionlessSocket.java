/* Stand-in for the SIP stack's connectionless socket: a UDP socket bound to a local port. */
package fi.icecom.ipic.transport.udp;

import fi.icecom.component.ComponentException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ConnectionlessSocket {
    private DatagramSocket socket;

    /** A port already in use gives a ComponentException that holds the BindException. */
    public void setLocalPort(int port) throws ComponentException {
        try {
            DatagramSocket s = new DatagramSocket(port);
            if (socket != null) socket.close();
            socket = s;
        } catch (IOException e) {
            throw new ComponentException("cannot bind UDP port " + port, e);
        }
    }

    public void send(byte[] bytes, String host, int port) throws ComponentException {
        try {
            if (socket == null) socket = new DatagramSocket();
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(host), port));
        } catch (IOException e) {
            throw new ComponentException("UDP send to " + host + ":" + port + " failed", e);
        }
    }

    /** Blocks for one datagram and returns its length. */
    public int receive(byte[] buffer) throws ComponentException {
        try {
            if (socket == null) throw new IOException("socket not bound");
            DatagramPacket p = new DatagramPacket(buffer, buffer.length);
            socket.receive(p);
            return p.getLength();
        } catch (IOException e) {
            throw new ComponentException("UDP receive failed", e);
        }
    }

    public void close() {
        if (socket != null) socket.close();
    }
}
