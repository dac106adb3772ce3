/*
 * Drives the main and in-game menus with key presses and checks the rows each offers and what
 * picking them does: resume, restart and leave during play, language and music switching at once,
 * the About and More games boxes, and Exit. Rows are read from Progress.items, whose numbers are
 * the item texts that Emulator.pick searches for.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
    private static int[] items() throws Exception {
        return (int[]) Emulator.get("Progress", "items");
    }

    @Test
    public void theInGameMenuResumesRestartsAndLeaves() throws Exception {
        Emulator.startNew();
        // A fresh start lists nine rows; after a game has been left, item 10 joins them as the
        // second row, as checked at the end.
        assertArrayEquals(new int[] {0, 1, 2, 3, 6, 7, 5, 4, 9}, items());
        Emulator.pick(0);
        Emulator.waitFor(() -> Emulator.shows("GameState") && Emulator.number("GameState", "level") == 1);
        // Moving the cursor to column 1 tells resuming (10), which keeps it there, from restarting
        // (11), which puts it back at 0.
        Emulator.press(Emulator.RIGHT);
        Emulator.keys("#");
        Emulator.waitFor(() -> Emulator.shows("Progress"));
        assertArrayEquals(new int[] {10, 11, 12}, items());
        Emulator.pick(10);
        Emulator.waitFor(() -> Emulator.shows("GameState"));
        assertEquals(1, Emulator.number("Cursor", "column"));

        Emulator.keys("#");
        Emulator.waitFor(() -> Emulator.shows("Progress"));
        Emulator.pick(11);
        Emulator.waitFor(() -> Emulator.shows("GameState") && Emulator.number("Cursor", "column") == 0);
        assertEquals(1, Emulator.number("GameState", "level"));

        Emulator.keys("#");
        Emulator.waitFor(() -> Emulator.shows("Progress"));
        Emulator.pick(12);
        Emulator.waitFor(() -> Emulator.get("Progress", "header") != null);
        assertArrayEquals(new int[] {0, 10, 1, 2, 3, 6, 7, 5, 4, 9}, items());
    }

    @Test
    public void theLanguageRowSwitchesTheTextsAtOnce() throws Exception {
        Emulator.startNew();
        // Digit 5 selects the fifth row, index 4, which holds item 6; RIGHT and LEFT change the
        // header and the string table without any pick.
        Emulator.keys("5");
        assertEquals(6, items()[4]);
        Emulator.press(Emulator.RIGHT);
        Emulator.waitFor(() -> "Nicht angemeldet".equals(Emulator.get("Progress", "header")));
        assertEquals("Neues Spiel", ((String[]) Emulator.get("Strings", "strings"))[0]);
        Emulator.press(Emulator.LEFT);
        Emulator.waitFor(() -> "Not logged in".equals(Emulator.get("Progress", "header")));
    }

    @Test
    public void theMusicRowStepsThroughOffAndThreeLevels() throws Exception {
        Emulator.startNew();
        // Digit 6 selects the music row, item 7; from Off, LEFT wraps to 3, and FIRE then RIGHT
        // end at 1.
        Emulator.keys("6");
        assertEquals("Off", Emulator.call("Navigator", "valueOf", 7));
        Emulator.press(Emulator.LEFT);
        Emulator.waitFor(() -> "3".equals(Emulator.call("Navigator", "valueOf", 7)));
        Emulator.press(Emulator.FIRE, Emulator.RIGHT);
        Emulator.waitFor(() -> "1".equals(Emulator.call("Navigator", "valueOf", 7)));
    }

    @Test
    public void aboutAndMoreGamesAreBoxesThatScrollAndGoBack() throws Exception {
        // The small 128 by 160 screen makes the About text taller than its view, so end, the last
        // scroll position, is above zero.
        Emulator.startNew("--resizableDevice", "128", "160");
        Emulator.pick(5);
        Emulator.waitFor(() -> Emulator.shows("MainScreen"));
        Object box = Emulator.get("MainScreen", "box");
        assertEquals("Snow Game 1.0.0", ((String[]) Emulator.field(box, "lines"))[0]);
        int end = scroll(box, "textHeight") - scroll(box, "viewHeight");
        assertTrue(end > 0);
        Emulator.press(Emulator.DOWN, Emulator.DOWN);
        Emulator.waitFor(() -> scroll(box, "scrollPos") == end);
        Emulator.press(Emulator.LEFT);
        Emulator.waitFor(() -> scroll(box, "scrollPos") == 0);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> Emulator.shows("Progress"));

        Emulator.pick(4);
        Emulator.waitFor(() -> Emulator.shows("MainScreen") && Emulator.get("MainScreen", "box") != box);
        assertEquals(4, Emulator.field(Emulator.screen(), "leftIcon"));
        Emulator.press(Emulator.LEFT_SOFT, Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> Emulator.shows("Progress"));
    }

    private static int scroll(Object box, String field) throws Exception {
        return (Integer) Emulator.field(box, field);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Emulator.startNew();
        // The class is fetched before Exit because gameClass resolves through the current MIDlet,
        // which changes once the game has ended.
        Class<?> renderer = Emulator.gameClass("Renderer");
        Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        Emulator.pick(9);
        Emulator.waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
        assertEquals(false, renderer.getField("running").get(null));
    }
}
