import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void startReachesTheMainMenuWithEverythingLoaded() throws Exception {
        Emulator.startNew();
        assertEquals("Not logged in", Emulator.get("Progress", "header"));
        assertEquals("New game", ((String[]) Emulator.get("Strings", "strings"))[0]);
        assertNotNull(Emulator.get("ImageBank", "tileImage"));
        assertEquals(12, Emulator.number("MessageBox", "cellWidth"));
        assertEquals(5, Emulator.number("Scores", "scoreCount"));
    }
}
