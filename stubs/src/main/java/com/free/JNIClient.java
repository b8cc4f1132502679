/* Stand-in for the Windows CE native helper com.free.JNIClient (stubs/): there is no device window or browser to
   call here, so each call only prints what it was asked to do. */
package com.free;

public class JNIClient
{
    public void EVMToFront()
    {
        System.out.println("JNIClient stand-in: EVMToFront");
    }

    public void launchBrowser(String url)
    {
        System.out.println("JNIClient stand-in: launchBrowser " + url);
    }
}
