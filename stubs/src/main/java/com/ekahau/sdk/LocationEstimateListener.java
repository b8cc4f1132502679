/* Stand-in for the Ekahau positioning engine SDK (stubs/): receives the position reports of a TrackedDevice. */
package com.ekahau.sdk;

public interface LocationEstimateListener
{
    void handleLocationEstimate(LocationEstimate estimate, TrackedDevice device);
}
