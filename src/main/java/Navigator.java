/*
 * Builds the main menu's item list and status line for Progress, carries out picked items and
 * value changes, and runs the online jobs through GameClient. The result of a login or a score
 * upload is held as an Alert and shown once the action returns. A successful login and each value
 * change end in refresh, which saves the settings through GameMIDlet and repaints. Item numbers
 * double as indices into Strings.strings, which Progress uses as labels.
 */
import javax.microedition.lcdui.Alert;

/**
 * The main menu and what its items do, and the online jobs: login and sending the scores.
 */
public final class Navigator {
    /** Typed into the login form. */
    public static String userName = "";
    public static String password = "";
    /** The stored login and its password. */
    public static String storedUserName = "";
    public static String storedPassword = "";
    /** 0 (off) to 3. */
    static int musicLevel = 0;
    /** A result to show once the game's canvas is back. */
    private static Alert alert;

    private Navigator() {
    }

    /** The main menu; after a failed tamper check, the warning box comes first. */
    public static void showMainMenu() {
        // The warning box shows only when cipherTweak is nonzero and cheatPhase is even; otherwise
        // the menu is rebuilt and shown through Progress.goBack.
        if (GameClient.cipherTweak != 0 && GameState.cheatPhase % 2 == 0) {
            MainScreen.setState(4);
        } else {
            Progress.goBack();
        }
    }

    static void setMainMenu() {
        // This is the on-screen order. Item 10 is kept only while Scores.dirty holds, and item 6
        // only when there is more than one language. With neither, eight items remain: 0, 1, 2, 3,
        // 7, 5, 4, 9.
        int[] all = {0, 10, 1, 2, 3, 6, 7, 5, 4, 9};
        int[] items = new int[all.length];
        int count = 0;
        for (int i = 0; i < all.length; i++) {
            if ((all[i] != 10 || Scores.dirty) && (all[i] != 6 || Strings.getLanguageCount() > 1)) {
                items[count++] = all[i];
            }
        }
        // A trimmed copy, so Progress's wrap-around up and down movement uses the real item count.
        int[] shown = new int[count];
        System.arraycopy(items, 0, shown, 0, count);
        Progress.buffer = ImageBank.backgroundImage;
        Progress.setItems(status(), shown);
    }

    private static String status() {
        // When logged in, string 13 followed by the name; otherwise string 14.
        return storedUserName.length() > 0 ? Strings.strings[13] + " " + storedUserName : Strings.strings[14];
    }

    static void pick(int item) {
        switch (item) {
        case 0:
            GameState.enterGame();
            break;
        case 1:
            // Starts the level after the highest one reached, e.g. level 4 when maxLevel is 3.
            GameState.setLevel(Scores.maxLevel + 1);
            break;
        case 2:
            // showAndWait returns once the form is done; a failed login has left its alert in
            // alert, and it is shown now.
            LoginForm.showAndWait();
            showAlert();
            break;
        case 3:
            // Session first, then payload, then exchange; the exchange's result code becomes the
            // alert titled by string 3.
            GameClient.sendSession((int) GameState.sessionId, Scores.maxLevel, storedUserName.length() > 0, storedUserName, storedPassword);
            GameClient.sendPayload(Scores.scoreBytes(), Scores.checksum, "scores");
            alert = result(3, GameClient.exchange());
            showAlert();
            break;
        case 4:
            MainScreen.setState(1);
            break;
        case 5:
            MainScreen.setState(0);
            break;
        case 9:
            Progress.exit();
            break;
        case 10:
            GameState.resumeGame();
            break;
        case 11:
            GameState.goBack();
            break;
        case 12:
            showMainMenu();
            break;
        default:
            // Any other item, such as 6 or 7 picked with FIRE, steps its value forward.
            change(item, 1);
        }
    }

    /** Steps a value row: 6 the language, 7 the music. */
    static void change(int item, int step) {
        if (item == 6) {
            if (step > 0) {
                Strings.nextLanguage();
            } else {
                Strings.previousLanguage();
            }
        } else if (item == 7) {
            // Adding 4 keeps the sum non-negative for step -1, so 0 steps back to 3, and 3 steps
            // forward to 0, which stops the music.
            musicLevel = (musicLevel + 4 + step) % 4;
            if (musicLevel == 0) {
                MusicPlayer.stop();
            } else {
                MusicPlayer.play(musicLevel);
            }
        } else {
            // Other items change nothing, so there is no save and no repaint.
            return;
        }
        refresh();
    }

    static String valueOf(int item) {
        if (item == 6) {
            return Strings.currentLanguage();
        }
        if (item == 7) {
            // Null for rows without a value makes Progress show the label alone; level 0 shows
            // string 8.
            return musicLevel == 0 ? Strings.strings[8] : String.valueOf(musicLevel);
        }
        return null;
    }

    /** Called by LoginForm with userName and password; result 0 stores the login. */
    public static void login() {
        GameClient.sendCredentials(userName, password);
        int result = GameClient.exchange();
        if (result == 0) {
            storedUserName = userName;
            storedPassword = password;
            refresh();
        } else {
            // Held until pick shows it after the login form returns.
            alert = result(2, result);
        }
    }

    private static Alert result(int title, int result) {
        // Result 0 shows string 15; any other code shows string 16 followed by the number, e.g.
        // "... 5".
        Alert box = new Alert(Strings.strings[title], result == 0 ? Strings.strings[15] : Strings.strings[16] + " " + result, null, null);
        // Stays up until the user dismisses it.
        box.setTimeout(Alert.FOREVER);
        return box;
    }

    private static void showAlert() {
        if (alert != null) {
            GameMIDlet.midletDisplay.setCurrent(alert);
            // Cleared so that each result is shown only once.
            alert = null;
        }
    }

    /** Saves the settings and redraws the menu's status line. */
    public static void refresh() {
        GameMIDlet.saveSettings();
        // The in-game menu has a null header and keeps it, so no status line appears there.
        if (Progress.header != null) {
            Progress.header = status();
        }
        Renderer.repaintCanvas();
    }
}
