/* Stand-in for the Java Communications API (stubs/): a serial port that sends the lines of its file (see
   CommPortIdentifier) in a loop, each ended by CR LF, paced by the baud rate (10 bits a byte); what is written to
   it is dropped. After close() its input stream ends. */
package javax.comm;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class SerialPort extends CommPort
{
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;

    private final List lines;
    private volatile int baudRate = 9600;
    private volatile boolean closed;

    SerialPort(String name, List lines)
    {
        this.name = name;
        this.lines = lines;
    }

    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
    {
        this.baudRate = baudRate;
    }

    public InputStream getInputStream()
    {
        return new InputStream()
        {
            private byte[] line = new byte[0];
            private int pos, next;

            public int read()
            {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            /** At most the rest of the current line; the next line comes when this one has been sent. */
            public int read(byte[] b, int off, int len)
            {
                if (pos == line.length)
                {
                    try
                    {
                        Thread.sleep(line.length * 10000L / baudRate);
                    }
                    catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                    }
                    if (closed || lines.isEmpty())
                        return -1;
                    line = (lines.get(next++ % lines.size()) + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
                    pos = 0;
                }
                if (closed)
                    return -1;
                int n = Math.min(len, line.length - pos);
                System.arraycopy(line, pos, b, off, n);
                pos += n;
                return n;
            }

            public void close()
            {
                closed = true;
            }
        };
    }

    public OutputStream getOutputStream()
    {
        return OutputStream.nullOutputStream();
    }

    public void close()
    {
        closed = true;
    }
}
