/* Stand-in for Java Advanced Imaging (stubs/): only the "fileload" operation, read with javax.imageio. */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class JAI
{
    /** create("fileload", path): the image file (any format javax.imageio reads) as a 3-byte BGR image. */
    public static RenderedOp create(String operation, Object param)
    {
        if (!"fileload".equalsIgnoreCase(operation))
            throw new IllegalArgumentException("JAI stand-in: unsupported operation " + operation);
        BufferedImage image;
        try
        {
            image = ImageIO.read(new File(String.valueOf(param)));
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("JAI stand-in: cannot read " + param + ": " + e);
        }
        if (image == null)
            throw new IllegalArgumentException("JAI stand-in: no image reader for " + param);
        if (image.getType() != BufferedImage.TYPE_3BYTE_BGR)
        {
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
            rgb.getGraphics().drawImage(image, 0, 0, null);
            image = rgb;
        }
        return new RenderedOp(image);
    }
}
