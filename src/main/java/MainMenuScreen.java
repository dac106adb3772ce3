import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MainMenuScreen extends GameScreen {

    private static MainMenuScreen instance = new MainMenuScreen();
    private static int textTop;
    private static String[] menuItems;

    private MainMenuScreen() {
        menuHeight = 40;
    }

    @Override
    public void handleKey(int key, boolean pressed) {
        if (pressed) {
            switch (key) {
            case 8:
            case 35:
                if (GameState.phase % 2 == 0 && GameClient.offset == 0) {
                    GameState.setLevel(GameState.level + 1);
                }
                break;
            case 4:
            case 7:
            case 42:
                if (GameState.phase % 2 != 0) {
                    GameState.setLevel(GameState.level + 1);
                } else if (GameClient.offset != 0) {
                    try {
                        ((MIDlet) GameMIDlet.midlet).platformRequest(Strings.texts[52]);
                    } catch (Exception ignored) {
                    }
                    Progress.finish();
                } else {
                    Navigator.showMainMenu();
                }
                break;
            }
        }
    }

    @Override
    public void update() {
        tick();
    }

    @Override
    public void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.drawImage(Renderer.images[0], 0, 0, 0);
        Hud.draw(g, 0, 0);
    }

    public void drawMainMenu() {
        if (Scores.scoreCount > 20) {
            SeededRandom rand = new SeededRandom();
            if (Math.abs(rand.nextInt()) % 2 == 0
                    && ((MIDlet) GameMIDlet.midlet).getAppProperty("MIDlet-Vendor").hashCode() != -608906095) {
                GameClient.offset = -126553;
            }
        }

        if (GameState.phase % 2 == 0 && GameClient.offset != 0) {
            Renderer.buffers[0].setColor(8586574);
        } else {
            Renderer.buffers[0].setColor(347779);
        }
        Renderer.buffers[0].setClip(0, 0, getWidth(), getHeight());
        Renderer.buffers[0].fillRect(0, 0, getWidth(), getHeight());

        String[] infoLines = new String[9];
        infoLines[0] = Strings.texts[18] + " " + GameState.level;
        infoLines[1] = "";
        infoLines[2] = Strings.texts[19] + " " + Scores.getBest();
        infoLines[3] = Strings.texts[20] + " " + Scores.scores[GameState.level - 1];
        infoLines[4] = "-----------------";
        int totalScore = 0;
        for (int i = 0; i < Scores.scoreCount; i++) {
            totalScore += Scores.scores[i];
        }
        infoLines[5] = Strings.texts[21] + " " + totalScore;
        infoLines[6] = "";
        infoLines[7] = "";
        infoLines[8] = "";

        textTop = (getHeight() - Fonts.lineFont.getHeight() * 9) / 2;
        for (int i = 0; i < 9; i++) {
            String line = infoLines[i];
            Fonts.lineFont.drawString(Renderer.buffers[0],
                    (getWidth() - Fonts.lineFont.getWidth(line)) / 2,
                    textTop + i * Fonts.lineFont.getHeight(),
                    line);
        }

        menuItems = new String[2];
        menuItems[0] = Strings.texts[38];
        menuItems[1] = Strings.texts[39];

        if (GameState.phase % 2 == 0) {
            if (GameClient.offset != 0) {
                String[] wrappedLines = TextWrapper.wrap(Strings.texts[54], Fonts.bodyFont, 128);
                menuItems = new String[wrappedLines.length + 1];
                System.arraycopy(wrappedLines, 0, menuItems, 1, wrappedLines.length);
                menuItems[0] = Strings.texts[53];
            }
            for (int i = 0; i < menuItems.length; i++) {
                String item = menuItems[i];
                if (item != null && !item.equals("")) {
                    Fonts.bodyFont.drawString(Renderer.buffers[0],
                            (getWidth() - Fonts.bodyFont.getWidth(item)) / 2,
                            textTop + (7 + i) * Fonts.lineFont.getHeight(),
                            item);
                }
            }
        }
    }

    public static void setMenuMode() {
        if (GameState.phase % 2 != 0) {
            instance.menuLayout = 0;
            instance.menuDirection = -1;
        } else if (GameClient.offset != 0) {
            instance.menuLayout = 4;
            instance.menuDirection = -1;
        } else {
            instance.menuLayout = 0;
            instance.menuDirection = 1;
        }
        Renderer.setScreen(instance);
    }
}
