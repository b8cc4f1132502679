/*
 * Builds WSDL addresses for SOAP services. A static block reads the remote server host and port
 * from smartservices.properties, and startSOAPServer starts the local HTTP server and records its
 * port. The two address getters then format URLs ending in /rotuaari/<registryPath>.wsdl.
 */
package fi.talnemex.mediateam.rotuaari.util;

import electric.server.http.HTTP;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class SOAPUtil
{
	static private int port = -1;
	static private String serverAddress;
	static private int serverPort;

	static
	{
		try
		{
			Properties properties = new Properties();
			java.io.InputStream in = ClassLoader.getSystemResourceAsStream("smartservices.properties");
			try {
				properties.load(in);
			} finally {
				if (in != null) in.close();
			}
			serverAddress = properties.getProperty("soapserver","");
			// A missing key gives 8004, while a non-numeric value throws and leaves serverPort at
			// 0 with serverAddress already set.
			serverPort = new Integer(properties.getProperty("soapserverport","8004")).intValue();
		}catch(Exception e)
		{
			System.out.println("Unable to load property file smartservices.properties");
		}
		
	}

	static public void startSOAPServer(int localport, String serverIP) throws IOException
	{
		port = localport;
		System.out.println("Starting SOAPServer in http://"+serverIP+":"+port+"/rotuaari");
		HTTP.startup("http://"+serverIP+":"+port+"/rotuaari");
	}

	static public String getLocalSOAPAddress(String registryPath, String serverIP)
	{
		if(port==-1) return null;
		System.out.println("LOCAL SOAP ADDRESS IShttp://"+serverIP+":"+port+"/rotuaari/"+registryPath+".wsdl");
		return "http://"+serverIP+":"+port+"/rotuaari/"+registryPath+".wsdl";
	}


	static public String getServerSOAPAddress(String registryPath)
	{
		try
		{
			InetAddress hostAddress = InetAddress.getByName(serverAddress);
			return "http://"+hostAddress.getHostAddress()+":"+serverPort+"/rotuaari/"+registryPath+".wsdl";
		}catch(UnknownHostException uhe)
		{
			uhe.printStackTrace();
			return null;
		}		
	}
}
