import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

/**
 * The board game. A level is a grid of fields, each with snow or clear; pressing a field flips it
 * and its four neighbours, and the level is cleared when no snow is left. Also keeps the score of
 * each level and the progress, with the values that guard them, in the record store.
 */
public final class Scores {
    /** Board cells: -1 clear, -2 snow; tileLookup turns them into the palette's two frames. */
    private static final short CLEAR = -1;
    private static final short SNOW = -2;
    private static final int CELL = 16;
    /** Best score per level, index level - 1. */
    public static short[] scores = new short[0];
    /** Number of levels in the pack. */
    public static int scoreCount = 0;
    /** Must equal computeChecksum() for the stored scores. */
    public static int checksum = 0;
    public static int maxLevel = 0;
    /** Must equal new Random(maxLevel).nextInt(). */
    public static int levelHash = (new Random(0L)).nextInt();
    public static boolean dirty = false;
    public static boolean vibrateOnHit = false;
    public static int bottomOffset = 0;
    private static boolean loading = true;
    private static TileLayer board;
    private static int snow;
    private static int par;
    private static int presses;
    private static boolean playing;
    /** Pressed cells, column + row * columns, latest on top. */
    private static final Stack history = new Stack();
    private static int palette = 0;
    private static int viewLeft;
    private static int viewTop;
    private static int viewWidth;
    private static int viewHeight;
    private static int scrollX;
    private static int scrollY;

    private Scores() {
    }

    /**
     * Reads the level count, then the stored scores and progress; without records everything
     * starts at zero with matching guards.
     */
    public static void loadRecords() {
        try {
            scoreCount = GameMIDlet.resource("/levels.dat").readInt();
        } catch (IOException e) {
        }
        scores = new short[scoreCount];
        // For all-zero scores this gives 0, so a run without records passes the check.
        checksum = computeChecksum();
        try {
            DataInputStream in = GameMIDlet.readRecord("scores");
            if (in != null) {
                for (int i = 0; i < scoreCount; i++) {
                    // The record holds scoreCount shorts and then the checksum. A shorter record
                    // throws, which also skips reading the progress record.
                    scores[i] = in.readShort();
                }
                checksum = in.readInt();
            }
            in = GameMIDlet.readRecord("levels");
            if (in != null) {
                maxLevel = in.readInt();
                levelHash = in.readInt();
            }
        } catch (IOException e) {
        }
        // Loading ends even when reading failed.
        loading = false;
    }

    public static boolean isLoading() {
        return loading;
    }

    public static void saveScores() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(record);
        try {
            out.write(scoreBytes());
            out.writeInt(checksum);
        } catch (IOException e) {
        }
        GameMIDlet.writeRecord("scores", record.toByteArray());
    }

    public static void saveProgress() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(record);
        try {
            out.writeInt(maxLevel);
            out.writeInt(levelHash);
        } catch (IOException e) {
        }
        GameMIDlet.writeRecord("levels", record.toByteArray());
    }

    /** The scores as shorts, one per level. */
    static byte[] scoreBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < scores.length; i++) {
                out.writeShort(scores[i]);
            }
        } catch (IOException e) {
        }
        return bytes.toByteArray();
    }

    /** Changes whenever one score changes: each step multiplies by an odd number. */
    public static int computeChecksum() {
        int sum = 0;
        for (int i = 0; i < scores.length; i++) {
            // Overflow wraps silently. Scores {1, 2} give 1 * 31 + 2 = 33.
            sum = sum * 31 + scores[i];
        }
        return sum;
    }

    /**
     * Loads level levelNumber (1-based) from the pack; with active false it comes already cleared.
     */
    public static void loadLevel(int levelNumber, boolean active) {
        DataInputStream in = GameMIDlet.resource("/levels.dat");
        try {
            in.readInt();
            for (int i = 1; i < levelNumber; i++) {
                // Each earlier level is skipped as width and height bytes, then par plus width x
                // height cells. A 5 x 4 level skips 21 more bytes.
                int size = in.readByte() * in.readByte();
                in.readFully(new byte[size + 1]);
            }
        } catch (IOException e) {
        }
        // If skipping failed, readLevel gets nothing usable and returns false, leaving the board
        // as it was.
        readLevel(in, active);
    }

    /**
     * Reads one level: byte width, byte height, byte par, then width x height cells 0 or 1, row by
     * row. Returns false, leaving the board as it was, for data that is no level. The level keeps
     * its snow when active is true (a downloaded level always is).
     */
    public static boolean readLevel(DataInputStream in, boolean active) {
        try {
            int columns = in.readByte();
            int rows = in.readByte();
            // readByte is signed, so byte values of 128 and above come out negative and are
            // rejected.
            if (columns < 1 || columns > 64 || rows < 1 || rows > 64) {
                return false;
            }
            int levelPar = in.readUnsignedByte();
            byte[] cells = new byte[columns * rows];
            in.readFully(cells);
            for (int i = 0; i < cells.length; i++) {
                // The whole level is checked before newBoard, so bad data never replaces the
                // current board.
                if (cells[i] != 0 && cells[i] != 1) {
                    return false;
                }
            }
            newBoard(columns, rows, levelPar);
            // Cells are flipped one at a time, not pressed; snow is set only on the fields marked
            // 1.
            for (int i = 0; active && i < cells.length; i++) {
                if (cells[i] == 1) {
                    flip(i % columns, i / columns);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A big random level, made from a clear board by presses drawn from the seed, so that it can be
     * cleared.
     */
    public static void randomLevel(long seed) {
        Random random = new Random(seed);
        newBoard(24, 24, 72);
        for (int i = 0; i < par; i++) {
            // The >>> 1 makes the number non-negative before the modulo. Since pressing is its own
            // inverse, pressing the same fields again clears the board.
            press((random.nextInt() >>> 1) % 24, (random.nextInt() >>> 1) % 24);
        }
    }

    private static void newBoard(int columns, int rows, int levelPar) {
        board = new TileLayer(columns, rows, ImageBank.tileImage, CELL, CELL);
        board.fillTiles(0, 0, columns, rows, CLEAR);
        applyPalette();
        snow = 0;
        par = levelPar;
        presses = 0;
        // History is emptied so that undo cannot reach into the previous level.
        history.removeAllElements();
        Cursor.row = 0;
        Cursor.column = 0;
        scrollX = 0;
        scrollY = 0;
        playing = true;
    }

    private static boolean hasSnow(int column, int row) {
        // Cells are indexed as column + row * columns, the same index history uses.
        return board.tiles[column + row * board.columns] == SNOW;
    }

    private static void flip(int column, int row) {
        // Fields off the board are ignored, so a press on an edge or corner flips 3 or 4 fields.
        if (column >= 0 && column < board.columns && row >= 0 && row < board.rows) {
            boolean snowy = hasSnow(column, row);
            board.setTile(column, row, snowy ? CLEAR : SNOW);
            // snow always equals the number of snowy fields, so a cleared board is simply snow ==
            // 0.
            snow += snowy ? -1 : 1;
        }
    }

    private static void press(int column, int row) {
        flip(column, row);
        flip(column - 1, row);
        flip(column + 1, row);
        flip(column, row - 1);
        flip(column, row + 1);
    }

    public static void pressAction() {
        // This is true when the pressed field had snow before the press.
        vibrateOnHit = hasSnow(Cursor.column, Cursor.row);
        press(Cursor.column, Cursor.row);
        history.push(new Integer(Cursor.column + Cursor.row * board.columns));
        presses++;
    }

    /** Takes the last press back: presses its field again and counts it off. */
    public static void undoPress() {
        vibrateOnHit = false;
        if (!history.empty()) {
            int cell = ((Integer) history.pop()).intValue();
            // Pressing the same field again restores it, because every flip is undone by a second
            // flip.
            vibrateOnHit = hasSnow(cell % board.columns, cell / board.columns);
            press(cell % board.columns, cell / board.columns);
            presses--;
        }
    }

    /** The paused flag in GameState's parity: even while snow is left, odd once the board is clear. */
    public static int pausedFlag() {
        // (n / 2) * 2 is always even, negative values included: -7 gives -6. Only a loaded board
        // with no snow adds 1.
        return (GameState.rng.nextInt() / 2) * 2 + (board != null && snow == 0 ? 1 : 0);
    }

    public static boolean isActive() {
        return playing;
    }

    /** Called with true once when play stops, which hides the cursor. */
    public static void updateScreen(boolean stopped) {
        if (stopped) {
            playing = false;
        }
    }

    public static int getScore() {
        // Each press costs 10 points, down to a floor of 0; 25 presses score 750.
        return Math.max(0, 1000 - 10 * presses);
    }

    public static int getBest() {
        return Math.max(0, 1000 - 10 * par);
    }

    private static void moveCursor(int columns, int rows) {
        Cursor.column = Math.max(0, Math.min(board.columns - 1, Cursor.column + columns));
        Cursor.row = Math.max(0, Math.min(board.rows - 1, Cursor.row + rows));
        // the view follows the cursor
        int left = Cursor.column * CELL;
        int top = Cursor.row * CELL;
        // The cursor cell is kept in view. With viewWidth 160 and column 12, left is 192 and
        // scrollX becomes at least 48.
        scrollX = Math.max(left + CELL - viewWidth, Math.min(left, scrollX));
        scrollY = Math.max(top + CELL - viewHeight, Math.min(top, scrollY));
        // Scrolling by 0 clamps the view back inside the board.
        scroll(0, 0);
    }

    public static void moveLeft() {
        moveCursor(-1, 0);
    }

    public static void moveRight() {
        moveCursor(1, 0);
    }

    public static void moveUp() {
        moveCursor(0, -1);
    }

    public static void moveDown() {
        moveCursor(0, 1);
    }

    /** Moves the view over the board, kept inside it. */
    private static void scroll(int x, int y) {
        scrollX = Math.max(0, Math.min(board.columns * CELL - viewWidth, scrollX + x));
        scrollY = Math.max(0, Math.min(board.rows * CELL - viewHeight, scrollY + y));
    }

    public static void holdLeft() {
        scroll(-CELL / 2, 0);
    }

    public static void holdRight() {
        scroll(CELL / 2, 0);
    }

    public static void holdUp() {
        scroll(0, -CELL / 2);
    }

    public static void holdDown() {
        scroll(0, CELL / 2);
    }

    public static void pageUp() {
        scroll(0, -viewHeight);
    }

    public static void pageLeft() {
        scroll(-viewWidth, 0);
    }

    public static void pageRight() {
        scroll(viewWidth, 0);
    }

    public static void pageDown() {
        scroll(0, viewHeight);
    }

    public static void previousPalette() {
        // Adding 3 steps back by one, modulo 4.
        palette = (palette + 3) % 4;
        applyPalette();
    }

    public static void nextPalette() {
        palette = (palette + 1) % 4;
        applyPalette();
    }

    public static void randomPalette(Random random) {
        // The palette is not applied here; it takes effect at the next applyPalette, which
        // newBoard calls.
        palette = (random.nextInt() >>> 1) % 4;
    }

    /** Applies the palette: frames 2p (clear) and 2p + 1 (snow). */
    public static void applyPalette() {
        if (board != null) {
            // Palette p gives the values 2p + 1 and 2p + 2, so palette 1 gives 3 and 4.
            board.tileLookup = new short[] {(short) (palette * 2 + 1), (short) (palette * 2 + 2)};
        }
    }

    /**
     * Lays the view out above the soft key icons and the info line, centring a board smaller than
     * the view.
     */
    public static void resize(int width, int height) {
        // The bottom offset is the soft key icon height plus 2 % of the screen height.
        bottomOffset = ImageBank.softKeyImage.getHeight() + height / 50;
        int areaHeight = height - bottomOffset - Fonts.bodyFont.getHeight() - 5;
        // The view is never bigger than the board, so a small board is centred by viewLeft and
        // viewTop.
        viewWidth = Math.min(board.columns * CELL, width);
        viewHeight = Math.min(board.rows * CELL, areaHeight);
        viewLeft = (width - viewWidth) / 2;
        viewTop = (areaHeight - viewHeight) / 2;
        // This re-clamps the scroll to the new view size.
        moveCursor(0, 0);
    }

    public static void drawBoard(Graphics g, int x, int y) {
        board.paintVisibleTiles(g, x + viewLeft, y + viewTop, scrollX, scrollY, viewWidth, viewHeight);
        if (playing) {
            // The clip is saved and restored so that the cursor frame is cut to the view and later
            // drawing is not.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.clipRect(x + viewLeft, y + viewTop, viewWidth, viewHeight);
            g.setColor(0xFFFFFF);
            // drawRect covers width + 1 pixels, so CELL - 1 frames exactly one cell.
            g.drawRect(x + viewLeft + Cursor.column * CELL - scrollX, y + viewTop + Cursor.row * CELL - scrollY, CELL - 1, CELL - 1);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
