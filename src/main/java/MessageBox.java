/*
 * A framed, scrollable text box drawn from a tiled skin. readSkin loads static skin metrics shared
 * by every box; it must run before any box is built, because the constructor divides by cellWidth
 * and cellHeight. The constructor lays out the frame tiles, wraps the text, and prerenders the
 * whole box into both Renderer offscreen buffers. Each paint draws the frame and then calls
 * paintScrolling. That method eases scrollPos toward scrollTarget and, when the position moves,
 * copies the previous buffer into the other one shifted by the step and redraws only the newly
 * exposed strip. The scroll and page methods move only the target.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class MessageBox {

    /**
     * Size of one skin tile. Box dimensions are always whole multiples of these.
     */
    public static int cellWidth;
    public static int cellHeight;
    /**
     * Insets of the title area inside the top tile row.
     */
    private static int frameLeft;
    private static int frameRight;
    private static int frameTop;
    private static int frameBottom;
    /**
     * Insets of the text view. Its vertical extent starts below the first tile row.
     */
    private static int innerLeft;
    private static int innerRight;
    private static int innerTop;
    private static int innerBottom;
    /**
     * Scrollbar distance from the right edge; listTop and listBottom inset the scrollbar track
     * vertically.
     */
    private static int scrollbarOffset;
    private static int listTop;
    private static int listBottom;
    private static int scrollbarWidth;
    private static int scrollbarBorderColor;
    private static int scrollbarFillColor;
    /**
     * The region of the box where the offscreen buffer is shown. contentWidth and contentHeight
     * are static, so each new box overwrites them.
     */
    private static int contentLeft;
    private static int contentTop;
    private static int contentRightPad;
    private static int contentBottomPad;
    private static int contentWidth;
    private static int contentHeight;
    private String title;
    private String[] lines;
    private int titleAlign;
    private int textAlign;
    private TextMetrics titleFont;
    private TextMetrics lineFont;
    private TileLayer tileMap;
    /**
     * Height of the wrapped text, never less than viewHeight, so the scroll range textHeight -
     * viewHeight is never negative.
     */
    private int textHeight;
    private int viewHeight;
    /**
     * Current scroll offset in pixels; it moves toward scrollTarget, which the scroll methods keep
     * within 0..textHeight-viewHeight.
     */
    private int scrollPos;
    private int scrollTarget;
    /**
     * Index of the offscreen buffer holding the current frame. It is static, so all boxes share
     * it.
     */
    private static int bufferIndex;

    public static void readSkin(DataInputStream in) {
        try {
            // The leading int is discarded. Everything after it is single bytes, except the two
            // scrollbar colours, which are ints.
            in.readInt();
            cellWidth = in.readByte();
            cellHeight = in.readByte();
            frameLeft = in.readByte();
            frameRight = in.readByte();
            frameTop = in.readByte();
            frameBottom = in.readByte();
            innerLeft = in.readByte();
            innerRight = in.readByte();
            innerTop = in.readByte();
            innerBottom = in.readByte();
            scrollbarOffset = in.readByte();
            listTop = in.readByte();
            listBottom = in.readByte();
            scrollbarWidth = in.readByte();
            scrollbarBorderColor = in.readInt();
            scrollbarFillColor = in.readInt();
            contentLeft = in.readByte();
            contentTop = in.readByte();
            contentRightPad = in.readByte();
            contentBottomPad = in.readByte();
        } catch (Exception e) {
            // Any read failure is reported under the skin file's name; the cause is not kept.
            throw new RuntimeException("Error loading 'msg_skin.dat'!");
        }
    }

    public MessageBox(String title, String text, TextMetrics titleFont, TextMetrics lineFont,
            int titleAlign, int textAlign, int width, int height) {
        // Uses rounding-up division: a width of 100 with 16-pixel cells gives 7 columns. The
        // minimums of 2 columns and 3 rows guarantee both corners, the title row and the bottom
        // edge.
        int cols = (width + cellWidth - 1) / cellWidth;
        if (cols < 2) cols = 2;
        int rows = (height + cellHeight - 1) / cellHeight;
        if (rows < 3) rows = 3;

        tileMap = new TileLayer(cols, rows, ImageBank.boxSkinImage, cellWidth, cellHeight);
        // The corners and the two top rows are set first. The fills below only add edge and centre
        // tiles when there is room between the corners.
        tileMap.setTile(0, 0, (short) 1);
        tileMap.setTile(0, 1, (short) 4);
        tileMap.setTile(cols - 1, 0, (short) 3);
        tileMap.setTile(cols - 1, 1, (short) 6);
        tileMap.setTile(0, rows - 1, (short) 10);
        tileMap.setTile(cols - 1, rows - 1, (short) 12);

        if (cols > 2) {
            tileMap.fillTiles(1, 0, cols - 2, 1, (short) 2);
            tileMap.fillTiles(1, 1, cols - 2, 1, (short) 5);
            tileMap.fillTiles(1, rows - 1, cols - 2, 1, (short) 11);
        }

        if (rows > 3) {
            tileMap.fillTiles(0, 2, 1, rows - 3, (short) 7);
            tileMap.fillTiles(cols - 1, 2, 1, rows - 3, (short) 9);
        }

        if (cols > 2 && rows > 3) {
            tileMap.fillTiles(1, 2, cols - 2, rows - 3, (short) 8);
        }

        // Text wraps to the inner width, which is the full tile width minus the inner insets.
        lines = TextWrapper.wrap(text, lineFont, cols * cellWidth - innerLeft - innerRight);
        // The visible text height excludes the title row and the inner insets. For example, 5 rows
        // of 16 with insets of 2 and 2 give 80 - 16 - 4 = 60.
        viewHeight = rows * cellHeight - cellHeight - innerTop - innerBottom;
        contentWidth = cols * cellWidth - contentLeft - contentRightPad;
        contentHeight = rows * cellHeight - contentTop - contentBottomPad;
        textHeight = lines.length * lineFont.getHeight();
        if (textHeight < viewHeight) {
            textHeight = viewHeight;
        }

        this.title = title;
        this.titleFont = titleFont;
        this.lineFont = lineFont;
        this.titleAlign = titleAlign;
        this.textAlign = textAlign;
        scrollPos = 0;
        scrollTarget = 0;
        // Both buffers are fully rendered next, so either one can serve as the source of the first
        // scroll shift.
        bufferIndex = 0;
        renderBuffers();
    }

    /**
     * Each line is placed at its absolute position minus scrollPos, so drawing any subset of lines
     * puts them where they belong in the scrolled view.
     */
    private void drawLines(Graphics g, int x, int y, int start, int count) {
        // start is clamped to a valid index and count is cut at the last line, so callers can pass
        // ranges that run past the text.
        if (start < 0) {
            start = 0;
        } else if (start >= lines.length) {
            start = lines.length - 1;
        }
        if (start + count > lines.length) {
            count = lines.length - start;
        }

        for (int i = 0; i < count; i++) {
            int offsetX = 0;
            // An alignment of 1 centres the line in the inner width, 2 aligns it right, and any
            // other value leaves it left-aligned.
            if (textAlign == 1) {
                offsetX = (tileMap.columns * cellWidth - innerLeft - innerRight - lineFont.getWidth(lines[start + i])) / 2;
            } else if (textAlign == 2) {
                offsetX = tileMap.columns * cellWidth - innerLeft - innerRight - lineFont.getWidth(lines[start + i]);
            }
            lineFont.drawString(g,
                    x + innerLeft + offsetX,
                    y + cellHeight + innerTop + (i + start) * lineFont.getHeight() - scrollPos,
                    lines[start + i]);
        }
    }

    private void drawScrollbar(Graphics g, int x, int y) {
        // The thumb is proportional to the visible fraction, with a minimum of 3 pixels, and its
        // offset is rounded up. For example, a track of 60, a view of 60 and text of 120 give a
        // 30-pixel thumb; at scrollPos 60 the offset is (30*60 + 59) / 60 = 30, the bottom of the
        // track.
        int trackHeight = tileMap.rows * cellHeight - cellHeight - listTop - listBottom;
        int offset = 0;
        int thumbSize = trackHeight;
        if (textHeight > viewHeight) {
            thumbSize = viewHeight * trackHeight / textHeight;
            if (thumbSize < 3) {
                thumbSize = 3;
            }
            int range = textHeight - viewHeight;
            offset = ((trackHeight - thumbSize) * scrollPos + range - 1) / range;
        }
        // The border rectangle is drawn first, and the fill goes one pixel inside it.
        g.setColor(scrollbarBorderColor);
        g.drawRect(x + tileMap.columns * cellWidth - scrollbarOffset - scrollbarWidth,
                y + cellHeight + listTop + offset,
                scrollbarWidth - 1,
                thumbSize - 1);
        g.setColor(scrollbarFillColor);
        g.fillRect(x + tileMap.columns * cellWidth - scrollbarOffset - scrollbarWidth + 1,
                y + cellHeight + listTop + offset + 1,
                scrollbarWidth - 2,
                thumbSize - 2);
    }

    public void renderBuffers() {
        renderBuffer(0);
        renderBuffer(1);
    }

    /**
     * Paints the complete box into one offscreen buffer: tiles, the visible lines, and the title.
     * The caller's clip is saved first and restored at the end.
     */
    private void renderBuffer(int index) {
        Graphics g = Renderer.graphics[index];
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        g.setClip(0, 0, tileMap.columns * cellWidth, tileMap.rows * cellHeight);
        tileMap.paintTiles(g, 0, 0);

        int startLine = scrollPos / lineFont.getHeight();
        // One extra line is included so that a line cut off at the bottom of the view is still
        // drawn; the count is then cut at the end of the text.
        int lineCount = (viewHeight + lineFont.getHeight() - 1) / lineFont.getHeight() + 1;
        if (startLine + lineCount > lines.length) {
            lineCount = lines.length - startLine;
        }

        Renderer.graphics[index].setClip(innerLeft,
                cellHeight + innerTop,
                tileMap.columns * cellWidth - innerLeft - innerRight,
                tileMap.rows * cellHeight - cellHeight - innerTop - innerBottom);
        drawLines(g, 0, 0, startLine, lineCount);

        // The title is clipped to the top tile row minus the frame insets and centred vertically
        // in it.
        g.setClip(frameLeft,
                frameTop,
                tileMap.columns * cellWidth - frameLeft - frameRight,
                cellHeight - frameTop - frameBottom);
        int titleOffset = 0;
        if (titleAlign == 1) {
            titleOffset = (tileMap.columns * cellWidth - frameLeft - frameRight - titleFont.getWidth(title)) / 2;
        } else if (titleAlign == 2) {
            titleOffset = tileMap.columns * cellWidth - frameLeft - frameRight - titleFont.getWidth(title);
        }
        titleFont.drawString(g,
                frameLeft + titleOffset,
                frameTop + (cellHeight - frameTop - frameBottom - titleFont.getHeight()) / 2,
                title);

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public void paint(Graphics g, int x, int y) {
        // The tiles are painted first, the scrolled buffer goes over them, and the title is
        // redrawn last, because paintScrolling leaves the clip on the content region.
        g.setClip(x, y, tileMap.columns * cellWidth, tileMap.rows * cellHeight);
        tileMap.paintTiles(g, x, y);
        paintScrolling(g, x, y);

        g.setClip(x + frameLeft,
                y + frameTop,
                tileMap.columns * cellWidth - frameLeft - frameRight,
                cellHeight - frameTop - frameBottom);
        int titleOffset = 0;
        if (titleAlign == 1) {
            titleOffset = (tileMap.columns * cellWidth - frameLeft - frameRight - titleFont.getWidth(title)) / 2;
        } else if (titleAlign == 2) {
            titleOffset = tileMap.columns * cellWidth - frameLeft - frameRight - titleFont.getWidth(title);
        }
        titleFont.drawString(g,
                x + frameLeft + titleOffset,
                y + frameTop + (cellHeight - frameTop - frameBottom - titleFont.getHeight()) / 2,
                title);
    }

    public void paintScrolling(Graphics g, int x, int y) {
        // Each step is a quarter of the remaining distance, at least 1 pixel. Going from 0 toward
        // 40 gives steps of 10, then 7, and so on. The downward case relies on division truncating
        // toward zero.
        int delta = 0;
        if (scrollPos < scrollTarget) {
            delta = (scrollTarget - scrollPos) / 4;
            if (delta == 0) {
                delta = 1;
            }
        } else if (scrollPos > scrollTarget) {
            delta = (scrollTarget - scrollPos) / 4;
            if (delta == 0) {
                delta = -1;
            }
        }
        scrollPos += delta;

        if (delta != 0) {
            // Shift the previous frame by delta and only redraw the newly exposed strip
            bufferIndex = 1 - bufferIndex;
            Renderer.graphics[bufferIndex].setClip(innerLeft,
                    cellHeight + innerTop,
                    tileMap.columns * cellWidth - innerLeft - innerRight,
                    tileMap.rows * cellHeight - cellHeight - innerTop - innerBottom);
            Renderer.graphics[bufferIndex].drawImage(Renderer.images[1 - bufferIndex], 0, -delta, 0);

            // Scrolling down exposes a strip at the bottom of the view (viewHeight - delta below
            // its top); scrolling up exposes one at the top.
            int offset = delta > 0
                    ? tileMap.rows * cellHeight - cellHeight - innerTop - innerBottom - delta
                    : 0;
            // The tile background is repainted only over the exposed strip, which is |delta|
            // pixels high, before its lines are drawn.
            tileMap.paintVisibleTiles(Renderer.graphics[bufferIndex],
                    innerLeft,
                    cellHeight + innerTop + offset,
                    innerLeft,
                    cellHeight + innerTop + offset,
                    tileMap.columns * cellWidth - innerLeft - innerRight,
                    Math.abs(delta));
            // Picks the lines that intersect the exposed strip, from the line at its top edge to
            // the line at its bottom edge.
            int startLine = (scrollPos + offset) / lineFont.getHeight();
            int lineCount = (scrollPos + offset + Math.abs(delta)) / lineFont.getHeight() - startLine + 1;
            drawLines(Renderer.graphics[bufferIndex], 0, 0, startLine, lineCount);
        }

        // Only the content region of the current buffer is copied to the screen. The scrollbar is
        // then drawn over it, inside the same clip.
        g.setClip(x + contentLeft,
                y + contentTop,
                contentWidth,
                contentHeight);
        g.drawImage(Renderer.images[bufferIndex], x, y, 0);
        drawScrollbar(g, x, y);
    }

    public boolean scrollDown() {
        // Moves the target down one line, clamped to the end of the text. It returns false when
        // already at the end, so the caller can tell nothing moved.
        if (scrollTarget < textHeight - viewHeight) {
            scrollTarget += lineFont.getHeight();
            if (scrollTarget > textHeight - viewHeight) {
                scrollTarget = textHeight - viewHeight;
            }
            return true;
        }
        return false;
    }

    public boolean scrollUp() {
        if (scrollTarget > 0) {
            scrollTarget -= lineFont.getHeight();
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            return true;
        }
        return false;
    }

    public boolean pageDown() {
        if (scrollTarget < textHeight - viewHeight) {
            // A page is the view height minus one line, so one line stays visible across the jump.
            // For example, a view of 60 with 12-pixel lines pages by 48.
            scrollTarget += viewHeight - lineFont.getHeight();
            if (scrollTarget > textHeight - viewHeight) {
                scrollTarget = textHeight - viewHeight;
            }
            return true;
        }
        return false;
    }

    public boolean pageUp() {
        if (scrollTarget > 0) {
            scrollTarget -= viewHeight - lineFont.getHeight();
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            return true;
        }
        return false;
    }

    public boolean isScrollSettled() {
        // True once the easing in paintScrolling has reached the target; until then each paint
        // keeps moving it.
        return scrollPos == scrollTarget;
    }

    public int getWidth() {
        return tileMap.columns * cellWidth;
    }

    public int getHeight() {
        return tileMap.rows * cellHeight;
    }
}
