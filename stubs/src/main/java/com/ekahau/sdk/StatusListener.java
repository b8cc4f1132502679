/* Stand-in for the Ekahau positioning engine SDK (stubs/): receives the status changes of a TrackedDevice. */
package com.ekahau.sdk;

public interface StatusListener
{
    void handleStatus(Status status, TrackedDevice device);
}
