/*
 * Loads the game's images from one masked resource pack in two phases, both reading the same
 * stream that the static initializer opens. Each entry is a masked length followed by that many
 * masked bytes, which readImage unmasks and decodes. copyImage then draws the decoded image into a
 * new mutable image of the same size. loadFirstImages must run before loadSecondImages, because
 * entries are taken strictly in stream order and the second phase closes the stream when it is
 * done.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public abstract class ImageBank
{
    public static Image spinnerImage;
    public static Image softKeyImage;
    public static Image fontImage;
    public static Image backgroundImage;
    public static Image iconImage;
    public static Image buttonImage;
    public static Image tileImage;
    public static Image heroImage;
    public static Image boxSkinImage;
    public static Image snowflakeImage;
    public static Image effectImage;
    public static Image lineFontImage;
    public static Image titleFontImage;
    public static Image titleFontExtraImage;
    public static Image bodyFontImage;
    public static Image bodyFontExtraImage;

    private static InputStream resourceStream;
    private static DataInputStream dataStream;

    /**
     * Consumes exactly one entry: the four-byte length, then that many bytes, which are unmasked
     * in place and decoded. A zero length returns null without reading further, and a negative one
     * makes the array allocation throw. Read and decode failures propagate to the caller.
     */
    private static Image readImage() throws Exception
    {
        // Length and image bytes are both stored XOR-masked
        byte[] data = new byte[dataStream.readInt() ^ 0xD4D4D4D4];
        if(data.length > 0)
        {
            // One read may return fewer bytes, so the array is read in full.
            dataStream.readFully(data, 0, data.length);
            for (int loop = 0 ; loop < data.length ; loop++)
            {
                // Compound XOR on a byte keeps only the low eight bits of the mask.
                data[loop] ^= 0xFFFFFFD4;
            }
            return Image.createImage(data, 0, data.length);
        }
        return null;
    }

    /**
     * Image.createImage(width, height) yields a mutable image, so the copy can be drawn on later,
     * unlike the decoded one. Any failure, including a zero-length entry that gives null, is
     * swallowed and returns null.
     */
    private static Image copyImage()
    {
        try
        {
            final Image image = readImage();
            final Image copy = Image.createImage(image.getWidth(), image.getHeight());
            // Anchor 0 is treated as top-left, so the source lands at the copy's origin.
            copy.getGraphics().drawImage(image, 0, 0, 0);
            return copy;
        }
        catch(final Exception exception)
        {
            return null;
        }
    }

    public static void loadFirstImages()
    {
        try
        {
            spinnerImage = readImage();
            softKeyImage = readImage();
            fontImage = readImage();
            iconImage = copyImage();
            return;
        }
        catch(final Exception exception)
        {
            // A failure in any read stops loading and is rethrown unchecked.
            throw new RuntimeException("firstInit() error!");
        }
    }

    public static void loadSecondImages()
    {
        try
        {
            // Each call consumes one pack entry, so these three reads advance the stream to the
            // entry that becomes the background.
            copyImage();
            copyImage();
            copyImage();
            backgroundImage = copyImage();
            buttonImage = readImage();
            tileImage = readImage();
            heroImage = readImage();
            boxSkinImage = readImage();
            snowflakeImage = readImage();
            effectImage = readImage();
            lineFontImage = readImage();
            titleFontImage = readImage();
            titleFontExtraImage = readImage();
            bodyFontImage = readImage();
            bodyFontExtraImage = readImage();
            // After closing, no further read is possible, so this phase must be the last one to
            // touch the pack.
            dataStream.close();
            return;
        }
        catch(final Exception exception)
        {
            throw new RuntimeException("secondInit() error!");
        }
    }

    static
    {
        // The path has no leading slash, so it is resolved relative to ImageBank's package.
        resourceStream = ImageBank.class.getResourceAsStream("grp.pak");
        dataStream = new DataInputStream(resourceStream);
    }
}
