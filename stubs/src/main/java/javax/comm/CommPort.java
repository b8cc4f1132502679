/* Stand-in for the Java Communications API (stubs/): an open port (see CommPortIdentifier). */
package javax.comm;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort
{
    protected String name;

    public String getName()
    {
        return name;
    }

    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream();

    public abstract void close();
}
