/*
 * Measures and draws text using a list of BitmapFont parts. The first part that has a char draws
 * it, and part 0 takes any char that no part has. At least one part must be added before any other
 * call. getWidth sums the same advances that drawString steps by, so centring with getWidth lines
 * up with the drawn text.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A font made of BitmapFont parts; each char is drawn by the first part that has it.
 */
public final class TextMetrics {
    private final Vector parts = new Vector();

    public void add(BitmapFont font) {
        parts.addElement(font);
    }

    private BitmapFont partFor(char c) {
        for (int i = 0; i < parts.size(); i++) {
            BitmapFont font = (BitmapFont) parts.elementAt(i);
            if (font.hasChar(c)) {
                return font;
            }
        }
        // No part has the char, so the first part handles it.
        return (BitmapFont) parts.elementAt(0);
    }

    public int getHeight() {
        // Line height comes from the first part alone.
        return ((BitmapFont) parts.elementAt(0)).glyphHeight;
    }

    public int getWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += partFor(text.charAt(i)).getAdvance(text.charAt(i));
        }
        return width;
    }

    public void drawString(Graphics g, int x, int y, String text) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int i = 0; i < text.length(); i++) {
            BitmapFont font = partFor(text.charAt(i));
            font.drawChar(g, x, y, text.charAt(i));
            // drawChar narrows the clip to the glyph
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            // The same advance that getWidth adds up, so the drawn width equals the measured
            // width.
            x += font.getAdvance(text.charAt(i));
        }
    }
}
