/* Stand-in for the Ekahau positioning engine SDK (stubs/): one position report; latest and accurate are the same. */
package com.ekahau.sdk;

public class LocationEstimate
{
    private final Location location;

    LocationEstimate(Location location)
    {
        this.location = location;
    }

    public Location getLatestLocation() { return location; }

    public Location getAccurateLocation() { return location; }
}
