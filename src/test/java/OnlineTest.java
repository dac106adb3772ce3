/*
 * Runs the online features against the stub server process: login, failed connections, form
 * checks, score upload and level download. Before each test a free port is found, the stub is
 * launched on it, and the game is pointed at it through a typed code and the URL form that code
 * opens. The stub's output goes into printed, so a test can check what reached the server as well
 * as what the game shows; after each test that output is echoed and the process stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The online jobs against stubs/GameServer.java, started here on a free port of this machine. */
public class OnlineTest {
    private Process server;
    /**
     * A StringBuffer, since the reader thread appends to it while the test thread searches it.
     */
    private final StringBuffer printed = new StringBuffer();
    private int port;
    private final File folder = new File("target/served");

    @Before
    public void startServer() throws Exception {
        // The socket only finds a free port and closes again at once, so that the stub can bind
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        folder.mkdirs();
        launchServer();
        Emulator.startNew();
        // FIRE on the first row starts a game, where the code opens the server URL form; the
        // canvas showing again means the form was closed and the URL taken.
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> Emulator.number("GameState", "level") == 1);
        Emulator.keys("737837");
        Emulator.fill("OK", "http://localhost:" + port + "/GameServer");
        Emulator.waitFor(() -> Emulator.current() == Emulator.get("Renderer", "canvas"));
    }

    private void launchServer() throws Exception {
        // Searching only from started makes a relaunch wait for its own banner, not for the one an
        // earlier process printed.
        int started = printed.length();
        // The single-file launcher runs the stub on target/classes, where it finds the game's
        // Chunk classes; stderr is merged so errors also land in printed.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "stubs/GameServer.java", String.valueOf(port), folder.getPath()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        new Thread(() -> out.lines().forEach(line -> printed.append(line).append('\n'))).start();
        Emulator.waitFor(() -> printed.indexOf("GameServer at", started) >= 0);
    }

    @After
    public void stopServer() {
        System.out.println("SERVER PRINTED:\n" + printed);
        server.destroy();
    }

    private void toMainMenu() throws Exception {
        Emulator.keys("#");
        // # opens the in-game menu and UP then FIRE leaves play; a non-null header marks the
        // rebuilt main menu.
        Emulator.press(Emulator.UP, Emulator.FIRE);
        Emulator.waitFor(() -> Emulator.get("Progress", "header") != null && Emulator.shows("Progress"));
    }

    private void login(String name, String password) throws Exception {
        Emulator.pick(2);
        Emulator.fill("OK", name, password);
    }

    @Test
    public void loginStoresANewNameAndRefusesAnotherPassword() throws Exception {
        toMainMenu();
        login("snow-1", "secret");
        Emulator.waitFor(() -> "Player SNOW-1".equals(Emulator.get("Progress", "header")));
        assertTrue(printed.toString().contains("login SNOW-1: ok"));
        Emulator.start();
        assertEquals("Player SNOW-1", Emulator.get("Progress", "header"));
        // The stub answers a known name with another password with result 3, which shows as Server
        // error 3 while the earlier login stays.
        login("snow-1", "other");
        assertEquals("Server error 3", Emulator.alert());
        assertEquals("Player SNOW-1", Emulator.get("Progress", "header"));
    }

    @Test
    public void aFailedLoginEndsInTheErrorAlertAndIsNotSentAgain() throws Exception {
        toMainMenu();
        // The stub is stopped and its port held by a listener that reads a request and closes
        // without answering.
        server.destroy();
        server.waitFor();
        try (ServerSocket dropping = new ServerSocket(port)) {
            new Thread(() -> {
                while (true) {
                    try (Socket connection = dropping.accept()) {
                        connection.getInputStream().read(new byte[4096]);
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
            // The unanswered request and, once the listener is closed, the refused connection both
            // give Server error 15 and leave no one logged in.
            login("gone", "secret");
            assertEquals("Server error 15", Emulator.alert());
        }
        login("snow", "secret");
        assertEquals("Server error 15", Emulator.alert());
        assertEquals("Not logged in", Emulator.get("Progress", "header"));
        // The fresh stub knows no names, and neither failed login shows in its log, so failed
        // logins are not sent again with the next one.
        launchServer();
        login("frost", "secret");
        Emulator.waitFor(() -> "Player FROST".equals(Emulator.get("Progress", "header")));
        assertTrue(printed.toString().contains("login FROST: ok"));
        assertEquals(-1, printed.indexOf("login SNOW"));
        assertEquals(-1, printed.indexOf("login GONE"));
    }

    @Test
    public void theLoginFormRefusesABadNameOrAnEmptyPassword() throws Exception {
        toMainMenu();
        // Bad names and an empty password are refused before any request; Back then closes the
        // form, and nothing reaches the server.
        login("", "secret");
        assertEquals("Use 1 to 8 letters, digits or '-'.", Emulator.alert());
        Emulator.fill("OK", "snow man", "secret");
        assertEquals("Use 1 to 8 letters, digits or '-'.", Emulator.alert());
        Emulator.fill("OK", "snow", "");
        assertEquals("Use 1 to 10 characters.", Emulator.alert());
        Emulator.fill("Back", "snow", "secret");
        Emulator.waitFor(() -> Emulator.current() == Emulator.get("Renderer", "canvas"));
        assertEquals("Not logged in", Emulator.get("Progress", "header"));
        assertEquals(-1, printed.indexOf("login"));
    }

    @Test
    public void sendScoresUploadsThemEncrypted() throws Exception {
        // The stub logs the session command with session 0 and level 0, then the upload's data
        // chunk as non-empty hex, where a missing chunk would print no data.
        toMainMenu();
        login("snow", "secret");
        Emulator.waitFor(() -> "Player SNOW".equals(Emulator.get("Progress", "header")));
        Emulator.pick(3);
        assertEquals("Scores sent", Emulator.alert());
        assertTrue(printed.toString().contains("session 0, level 0, player SNOW"));
        assertTrue(printed.toString().matches("(?s).*upload scores: [0-9a-f]+\n.*"));
    }

    @Test
    public void aDownloadedLevelIsPlayedToItsStoppedViewAndNotSaved() throws Exception {
        // A 24 by 24 level in the three-byte header layout, with the first two tiles of row 0 and
        // the first tile of row 1 set to 1.
        byte[] big = new byte[3 + 24 * 24];
        big[0] = 24;
        big[1] = 24;
        big[3] = 1;
        big[4] = 1;
        big[3 + 24] = 1;
        Files.write(new File(folder, "big.lvl").toPath(), big);
        Files.write(new File(folder, "page.html").toPath(), "<html></html>".getBytes());
        // Key 0 opens the URL form; a page that is no level leaves play at level 1.
        Emulator.keys("0");
        Emulator.fill("OK", "http://localhost:" + port + "/page.html");
        Emulator.waitFor(() -> Emulator.current() == Emulator.get("Renderer", "canvas") && Emulator.shows("GameState"));
        assertEquals(1, Emulator.number("GameState", "level"));

        Emulator.keys("0");
        Emulator.fill("Back", "");
        Emulator.waitFor(() -> Emulator.current() == Emulator.get("Renderer", "canvas"));
        Emulator.keys("0");
        Emulator.fill("OK", "http://localhost:" + port + "/big.lvl");
        Emulator.waitFor(() -> Emulator.number("GameState", "mode") % 2 != 0);
        // 5 stops the level; RIGHT is then held for 700 ms, far longer than one press, and the
        // view pans by more than one 16-pixel tile.
        Emulator.keys("5");
        Emulator.waitFor(() -> Emulator.number("GameState", "paused") % 2 != 0);
        Emulator.display().keyPressed(Emulator.RIGHT);
        Thread.sleep(700);
        Emulator.display().keyReleased(Emulator.RIGHT);
        Emulator.waitFor(() -> Emulator.number("Scores", "scrollX") > 16);
        // Leaving the downloaded level returns to normal play at level 1 with nothing saved, so
        // maxLevel and the first score stay 0.
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> Emulator.number("GameState", "paused") % 2 == 0 && Emulator.number("GameState", "mode") % 2 == 0);
        assertEquals(1, Emulator.number("GameState", "level"));
        assertEquals(0, Emulator.number("Scores", "maxLevel"));
        assertEquals(0, ((short[]) Emulator.get("Scores", "scores"))[0]);
    }
}
