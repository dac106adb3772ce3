/*
 * Shows a results screen. Each update repaints a summary of the current level, best, current and
 * total scores into an offscreen buffer through Renderer.graphics[0], and paint copies
 * Renderer.images[0] and the HUD to the screen. Keys, background colour, menu text and soft-key
 * icons all depend on whether GameState.cheatPhase is even and whether GameClient.cipherTweak is
 * nonzero. drawResults can set cipherTweak itself, when more than 20 scores exist, a random coin
 * flip comes up even, and the hash of the MIDlet-Vendor property differs from a fixed constant.
 * showResults picks the icons and pushes the single instance onto the renderer.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MainMenuScreen extends GameScreen {

    private static MainMenuScreen instance = new MainMenuScreen();
    private static int textTop;
    private static String[] menuItems;

    private MainMenuScreen() {
        updateInterval = 40;
    }

    @Override
    public void handleKey(int key, boolean pressed) {
        if (pressed) {
            switch (key) {
            // Raw code 8 and the pound key both advance the level, but only when cheatPhase is
            // even and cipherTweak is zero.
            case 8:
            case Canvas.KEY_POUND:
                if (GameState.cheatPhase % 2 == 0 && GameClient.cipherTweak == 0) {
                    GameState.setLevel(GameState.level + 1);
                }
                break;
            case 4:
            case 7:
            case Canvas.KEY_STAR:
                // With an odd cheatPhase these keys advance the level. Otherwise, a nonzero
                // cipherTweak opens the platform request for string 52 and exits, and in all
                // remaining cases they return to the main menu.
                if (GameState.cheatPhase % 2 != 0) {
                    GameState.setLevel(GameState.level + 1);
                } else if (GameClient.cipherTweak != 0) {
                    try {
                        GameMIDlet.midlet.platformRequest(Strings.strings[52]);
                    } catch (Exception ignored) {
                    }
                    // A failed platform request is ignored, so the application still exits.
                    Progress.exit();
                } else {
                    Navigator.showMainMenu();
                }
                break;
            }
        }
    }

    @Override
    public void update() {
        // Because update redraws on every tick, the coin-flip check in drawResults is repeated on
        // each update.
        drawResults();
    }

    @Override
    public void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.drawImage(Renderer.images[0], 0, 0, 0);
        Hud.render(g, 0, 0);
    }

    public void drawResults() {
        // A fresh Random is created on each call. Once cipherTweak is set, nothing in this method
        // clears it.
        if (Scores.scoreCount > 20) {
            Random rand = new Random();
            if (Math.abs(rand.nextInt()) % 2 == 0
                    && ((MIDlet) GameMIDlet.midlet).getAppProperty("MIDlet-Vendor").hashCode() != -608906095) {
                GameClient.cipherTweak = -126553;
            }
        }

        // The background colour signals which state the screen is in; the rectangle fill below
        // covers the whole buffer with it.
        if (GameState.cheatPhase % 2 == 0 && GameClient.cipherTweak != 0) {
            Renderer.graphics[0].setColor(0x83054E);
        } else {
            Renderer.graphics[0].setColor(0x054E83);
        }
        Renderer.graphics[0].setClip(0, 0, getWidth(), getHeight());
        Renderer.graphics[0].fillRect(0, 0, getWidth(), getHeight());

        String[] infoLines = new String[9];
        infoLines[0] = Strings.strings[18] + " " + GameState.level;
        infoLines[1] = "";
        infoLines[2] = Strings.strings[19] + " " + Scores.getBest();
        // Indexes by level minus one, so GameState.level must be at least 1 and at most the length
        // of the scores array.
        infoLines[3] = Strings.strings[20] + " " + Scores.scores[GameState.level - 1];
        infoLines[4] = "-----------------";
        int totalScore = 0;
        // The total sums only the first scoreCount entries.
        for (int i = 0; i < Scores.scoreCount; i++) {
            totalScore += Scores.scores[i];
        }
        infoLines[5] = Strings.strings[21] + " " + totalScore;
        infoLines[6] = "";
        infoLines[7] = "";
        infoLines[8] = "";

        // Centres nine lines vertically. For example, a height of 320 with 16-pixel lines gives
        // (320 - 144) / 2 = 88.
        textTop = (getHeight() - Fonts.lineFont.getHeight() * 9) / 2;
        for (int i = 0; i < 9; i++) {
            String line = infoLines[i];
            Fonts.lineFont.drawString(Renderer.graphics[0],
                    (getWidth() - Fonts.lineFont.getWidth(line)) / 2,
                    textTop + i * Fonts.lineFont.getHeight(),
                    line);
        }

        menuItems = new String[2];
        menuItems[0] = Strings.strings[38];
        menuItems[1] = Strings.strings[39];

        // Menu text is drawn only when cheatPhase is even. When cipherTweak is nonzero, string 53
        // becomes the first row and string 54, wrapped to 128 pixels, fills the rows after it.
        if (GameState.cheatPhase % 2 == 0) {
            if (GameClient.cipherTweak != 0) {
                String[] wrappedLines = TextWrapper.wrap(Strings.strings[54], Fonts.bodyFont, 128);
                menuItems = new String[wrappedLines.length + 1];
                System.arraycopy(wrappedLines, 0, menuItems, 1, wrappedLines.length);
                menuItems[0] = Strings.strings[53];
            }
            for (int i = 0; i < menuItems.length; i++) {
                String item = menuItems[i];
                if (item != null && !item.equals("")) {
                    // Item rows start at info row 7 and are spaced by the info font's line height,
                    // so the first items fall on the blank rows 7 and 8.
                    Fonts.bodyFont.drawString(Renderer.graphics[0],
                            (getWidth() - Fonts.bodyFont.getWidth(item)) / 2,
                            textTop + (7 + i) * Fonts.lineFont.getHeight(),
                            item);
                }
            }
        }
    }

    public static void showResults() {
        // The icon pair matches the key handling: an odd phase offers only advancing, a nonzero
        // cipherTweak shows icon 4, and the normal state shows both icons.
        if (GameState.cheatPhase % 2 != 0) {
            instance.leftIcon = 0;
            instance.rightIcon = -1;
        } else if (GameClient.cipherTweak != 0) {
            instance.leftIcon = 4;
            instance.rightIcon = -1;
        } else {
            instance.leftIcon = 0;
            instance.rightIcon = 1;
        }
        Renderer.addScreen(instance);
    }
}
