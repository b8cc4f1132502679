/* Stand-in for the Ekahau positioning engine SDK (stubs/): a device known to the engine, by its IP address. */
package com.ekahau.sdk;

public class Device
{
    final String ipAddress;

    Device(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public String toString()
    {
        return "Device " + ipAddress;
    }
}
