/* Stand-in for the Ekahau positioning engine SDK (stubs/): a place on a map, in map pixels. */
package com.ekahau.sdk;

public class Location
{
    private final LocationContext context;
    private final double x, y;

    Location(String mapName, double x, double y)
    {
        this.context = new LocationContext(mapName);
        this.x = x;
        this.y = y;
    }

    public LocationContext getLocationContext() { return context; }

    public double getX() { return x; }

    public double getY() { return y; }
}
