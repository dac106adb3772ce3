import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen scrolling text box driven by setState; one shared instance holds all static state.
 */
public final class MainScreen extends GameScreen
{
    //Static Variables
    private static boolean upHeld;
    private static boolean downHeld;
    private static boolean leftHeld;


    private static boolean selectHeld;
    private static MessageBox menu;
    private static MainScreen instance;

    private static Object lock;
    private static boolean ready;
    private static int state;

    /**
     * Lock exists before instance so drawScreen can synchronize from the first frame.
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
        Renderer.resume();
        instance.rightIcon = 2;
        // States 1, 2 and 4 show a box with an action on the left soft key; 3 reads the pack;
        // anything else shows the name-and-version box.
        switch(MainScreen.state)
        {
            case 1:
                instance.leftIcon = 4;
                menu = new MessageBox(Strings.strings[4],
                    Strings.strings[48],
                    Fonts.titleFont, Fonts.bodyFont,
                    1, 0,
                    GameScreen.getWidth() - MessageBox.cellWidth, GameScreen.getHeight() - MessageBox.cellHeight * 2);
                menu.renderBuffers();
                MainScreen.ready = true;
                Renderer.pause();
                // Returns early so the shared render and ready steps at the bottom run only for
                // states 3, 4 and default.
                return;

            case 2:
                instance.leftIcon = 4;
                menu = new MessageBox(Strings.strings[49],
                    Strings.strings[50],
                    Fonts.titleFont, Fonts.bodyFont,
                    1, 1,
                    GameScreen.getWidth() - MessageBox.cellWidth, GameScreen.getHeight() - MessageBox.cellHeight * 2);
                menu.renderBuffers();
                MainScreen.ready = true;
                Renderer.pause();
                return;

            case 3:
                instance.leftIcon = -1;
                String s2 = null;
                String s3 = "";
                final InputStream inputstream = this.getClass().getResourceAsStream("/s.pak");
                DataInputStream datainputstream = new DataInputStream(inputstream);
                final ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                try
                {
                    // The pack is XOR-masked; read until end of stream
                    do
                    {
                        // The loop only ends when readByte throws at end of stream, so the catch
                        // block is the normal path, not an error path.
                        bytearrayoutputstream.write((byte)((datainputstream.readByte() ^ 0x49) & 0xFF));
                    } 
                    while (true);
                }
                catch (final Exception exception1)
                {
                    // Everything read so far is unmasked and parsed from memory, even if the
                    // stream failed part way.
                    final byte[] abyte0 = bytearrayoutputstream.toByteArray();
                    final ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
                    datainputstream = new DataInputStream(bytearrayinputstream);
                    try
                    {
                        // The leading int is skipped; the first UTF string becomes the title.
                        datainputstream.readInt();
                        s2 = datainputstream.readUTF();
                        while (true)
                        {
                            // Each further string is appended with a trailing "|", e.g. "a","b"
                            // gives "a|b|"; the loop ends when readUTF hits the end.
                            s3 = (new StringBuffer()).append(s3).append(datainputstream.readUTF()).append("|").toString();
                        }
                    }
                    catch (final Exception exception2)
                    {
                        System.out.println(exception2);
                    }
                    // An empty or unreadable pack falls back to the same text as the default
                    // state.
                    if (s2 != null && !s3.equals(""))
                    {
                        menu = new MessageBox(s2, s3, Fonts.titleFont, Fonts.bodyFont,
                            1, 0,
                            GameScreen.getWidth() - MessageBox.cellWidth, GameScreen.getHeight() - MessageBox.cellHeight * 2);
                    }
                    else
                    {
                        // "||" after the version separates it from the following text in the box.
                        final String s4 = (new StringBuffer()).append(GameMIDlet.midlet.getAppProperty("MIDlet-Name")).append(" ").append(GameMIDlet.version).append("||").toString();
                        menu = new MessageBox(Strings.strings[5], (new StringBuffer()).append(s4).append(Strings.strings[46]).toString(),
                            Fonts.titleFont, Fonts.bodyFont,
                            1, 1,
                            GameScreen.getWidth() - MessageBox.cellWidth, GameScreen.getHeight() - MessageBox.cellHeight * 2);
                    }
                }
                break;

            case 4:
                instance.leftIcon = 4;
                menu = new MessageBox(">:E",
                    (new StringBuffer()).append("|").append(Strings.strings[53]).append("||").append(Strings.strings[54]).toString(),
                    Fonts.titleFont, Fonts.bodyFont,
                    1, 0,
                    GameScreen.getWidth() - MessageBox.cellWidth, GameScreen.getHeight() - MessageBox.cellHeight * 2);
                break;

            default:
            {
                instance.leftIcon = -1;
                String s1 = (new StringBuffer()).append(GameMIDlet.midlet.getAppProperty("MIDlet-Name")).append(" ").append(GameMIDlet.version).append("||").toString();
                menu = new MessageBox(Strings.strings[5], (new StringBuffer()).append(s1).append(Strings.strings[46]).toString(),
                    Fonts.titleFont, Fonts.bodyFont,
                    1, 1,
                    GameScreen.getWidth() - MessageBox.cellWidth, GameScreen.getHeight() - MessageBox.cellHeight * 2);
                break;
            }
        }
        menu.renderBuffers();
        MainScreen.ready = true;
        Renderer.pause();
    }

    public final void markReady()
    {
        MainScreen.ready = true;
    }

    /**
     * Keys come in two codes each; press moves once and marks one direction held, clearing the
     * others so only one repeats.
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
                    menu.pageUp();
                    upHeld = true;
                    downHeld = false;
                    leftHeld = false;
                    selectHeld = false;
                }
                break;

                case 1:
                case Canvas.KEY_NUM6:
                {
                    menu.pageDown();
                    upHeld = false;
                    downHeld = true;
                    leftHeld = false;
                    selectHeld = false;
                }
                break;

                case 2:
                case Canvas.KEY_NUM2:
                {
                    menu.scrollUp();
                    upHeld = false;
                    downHeld = false;
                    leftHeld = true;
                    selectHeld = false;
                }
                break;

                case 3:
                case Canvas.KEY_NUM8:
                {
                    menu.scrollDown();
                    upHeld = false;
                    downHeld = false;
                    leftHeld = false;
                    selectHeld = true;
                }
                break;

                case 4:
                case 8:
                case Canvas.KEY_NUM5:
                case Canvas.KEY_POUND:
                {
                    // State 3 goes back through GameState; the others go back through Progress
                    // under the draw lock so a frame never paints mid-change.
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
                        try
                        {
                            // A nonzero offset picks the other request string and returns without
                            // trying the first.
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
            // Release clears only that key's flag, so update stops repeating it.
            switch (keyCode)
            {
                case 0:
                case Canvas.KEY_NUM4:
                {
                    upHeld = false;
                }
                break;

                case 1:
                case Canvas.KEY_NUM6:
                {
                    downHeld = false;
                }
                break;

                case 2:
                case Canvas.KEY_NUM2:
                {
                    leftHeld = false;
                }
                break;

                case 3:
                case Canvas.KEY_NUM8:
                {
                    selectHeld = false;
                }
                break;
            }
        }
    }

    public final void tick()
    {
        // Held keys repeat one step each time the previous scroll has finished, so motion never
        // queues up.
        if(menu.isScrollSettled())
        {
            if(upHeld)
            {
                menu.pageUp();
            }
            else
            if(downHeld)
            {
                menu.pageDown();
            }
            else
            if(leftHeld)
            {
                menu.scrollUp();
            }
            else
            if(selectHeld)
            {
                menu.scrollDown();
            }
        }
        Renderer.repaintCanvas();
    }

    /**
     * Until ready, only the scrolling box is drawn without the background.
     */
    public final void paint(final Graphics graphics)
    {
        synchronized (lock)
        {
            if (MainScreen.ready)
            {
                if (Progress.buffer != null)
                {
                    graphics.drawImage(Progress.buffer,
                        (GameScreen.getWidth() - Progress.buffer.getWidth()) / 2,
                        (GameScreen.getHeight() - Progress.buffer.getHeight()) / 2,
                        0);
                }
                menu.paint(graphics, (GameScreen.getWidth() - menu.getWidth()) / 2, (GameScreen.getHeight() - menu.getHeight()) / 2);
            }
            else
            {
                menu.paintScrolling(graphics, (GameScreen.getWidth() - menu.getWidth()) / 2, (GameScreen.getHeight() - menu.getHeight()) / 2);
            }
        }
    }

    /**
     * Clears held keys so a key held on the previous screen does not keep scrolling; setScreen
     * triggers init.
     */
    public static void setState(final int state)
    {
        MainScreen.state = state;
        upHeld = false;
        downHeld = false;
        leftHeld = false;
        selectHeld = false;
        Renderer.addScreen(instance);
    }
}
