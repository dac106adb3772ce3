import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu screen: a list of items (string indices) over one picture, the selected one marked.
 * Navigator fills it with the main menu; showGameMenu with the in-game menu.
 */
public final class Progress extends GameScreen {
    public static Progress screen = new Progress();
    /** The picture behind menus and boxes. */
    public static Image buffer;
    /** The status line above the items, or null. */
    static String header;
    private static int[] items = new int[0];
    private static int selected;
    /** The item to pick (step 0) or to change by step in the next tick, or -1. */
    private static int picked = -1;
    private static int step;

    private Progress() {
        this.leftIcon = 0;
    }

    static void setItems(String headerText, int[] itemTexts) {
        header = headerText;
        items = itemTexts;
        selected = 0;
    }

    /**
     * Up and down move, FIRE or the left soft key picks, left and right change a value row, and
     * the release of digit n selects row n. Keys arrive under Renderer's key lock, so a pick or a
     * change waits for tick.
     */
    public void handleKey(int keyCode, boolean pressed) {
        if (pressed) {
            switch (keyCode) {
            case 0:
            case 1:
                // Keys 0 and 1 step the selected row by -1 and +1. The change itself happens in
                // tick.
                picked = items[selected];
                step = keyCode == 0 ? -1 : 1;
                break;
            case 2:
                // Adding items.length - 1 moves up and wraps from the first item to the last.
                // items must not be empty here.
                selected = (selected + items.length - 1) % items.length;
                break;
            case 3:
                selected = (selected + 1) % items.length;
                break;
            case 4:
            case 7:
                picked = items[selected];
                step = 0;
                break;
            }
        } else if (keyCode > keyCodeFor(0) && keyCode <= keyCodeFor(items.length)) {
            selected = keyCode - keyCodeFor(1);
        }
    }

    public void tick() {
        // picked is read and cleared before acting, so each key acts once, even when pick replaces
        // the items.
        int item = picked;
        picked = -1;
        if (item >= 0 && step == 0) {
            Navigator.pick(item);
        } else if (item >= 0) {
            Navigator.change(item, step);
        }
        Renderer.repaintCanvas();
    }

    public int keyCodeFor(int row) {
        return Canvas.KEY_NUM0 + row;
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (buffer != null) {
            g.drawImage(buffer, (getWidth() - buffer.getWidth()) / 2, (getHeight() - buffer.getHeight()) / 2, 0);
        }
        TextMetrics font = Fonts.bodyFont;
        int lineHeight = font.getHeight() + 4;
        // The header and the items are centred as one block. With height 320, 3 items and
        // lineHeight 20, top is 120.
        int top = (getHeight() - (items.length + 1) * lineHeight) / 2;
        if (header != null) {
            font.drawString(g, (getWidth() - font.getWidth(header)) / 2, top, header);
        }
        for (int i = 0; i < items.length; i++) {
            int y = top + (i + 1) * lineHeight;
            if (i == selected) {
                g.setColor(0x3060C0);
                // The highlight is inset 8 px on each side and starts 2 px above the text.
                g.fillRect(8, y - 2, getWidth() - 16, lineHeight);
            }
            String value = Navigator.valueOf(items[i]);
            // Value rows are drawn as "label: value".
            String label = Strings.strings[items[i]] + (value == null ? "" : ": " + value);
            font.drawString(g, (getWidth() - font.getWidth(label)) / 2, y, label);
        }
    }

    /** Shows the items last set. */
    public static void show() {
        Renderer.addScreen(screen);
    }

    /** Back from a box: the main menu. */
    public static void goBack() {
        Navigator.setMainMenu();
        show();
    }

    /** The in-game menu over the captured game picture in buffer. */
    public static void showGameMenu() {
        setItems(null, new int[] {10, 11, 12});
        show();
    }

    /** Back to the game as it is. */
    public static void hideGameMenu() {
        GameState.resumeGame();
    }

    public static void abort() {
        Navigator.showMainMenu();
    }

    /** Ends the MIDlet from a thread of its own, since Renderer.stop() joins the update thread. */
    public static void exit() {
        new Thread() {
            public void run() {
                GameMIDlet.midlet.destroyApp(true);
                GameMIDlet.midlet.notifyDestroyed();
            }
        }.start();
    }
}
