/* Stand-in for the Java Communications API (stubs/): there are no serial devices here. A port exists for each system
   property javax.comm.port.<name> (e.g. -Djavax.comm.port.COM5:=gps.nmea); its value names a text file of NMEA
   sentences, which the opened port sends line by line, again and again, at the speed of its baud rate. */
package javax.comm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

public class CommPortIdentifier
{
    static final String PREFIX = "javax.comm.port.";

    private final String name;

    private CommPortIdentifier(String name)
    {
        this.name = name;
    }

    public static Enumeration getPortIdentifiers()
    {
        Vector ports = new Vector();
        Iterator names = new TreeSet(System.getProperties().stringPropertyNames()).iterator();
        while (names.hasNext())
        {
            String key = (String) names.next();
            if (key.startsWith(PREFIX))
                ports.addElement(new CommPortIdentifier(key.substring(PREFIX.length())));
        }
        return ports.elements();
    }

    public String getName()
    {
        return name;
    }

    /** Opens the port: reads the file its setting names (the owner and the timeout play no part here). */
    public CommPort open(String owner, int timeout) throws IOException
    {
        String file = System.getProperty(PREFIX + name);
        if (file == null)
            throw new IOException("No such port " + name);
        List lines = Files.readAllLines(Paths.get(file), StandardCharsets.ISO_8859_1);
        return new SerialPort(name, lines);
    }
}
