/* Stand-in for the GIF encoder org.shetline.io.GIFOutputStream (stubs/): hands on to javax.imageio's GIF writer. */
package org.shetline.io;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class GIFOutputStream
{
    /** Writes the image as one GIF file onto the stream (the stream stays open). */
    public static void writeGIF(OutputStream out, BufferedImage image) throws IOException
    {
        if (!ImageIO.write(image, "gif", out))
            throw new IOException("no GIF writer");
        out.flush();
    }
}
