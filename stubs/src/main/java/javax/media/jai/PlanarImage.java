/* Stand-in for Java Advanced Imaging (stubs/): an image held in memory as a BufferedImage. */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

public class PlanarImage
{
    protected BufferedImage image;

    protected PlanarImage(BufferedImage image)
    {
        this.image = image;
    }

    public int getWidth() { return image.getWidth(); }

    public int getHeight() { return image.getHeight(); }

    public BufferedImage getAsBufferedImage() { return image; }

    /** The part of the image inside the rectangle (clipped to the image; 1x1 black when outside); the colour model stays. */
    public BufferedImage getAsBufferedImage(Rectangle rect, ColorModel colorModel)
    {
        Rectangle r = rect.intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        if (r.isEmpty())
            return new BufferedImage(1, 1, image.getType());
        return image.getSubimage(r.x, r.y, r.width, r.height);
    }
}
