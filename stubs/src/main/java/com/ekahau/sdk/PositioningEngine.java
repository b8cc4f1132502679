/* Stand-in for the Ekahau positioning engine SDK (stubs/): the engine is a device server, so no engine is reached.
   The devices and where they are come from a text file named by the system property ekahau.devices, one device a
   line: "<ip address> <map name> <pixel x> <pixel y>" ('#' starts a comment). The file is read again on every
   findDevice and every location report, so editing it moves the devices. */
package com.ekahau.sdk;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PositioningEngine
{
    private static final Pattern LINE = Pattern.compile("(\\S+)\\s+(.+?)\\s+(\\S+)\\s+(\\S+)");
    private static String host;

    /** "Connects": the engine host plays no part; the device file must be set and readable. */
    public static void connect(String engineHost) throws EngineException
    {
        readDevices();
        host = engineHost;
    }

    /** The devices whose property has the value; only "IPADDRESS" is known. */
    public static Device[] findDevice(String property, String value) throws EngineException
    {
        if (host == null)
            throw new EngineException("Not connected to the positioning engine");
        Vector found = new Vector();
        String[][] devices = readDevices();
        for (int i = 0; i < devices.length; i++)
            if ("IPADDRESS".equals(property) && devices[i][0].equals(value))
                found.addElement(new Device(value));
        return (Device[]) found.toArray(new Device[found.size()]);
    }

    /** The lines of the device file as {ip, map name, x, y}. */
    static String[][] readDevices() throws EngineException
    {
        String file = System.getProperty("ekahau.devices");
        if (file == null)
            throw new EngineException("No positioning engine: the system property ekahau.devices is not set");
        List lines;
        try
        {
            lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new EngineException("Cannot read " + file + ": " + e);
        }
        Vector devices = new Vector();
        for (int i = 0; i < lines.size(); i++)
        {
            Matcher m = LINE.matcher(((String) lines.get(i)).replaceAll("#.*", "").trim());
            if (m.matches())
                devices.addElement(new String[] {m.group(1), m.group(2), m.group(3), m.group(4)});
        }
        return (String[][]) devices.toArray(new String[devices.size()][]);
    }
}
