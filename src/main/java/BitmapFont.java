/*
 * Loads per-character metrics for a bitmap font from a stream and draws one glyph at a time from a
 * single shared image. The constructor reads a header and then three bytes for each character in
 * the inclusive range firstChar..lastChar. To draw a glyph, drawChar narrows the clip to the
 * glyph's cell and shifts the whole image so that glyph lands inside the cell. Because clipRect
 * only narrows the existing clip, the caller has to reset the clip before each character.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private final Image image;
    private final byte[] advances;
    public final int glyphHeight;
    private final byte[] offsetX;
    private final byte[] offsetY;
    private final int firstChar;
    private final int lastChar;
    public final int maxAdvance;
    private final int defaultAdvance;

    public BitmapFont(Image image, DataInputStream in) {
        try {
            this.image = image;
            // The leading int of the stream is read and discarded.
            in.readInt();
            firstChar = in.readShort();
            lastChar = in.readShort();
            glyphHeight = in.readShort();
            defaultAdvance = in.readShort();
            // The range is inclusive, so a font covering 32..126 gets 95 entries. The three arrays
            // share this index, which is the character code minus firstChar.
            advances = new byte[lastChar - firstChar + 1];
            offsetX = new byte[advances.length];
            offsetY = new byte[advances.length];
            byte currentMax = 0;
            for (int i = 0; i < offsetX.length; i++) {
                offsetX[i] = in.readByte();
                offsetY[i] = in.readByte();
                advances[i] = in.readByte();
                // The running maximum starts at 0, so a negative advance byte never raises
                // maxAdvance.
                if (advances[i] > currentMax)
                    currentMax = advances[i];
            }
            maxAdvance = currentMax;
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public boolean hasChar(char c) {
        // A char is compared as its unsigned code, so only codes inside the loaded range count as
        // present.
        return c >= firstChar && c <= lastChar;
    }

    public int getAdvance(char c) {
        // Characters outside the range fall back to the header's default advance instead of
        // indexing the arrays.
        return hasChar(c) ? advances[c - firstChar] : defaultAdvance;
    }

    public void drawChar(Graphics g, int x, int y, char c) {
        if (hasChar(c)) {
            // Characters outside the range draw nothing. clipRect intersects with the current
            // clip, so a clip left over from the previous glyph would shrink this one.
            g.clipRect(x, y, getAdvance(c), glyphHeight);
            // The image is moved left and up by this glyph's stored offsets, which places the
            // glyph's pixels at (x, y) inside the clip.
            g.drawImage(image, x - offsetX[c - firstChar], y - offsetY[c - firstChar], Graphics.TOP | Graphics.LEFT);
        }
    }
}
