import java.io.DataInputStream;

/**
* Contains the bitmap fonts.
*/
public abstract class Fonts {
    public static TextMetrics mapObjects = new TextMetrics();
    public static TextMetrics enemies = new TextMetrics();
    public static TextMetrics backgrounds = new TextMetrics();
    public static TextMetrics triggers = new TextMetrics();

    /**
    * Load the fonts from the stream.
    */
    public static void loadLists(DataInputStream input) {
        // The six fonts are read one after another from the same stream, so this order must match
        // the stream layout exactly.
        backgrounds.add(new BitmapFont(ImageBank.bulletImage, input));
        triggers.add(new BitmapFont(ImageBank.effectImage, input));
        mapObjects.add(new BitmapFont(ImageBank.arrowImage, input));
        mapObjects.add(new BitmapFont(ImageBank.shadowImage, input));
        enemies.add(new BitmapFont(ImageBank.panelImage, input));
        enemies.add(new BitmapFont(ImageBank.numberImage, input));
    }
}
