import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameTest {
    private static boolean stopped() throws Exception {
        return Emulator.number("GameState", "paused") % 2 != 0;
    }

    @Test
    public void aLevelPlayedToItsEndIsSavedAndContinueGoesOn() throws Exception {
        Emulator.startNew();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> Emulator.number("GameState", "level") == 1);
        Emulator.press(Emulator.RIGHT, Emulator.DOWN);
        assertEquals(1, Emulator.number("Cursor", "column"));
        assertEquals(1, Emulator.number("Cursor", "row"));
        Emulator.keys("5");
        Emulator.waitFor(GameTest::stopped);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> Emulator.screen() == Emulator.get("MainMenuScreen", "instance"));
        assertEquals(990, ((short[]) Emulator.get("Scores", "scores"))[0]);
        assertEquals(1, Emulator.number("Scores", "maxLevel"));

        Emulator.start();
        assertEquals(990, ((short[]) Emulator.get("Scores", "scores"))[0]);
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitFor(() -> Emulator.number("GameState", "level") == 2);
    }
}
