/*
 * Plays the game in the emulator and checks its rules by reading, setting and calling its static
 * members by name: scoring and saving a finished level, flipping and undoing a press, refusing bad
 * level data, paging and recolouring a large level, the end past the last level, the tamper
 * warning and typed codes. Each test first calls startNew, so none of them depends on record
 * stores saved by another.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class GameTest {
    /**
     * Only the parity of GameState.paused is read: an odd value means play has stopped.
     */
    private static boolean stopped() throws Exception {
        return Emulator.number("GameState", "paused") % 2 != 0;
    }

    /**
     * Waiting for both level 1 and the game screen keeps the test from pressing keys while the
     * menu still shows.
     */
    private static void newGame() throws Exception {
        Emulator.startNew();
        Emulator.pick(0);
        Emulator.waitFor(() -> Emulator.number("GameState", "level") == 1 && Emulator.shows("GameState"));
    }

    private static Object board() throws Exception {
        return Emulator.get("Scores", "board");
    }

    private static short[] tiles() throws Exception {
        return (short[]) Emulator.field(board(), "tiles");
    }

    private static int view(String field) throws Exception {
        return Emulator.number("Scores", field);
    }

    /**
     * Hands raw bytes to Scores.readLevel and returns whether they were accepted; the layout used
     * is two size bytes, one more byte, then one byte per tile, e.g. 3, 3, 1 and nine zeros for a
     * 3 by 3 level.
     */
    private static boolean level(byte... data) throws Exception {
        return (Boolean) Emulator.call("Scores", "readLevel", new DataInputStream(new ByteArrayInputStream(data)), true);
    }

    @Test
    public void aLevelPlayedToItsEndIsSavedAndContinueGoesOn() throws Exception {
        newGame();
        Emulator.keys("51");
        Emulator.waitFor(() -> (Integer) Emulator.call("Scores", "getScore") == 1000);
        Emulator.press(Emulator.RIGHT, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitFor(GameTest::stopped);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> Emulator.shows("MainMenuScreen"));
        // 990 is the starting 1000 less the 10 that the single press cost, as in the flip test
        // where two presses leave 980.
        assertEquals(990, ((short[]) Emulator.get("Scores", "scores"))[0]);
        assertEquals(1, Emulator.number("Scores", "maxLevel"));
        Emulator.keys("#");
        Emulator.waitFor(() -> Emulator.number("GameState", "level") == 2);

        // start() keeps the record stores, so the score and maxLevel written above are read back,
        // and item 1 goes on at level 2.
        Emulator.start();
        assertEquals(990, ((short[]) Emulator.get("Scores", "scores"))[0]);
        Emulator.pick(1);
        Emulator.waitFor(() -> Emulator.number("GameState", "level") == 2 && Emulator.shows("GameState"));
    }

    @Test
    public void aPressFlipsTheFieldAndItsNeighboursAndUndoTakesItBack() throws Exception {
        Emulator.startNew();
        assertTrue(level(new byte[] {3, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
        Emulator.set("Cursor", "column", 1);
        Emulator.set("Cursor", "row", 1);
        // Pressing the centre flips it and its four neighbours; unflipped tiles read -1 and
        // flipped ones -2, so only the corners stay at -1.
        Emulator.call("Scores", "pressAction");
        assertArrayEquals(new short[] {-1, -2, -1, -2, -2, -2, -1, -2, -1}, tiles());
        assertFalse((Boolean) Emulator.get("Scores", "vibrateOnHit"));
        assertEquals(0, (Integer) Emulator.call("Scores", "pausedFlag") % 2);
        Emulator.set("Cursor", "column", 0);
        Emulator.set("Cursor", "row", 0);
        // The corner press flips (0,0), (1,0) and (0,1): index 0 goes from -1 to -2, indexes 1 and
        // 3 from -2 to -1, and the score drops to 980.
        Emulator.call("Scores", "pressAction");
        assertArrayEquals(new short[] {-2, -1, -1, -1, -2, -2, -1, -2, -1}, tiles());
        assertEquals(980, Emulator.call("Scores", "getScore"));
        // Each undo gives back one press and its 10 points; after the second all nine tiles are -1
        // again, summing to -9, and pausedFlag turns odd.
        Emulator.call("Scores", "undoPress");
        assertTrue((Boolean) Emulator.get("Scores", "vibrateOnHit"));
        assertEquals(990, Emulator.call("Scores", "getScore"));
        Emulator.call("Scores", "undoPress");
        assertEquals(-9, sum(tiles()));
        assertNotEquals(0, (Integer) Emulator.call("Scores", "pausedFlag") % 2);
    }

    private static int sum(short[] values) {
        int sum = 0;
        for (short value : values) {
            sum += value;
        }
        return sum;
    }

    @Test
    public void dataThatIsNoLevelIsRefusedAndTheChecksumFollowsTheScores() throws Exception {
        Emulator.startNew();
        assertTrue(level(new byte[] {1, 1, 0, 1}));
        Object board = board();
        // Refused: a zero size, a size of 65, a 2 by 1 level whose second tile byte is 2, and a 2
        // by 2 level one tile byte short.
        assertFalse(level(new byte[] {0, 1, 0}));
        assertFalse(level(new byte[] {65, 1, 0}));
        assertFalse(level(new byte[] {2, 1, 0, 1, 2}));
        assertFalse(level(new byte[] {2, 2, 0, 1, 0, 1}));
        assertSame(board, board());

        short[] scores = (short[]) Emulator.get("Scores", "scores");
        int checksum = (Integer) Emulator.call("Scores", "computeChecksum");
        // Changing a score without storing a new checksum must change what computeChecksum
        // returns.
        scores[4] = 10;
        assertNotEquals(checksum, Emulator.call("Scores", "computeChecksum"));
    }

    @Test
    public void aBigRandomLevelPagesFollowsTheCursorAndChangesColours() throws Exception {
        newGame();
        Emulator.keys("24453835");
        Emulator.waitFor(() -> (Integer) Emulator.field(board(), "columns") == 24);
        assertNotEquals(0, Emulator.number("GameState", "mode") % 2);
        int width = view("viewWidth");
        int height = view("viewHeight");
        Emulator.keys("68");
        Emulator.waitFor(() -> view("scrollX") == width && view("scrollY") == height);
        Emulator.keys("42");
        Emulator.waitFor(() -> view("scrollX") == 0 && view("scrollY") == 0);
        // The expected scroll puts the right edge of the thirteenth 16-pixel column at the view's
        // right edge, e.g. 13 × 16 − 128 = 80 for a 128-pixel view.
        for (int i = 0; i < 12; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.waitFor(() -> view("scrollX") == 13 * 16 - width);

        // The old array is kept: 9 raises its first entry by 2, 7 lowers it back, and the longer
        // code swaps in a new array, checked by reference.
        short[] colours = (short[]) Emulator.field(board(), "tileLookup");
        Emulator.keys("9");
        Emulator.waitFor(() -> ((short[]) Emulator.field(board(), "tileLookup"))[0] == colours[0] + 2);
        Emulator.keys("7");
        Emulator.waitFor(() -> ((short[]) Emulator.field(board(), "tileLookup"))[0] == colours[0]);
        Object applied = Emulator.field(board(), "tileLookup");
        Emulator.keys("265677");
        Emulator.waitFor(() -> Emulator.field(board(), "tileLookup") != applied);
    }

    @Test
    public void pastTheLastLevelEveryLevelIsDone() throws Exception {
        Emulator.startNew();
        Emulator.call("GameState", "setLevel", 6);
        Emulator.waitFor(() -> Emulator.shows("MainScreen") && Emulator.number("MainScreen", "state") == 2);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> Emulator.shows("Progress"));
    }

    @Test
    public void aChangedScoreRaisesTheTamperWarningBeforeTheMenu() throws Exception {
        // The score is changed behind the game's back, so the checksum no longer matches; play
        // still starts, but leaving it shows MainScreen in state 4 before the menu.
        Emulator.startNew();
        ((short[]) Emulator.get("Scores", "scores"))[1] = 1000;
        Emulator.pick(1);
        Emulator.waitFor(() -> Emulator.shows("GameState"));
        assertEquals(178, Emulator.number("GameClient", "cipherTweak"));
        Emulator.keys("#");
        Emulator.press(Emulator.UP, Emulator.FIRE);
        Emulator.waitFor(() -> Emulator.shows("MainScreen") && Emulator.number("MainScreen", "state") == 4);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> Emulator.shows("Progress"));
    }

    @Test
    public void theTypedCodesWork() throws Exception {
        newGame();
        Emulator.set("Navigator", "storedUserName", "SNOW");
        // Each code is checked only by its effect: sound off, Hud scale 2, debug mode, and the
        // stored name cleared.
        Emulator.keys("84272");
        Emulator.waitFor(() -> !(Boolean) Emulator.get("MusicPlayer", "soundEnabled"));
        Emulator.keys("66737669");
        Emulator.waitFor(() -> Emulator.number("Hud", "scale") == 2);
        Emulator.keys("6697669");
        Emulator.waitFor(() -> (Boolean) Emulator.get("GameState", "debugMode"));
        Emulator.keys("2532756446");
        Emulator.waitFor(() -> "".equals(Emulator.get("Navigator", "storedUserName")));

        Emulator.keys("929292");
        Emulator.waitFor(() -> Emulator.shows("MainScreen") && Emulator.number("MainScreen", "state") == 3);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> Emulator.shows("GameState"));

        // After this code one LEFT_SOFT stops play, a second reaches the menu with maxLevel 1, and
        // FIRE goes on at level 2.
        Emulator.keys("332846633");
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(GameTest::stopped);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> Emulator.shows("MainMenuScreen") && Emulator.number("Scores", "maxLevel") == 1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> Emulator.number("GameState", "level") == 2 && !stopped());
        Emulator.keys("737384263");
        Emulator.waitFor(() -> Emulator.shows("Progress") && Emulator.number("Scores", "maxLevel") == 0);
    }
}
