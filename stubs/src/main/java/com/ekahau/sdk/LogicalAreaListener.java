/* Stand-in for the Ekahau positioning engine SDK (stubs/): receives the logical areas of a TrackedDevice. */
package com.ekahau.sdk;

public interface LogicalAreaListener
{
    void handleLogicalAreas(LogicalArea[] areas, TrackedDevice device);
}
