/*
 * Judges connectivity by keeping one TCP connection to the given server open across calls. The
 * first call connects and later calls write a single byte; a failed write closes the socket and
 * tries one fresh connection. isOnline returns false only when a connection attempt fails.
 */
package fi.talnemex.mediateam.rotuaari.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class SocketNetworkSensor implements NetworkSensor
{
	private InetAddress serverAddress;
	private int port;
	private Socket socket;
	private OutputStream socketOut;
	private int counter;

	public SocketNetworkSensor(InetAddress serverAddress,int port)
	{
		this.serverAddress = serverAddress;
		this.port = port;
	}

	public synchronized boolean isOnline()
	{
		if(socket==null)
		{
			try
			{
				socket = new Socket(serverAddress,port);
				socketOut = socket.getOutputStream();
				counter=0;
			}catch(IOException io)
			{
				socket = null;
				socketOut = null;
				counter = 0;
				return false;
			}
		}else
		{
			try
			{
				socketOut.write(1);
				counter++;
			}catch(IOException io)
			{
				try
				{
					socket.close();
				}catch(IOException iox)
				{
				}
				counter = 0;
				socketOut = null;
				socket = null;
				// A reconnect that succeeds reports online even though the write just failed.
				try
				{
					socket = new Socket(serverAddress,port);
					socketOut = socket.getOutputStream();
					counter=0;
				}catch(IOException iox)
				{
					counter = 0;
					socketOut = null;
					socket = null;
					return false;
				}
			}
		}
		return true;
	}
}
