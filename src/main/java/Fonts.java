/*
 * Fills four font groups from one stream: line and trigger get one bitmap font each, while body
 * and title each get a base font and an extra font. Every font is handed the same stream in turn,
 * so the call order decides which image is paired with which stream data.
 */
import java.io.DataInputStream;

/**
* Contains the bitmap fonts.
*/
public abstract class Fonts {
    public static TextMetrics bodyFont = new TextMetrics();
    public static TextMetrics titleFont = new TextMetrics();
    public static TextMetrics lineFont = new TextMetrics();
    public static TextMetrics triggers = new TextMetrics();

    /**
    * Load the fonts from the stream.
    */
    public static void loadFonts(DataInputStream input) {
        lineFont.add(new BitmapFont(ImageBank.lineFontImage, input));
        triggers.add(new BitmapFont(ImageBank.effectImage, input));
        bodyFont.add(new BitmapFont(ImageBank.bodyFontImage, input));
        bodyFont.add(new BitmapFont(ImageBank.bodyFontExtraImage, input));
        titleFont.add(new BitmapFont(ImageBank.titleFontImage, input));
        titleFont.add(new BitmapFont(ImageBank.titleFontExtraImage, input));
    }
}
