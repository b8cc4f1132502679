/* Stand-in for the Ekahau positioning engine SDK (stubs/): the map a Location is on; property "name" = map name. */
package com.ekahau.sdk;

import java.util.Properties;

public class LocationContext
{
    private final Properties properties = new Properties();

    LocationContext(String mapName)
    {
        properties.setProperty("name", mapName);
    }

    public Properties getProperties() { return properties; }
}
