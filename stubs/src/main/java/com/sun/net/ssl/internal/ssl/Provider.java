/* Stand-in for the old JSSE add-on provider (stubs/): JSSE is built into the JDK, so this provider offers nothing;
   adding it to java.security.Security changes nothing. */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider
{
    public Provider()
    {
        super("JSSE-standin", "1.0", "Stand-in; the JDK's built-in JSSE does the work");
    }
}
