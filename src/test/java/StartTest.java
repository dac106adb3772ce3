/*
 * Checks what a first start loads and what a restart keeps. The first test reads the header, text
 * table, images, font, box layout and score count straight after startNew; the second changes
 * language, music and server URL, restarts without clearing the record stores, and expects all
 * three back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startReachesTheMainMenuWithEverythingLoaded() throws Exception {
        Emulator.startNew();
        assertEquals("Not logged in", Emulator.get("Progress", "header"));
        assertEquals("New game", ((String[]) Emulator.get("Strings", "strings"))[0]);
        assertNotNull(Emulator.get("ImageBank", "tileImage"));
        Object font = Emulator.get("Fonts", "bodyFont");
        assertEquals(8, font.getClass().getMethod("getHeight").invoke(font));
        assertEquals(12, Emulator.number("MessageBox", "cellWidth"));
        assertEquals(5, Emulator.number("Scores", "scoreCount"));
        // Logins go to the game server over TLS unless a setting names another server.
        assertTrue(((String) Emulator.get("GameClient", "serverUrl")).startsWith("https://"));
    }

    @Test
    public void theSettingsAreReadBackOnTheNextStart() throws Exception {
        Emulator.startNew();
        // Picking the language row switches to German and picking the music row steps from Off to
        // 1; the code typed during play opens the server URL form.
        Emulator.pick(6);
        Emulator.pick(7);
        Emulator.pick(0);
        Emulator.waitFor(() -> Emulator.shows("GameState"));
        Emulator.keys("737837");
        Emulator.fill("OK", "http://localhost:8080/GameServer");
        Emulator.waitFor(() -> Emulator.current() == Emulator.get("Renderer", "canvas"));
        Emulator.start();
        assertEquals("de", Emulator.call("Strings", "currentLanguage"));
        assertEquals("Nicht angemeldet", Emulator.get("Progress", "header"));
        assertEquals(1, Emulator.number("Navigator", "musicLevel"));
        assertEquals("http://localhost:8080/GameServer", Emulator.get("GameClient", "serverUrl"));
    }
}
