/*
 * Shows a single scrollable message box whose content depends on the state passed to setState,
 * which also queues the shared instance with the Renderer. update builds the box for that state,
 * pre-renders it and marks the screen ready. handleKey scrolls or pages the box, records which
 * direction is held, and handles the confirm and soft-key actions. tick repeats the held movement
 * whenever the box's scrolling has settled, then requests a repaint. paint and the Progress
 * confirm path synchronize on one lock, and paint shows either the settled box over the Progress
 * buffer or the scrolling box, depending on the ready flag.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainScreen extends GameScreen
{
    //Static Variables
    private static boolean pageUpHeld;
    /**
     * A key press sets at most one of the four held flags and clears the others, and tick repeats
     * the matching movement while that flag stays set.
     */
    private static boolean pageDownHeld;
    private static boolean scrollUpHeld;


    private static boolean scrollDownHeld;
    private static MessageBox box;
    private static MainScreen instance;

    private static Object lock;
    /**
     * When true, paint draws the settled box over the Progress buffer; otherwise it draws only the
     * box's scrolling view. update and markReady set it.
     */
    private static boolean ready;
    /**
     * Selects the content that update builds; values 1 to 4 have their own cases, and any other
     * value shows the name-and-version box.
     */
    private static int state;

    /**
     * Lock exists before instance so paint can synchronize from the first frame.
     */
    static
    {
        lock = new Object();
        ready = false;
        instance = new MainScreen();
        instance.updateInterval = 40;
    }

    //Methods
    public final void update()
    {
        // The Renderer is resumed while the box is built and paused once it is ready; both the
        // early returns and the shared tail end with pause.
        Renderer.resume();
        instance.rightIcon = 2;
        // States 1, 2 and 4 show a box with an action on the left soft key; 3 reads the pack;
        // anything else shows the name-and-version box.
        switch(MainScreen.state)
        {
            case 1:
                instance.leftIcon = 4;
                box = new MessageBox(Strings.strings[4],
                    Strings.strings[48],
                    Fonts.titleFont, Fonts.bodyFont,
                    1, 0,
                    GameScreen.getWidth() - MessageBox.cellWidth, GameScreen.getHeight() - MessageBox.cellHeight * 2);
                // Cases 1 and 2 finish here and return, doing the same final steps as the code
                // after the switch.
                box.renderBuffers();
                MainScreen.ready = true;
                Renderer.pause();
                return;

            case 2:
                instance.leftIcon = 4;
                box = new MessageBox(Strings.strings[49],
                    Strings.strings[50],
                    Fonts.titleFont, Fonts.bodyFont,
                    1, 1,
                    GameScreen.getWidth() - MessageBox.cellWidth, GameScreen.getHeight() - MessageBox.cellHeight * 2);
                box.renderBuffers();
                MainScreen.ready = true;
                Renderer.pause();
                return;

            case 3:
                instance.leftIcon = -1;
                String title = null;
                String text = "";
                // The leading slash makes this path absolute, unlike the relative path ImageBank
                // uses for its pack.
                InputStream pack = this.getClass().getResourceAsStream("/s.pak");
                DataInputStream in = new DataInputStream(pack);
                ByteArrayOutputStream unmasked = new ByteArrayOutputStream();
                try
                {
                    // The pack is XOR-masked; read until end of stream
                    do
                    {
                        // The loop ends only through an exception, at end of stream or on any read
                        // failure, and every byte unmasked before that is kept.
                        unmasked.write((byte)((in.readByte() ^ 0x49) & 0xFF));
                    } 
                    while (true);
                }
                catch (Exception endOfPack)
                {
                    in = new DataInputStream(new ByteArrayInputStream(unmasked.toByteArray()));
                    try
                    {
                        // The unmasked bytes hold a leading int that is skipped, a UTF title, then
                        // UTF text entries read until the data runs out. Each entry is followed by
                        // "|", so entries "A" and "B" give the text "A|B|".
                        in.readInt();
                        title = in.readUTF();
                        while (true)
                        {
                            text = text + in.readUTF() + "|";
                        }
                    }
                    catch (Exception endOfText)
                    {
                        // The text loop also ends only by an exception, so this line prints on
                        // every pass through state 3.
                        System.out.println(endOfText);
                    }
                    // Without a title, or with no text entry, the name-and-version box from the
                    // default case is built instead.
                    if (title != null && !text.equals(""))
                    {
                        box = new MessageBox(title, text, Fonts.titleFont, Fonts.bodyFont,
                            1, 0,
                            GameScreen.getWidth() - MessageBox.cellWidth, GameScreen.getHeight() - MessageBox.cellHeight * 2);
                    }
                    else
                    {
                        // MIDlet-Name is read from the application descriptor or manifest.
                        String nameAndVersion = GameMIDlet.midlet.getAppProperty("MIDlet-Name") + " " + GameMIDlet.version + "||";
                        box = new MessageBox(Strings.strings[5], nameAndVersion + Strings.strings[46],
                            Fonts.titleFont, Fonts.bodyFont,
                            1, 1,
                            GameScreen.getWidth() - MessageBox.cellWidth, GameScreen.getHeight() - MessageBox.cellHeight * 2);
                    }
                }
                // Breaks to the shared tail, so the box built here is rendered and the screen is
                // marked ready.
                break;

            case 4:
                instance.leftIcon = 4;
                box = new MessageBox(">:E",
                    "|" + Strings.strings[53] + "||" + Strings.strings[54],
                    Fonts.titleFont, Fonts.bodyFont,
                    1, 0,
                    GameScreen.getWidth() - MessageBox.cellWidth, GameScreen.getHeight() - MessageBox.cellHeight * 2);
                break;

            default:
            {
                instance.leftIcon = -1;
                String nameAndVersion = GameMIDlet.midlet.getAppProperty("MIDlet-Name") + " " + GameMIDlet.version + "||";
                box = new MessageBox(Strings.strings[5], nameAndVersion + Strings.strings[46],
                    Fonts.titleFont, Fonts.bodyFont,
                    1, 1,
                    GameScreen.getWidth() - MessageBox.cellWidth, GameScreen.getHeight() - MessageBox.cellHeight * 2);
                break;
            }
        }
        box.renderBuffers();
        MainScreen.ready = true;
        Renderer.pause();
    }

    /**
     * Switches paint to the settled view without rebuilding the box.
     */
    public final void markReady()
    {
        MainScreen.ready = true;
    }

    /**
     * Each numeric key code is paired with a Canvas key. A press acts at once, while a release
     * only clears its own held flag, so the repeat in tick stops when the key is let go.
     */
    public final void handleKey(final int keyCode, final boolean isPressed)
    {
        if (isPressed)
        {
            switch (keyCode)
            {
                case 0:
                case Canvas.KEY_NUM4:
                {
                    box.pageUp();
                    // Marking only this direction as held keeps tick from repeating a direction
                    // pressed earlier.
                    pageUpHeld = true;
                    pageDownHeld = false;
                    scrollUpHeld = false;
                    scrollDownHeld = false;
                }
                break;

                case 1:
                case Canvas.KEY_NUM6:
                {
                    box.pageDown();
                    pageUpHeld = false;
                    pageDownHeld = true;
                    scrollUpHeld = false;
                    scrollDownHeld = false;
                }
                break;

                case 2:
                case Canvas.KEY_NUM2:
                {
                    box.scrollUp();
                    pageUpHeld = false;
                    pageDownHeld = false;
                    scrollUpHeld = true;
                    scrollDownHeld = false;
                }
                break;

                case 3:
                case Canvas.KEY_NUM8:
                {
                    box.scrollDown();
                    pageUpHeld = false;
                    pageDownHeld = false;
                    scrollUpHeld = false;
                    scrollDownHeld = true;
                }
                break;

                case 4:
                case 8:
                case Canvas.KEY_NUM5:
                case Canvas.KEY_POUND:
                {
                    // State 3 returns through GameState. Every other state goes back through
                    // Progress inside the lock, so that change cannot interleave with paint.
                    if(MainScreen.state == 3)
                    {
                        GameState.goBack();
                    }
                    else
                    {
                        synchronized (lock)
                        {
                            Progress.goBack();
                        }
                    }
                }
                break;

                case 7:
                case Canvas.KEY_STAR:
                {
                    // Only states with left icon 4 open a platform request; the MIDlet exits
                    // only when the request returns true.
                    if(instance.leftIcon == 4)
                    {
                        // Exceptions from platformRequest or exit are ignored, leaving the screen
                        // as it was.
                        try
                        {
                            // A nonzero cipherTweak requests string 52 and returns before the
                            // string 51 request, so each press makes at most one request.
                            if(GameClient.cipherTweak != 0)
                            {
                                if (GameMIDlet.midlet.platformRequest(Strings.strings[52]))
                                {
                                    Progress.exit();
                                }
                                return;
                            }
                            if (GameMIDlet.midlet.platformRequest(Strings.strings[51]))
                            {
                                Progress.exit();
                            }
                        }
                        catch (final Exception exception) {}
                    }
                }
                break;
            }
        }
        else
        {
            // Releasing any other key changes nothing.
            switch (keyCode)
            {
                case 0:
                case Canvas.KEY_NUM4:
                {
                    pageUpHeld = false;
                }
                break;

                case 1:
                case Canvas.KEY_NUM6:
                {
                    pageDownHeld = false;
                }
                break;

                case 2:
                case Canvas.KEY_NUM2:
                {
                    scrollUpHeld = false;
                }
                break;

                case 3:
                case Canvas.KEY_NUM8:
                {
                    scrollDownHeld = false;
                }
                break;
            }
        }
    }

    /**
     * Repeats a movement only once the box reports that its scroll has settled, so a held key
     * advances one step per finished animation rather than one per tick. The else chain checks the
     * flags in a fixed order, though handleKey and setState leave at most one of them set.
     */
    public final void tick()
    {
        if(box.isScrollSettled())
        {
            if(pageUpHeld)
            {
                box.pageUp();
            }
            else
            if(pageDownHeld)
            {
                box.pageDown();
            }
            else
            if(scrollUpHeld)
            {
                box.scrollUp();
            }
            else
            if(scrollDownHeld)
            {
                box.scrollDown();
            }
        }
        // A repaint is requested on every tick, whether or not a key is held.
        Renderer.repaintCanvas();
    }

    public final void paint(final Graphics graphics)
    {
        synchronized (lock)
        {
            if (MainScreen.ready)
            {
                // The Progress buffer, when present, is drawn first so the box appears on top of
                // it.
                if (Progress.buffer != null)
                {
                    // Centered: on a 240-pixel-wide screen a 200-pixel-wide buffer is drawn at x =
                    // (240 - 200) / 2 = 20, and the box is centered the same way.
                    graphics.drawImage(Progress.buffer,
                        (GameScreen.getWidth() - Progress.buffer.getWidth()) / 2,
                        (GameScreen.getHeight() - Progress.buffer.getHeight()) / 2,
                        0);
                }
                box.paint(graphics, (GameScreen.getWidth() - box.getWidth()) / 2, (GameScreen.getHeight() - box.getHeight()) / 2);
            }
            else
            {
                // Until ready is set, only the box's scrolling view is drawn, without the Progress
                // buffer.
                box.paintScrolling(graphics, (GameScreen.getWidth() - box.getWidth()) / 2, (GameScreen.getHeight() - box.getHeight()) / 2);
            }
        }
    }

    /**
     * Clears held keys so a key held on the previous screen does not keep scrolling; addScreen
     * triggers update.
     */
    public static void setState(final int state)
    {
        MainScreen.state = state;
        pageUpHeld = false;
        pageDownHeld = false;
        scrollUpHeld = false;
        scrollDownHeld = false;
        Renderer.addScreen(instance);
    }
}
