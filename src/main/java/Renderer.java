import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
* Timer based game engine.
*/
public final class Renderer {
    public static Image[] images = new Image[2];
    public static Graphics[] graphics = new Graphics[2];
    public static Canvas canvas = null;

    /** screen width */
    private static int screenWidth;
    /** screen height */
    private static int screenHeight;
    /** left soft key code */
    private static int leftSoftKey;
    /** right soft key code */
    private static int rightSoftKey;
    /** currently active screen */
    private static GameScreen currentScreen = null;
    /** update thread */
    private static Thread updateThread = null;
    /** flag indicating that the engine is running (between the
        beginning and killing of the update thread */
    public static boolean running = false;
    /** render thread */
    private static Thread renderThread = null;
    /** Time in ms for each loop. */
    private static int frameDelay = 150;
    /** flag allowing the render thread to repaint periodically */
    private static boolean renderRequested = false;
    /** the queued key codes */
    private static int[] keyCodes = new int[20];
    /** the queued key states (pressed/released) */
    private static boolean[] keyStates = new boolean[20];
    /** counter for the queued keys */
    private static int keyCount = 0;
    /** queued screens, the next one is first */
    private static GameScreen[] screens = new GameScreen[20];
    /** counter for screens */
    private static int screenCount = 0;
    /** spinning wheel sprite shown while working */
    private static Sprite spinnerSprite = null;
    /** flag indicating that the engine is active (spinning wheel shown) */
    public static boolean active = false;
    /** lock for accessing the screens array */
    public static Object screenLock = new Object();
    /** lock for the keycodes array */
    public static Object keyLock = new Object();
    /** flag indicating that the display should be painted */
    private static boolean repaintNeeded = false;
    /** saved enabled status of the active screen */
    private static boolean savedEnabled = false;
    private static Display display;

    /**
     * running is cleared first so each loop exits once its wait is woken. Both threads are then
     * joined. renderThread is assumed to exist whenever updateThread does, since init creates them
     * together.
     */
    public static void stop() {
        if (updateThread != null) {
            running=false;
            synchronized (updateThread) {
                updateThread.notify();
            }
            try {
                updateThread.join();
            } catch (InterruptedException e) {
            }
            synchronized (renderThread) {
                renderThread.notify();
            }
            try {
                renderThread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * The spinner, canvas and threads are created only on the first call. Later calls only replace
     * the display, the dimensions and the soft key codes. ImageBank.spinnerImage must already be
     * loaded.
     */
    public static void init(Display display, int screenWidth, int screenHeight, int leftSoftKey, int rightSoftKey) {
        Renderer.display = display;
        Renderer.screenWidth = screenWidth;
        Renderer.screenHeight = screenHeight;
        Renderer.leftSoftKey = leftSoftKey;
        Renderer.rightSoftKey = rightSoftKey;
        if (spinnerSprite == null) {
            // The spinner image holds three equal frames side by side, so a 48-pixel-wide image
            // gives 16-pixel frames.
            spinnerSprite = new Sprite(ImageBank.spinnerImage, ImageBank.spinnerImage.getWidth() / 3, ImageBank.spinnerImage.getHeight());
            // Ping-pong order, so the wheel swings back instead of jumping from frame 2 to frame
            // 0.
            int[] seq = {0, 1, 2, 1};
            spinnerSprite.setFrameSequence(seq);
            spinnerSprite.setPosition(screenWidth - spinnerSprite.getWidth() - 4, 4);
        }

        if (canvas == null) {
            canvas = new Canvas() {
                private long lastKeyTime;

                public final void hideNotify() {
                }

                // A screen shown again after another Displayable is invalidated so it redraws
                // fully.
                public final void showNotify() {
                    if (Renderer.getCurrentScreen() != null) {
                        Renderer.getCurrentScreen().invalidate();
                    }
                }

                // Soft keys map to 7 and 8, and digits, star and pound pass through unchanged. UP,
                // DOWN, LEFT, RIGHT and FIRE map to 2, 3, 0, 1 and 4. Any other key is returned
                // raw.
                private int translateKey(int keyCode) {
                    // left soft key pressed?
                    if (keyCode == Renderer.getLeftSoftKey()) {
                        return 7;
                    }
                    // right soft key pressed?
                    if (keyCode == Renderer.getRightSoftKey()) {
                        return 8;
                    }
                    // numeric keys are returned unchanged
                    if (((keyCode >= KEY_NUM0) && (keyCode <= KEY_NUM9))
                            || (keyCode == KEY_STAR) || (keyCode == KEY_POUND)) {
                        return keyCode;
                    }
                    // translate game keys
                    int action = 0;
                    try {
                        // getGameAction throws for an invalid key code. action then stays 0, which
                        // matches no case.
                        action = Renderer.canvas.getGameAction(keyCode);
                    } catch (IllegalArgumentException e) {
                    }
                    switch (action) {
                        case UP:
                            keyCode = 2;
                            break;
                        case DOWN:
                            keyCode = 3;
                            break;
                        case LEFT:
                            keyCode = 0;
                            break;
                        case RIGHT:
                            keyCode = 1;
                            break;
                        case FIRE:
                            keyCode = 4;
                            break;
                    }
                    return keyCode;
                }

                // Runs on the event thread while the update thread drains the queue, so both use
                // keyLock. When full, the arrays grow by 5 entries.
                private void queueKey(int keyCode, boolean state) {
                    synchronized (Renderer.keyLock) {
                        keyCode = translateKey(keyCode);
                        // do we have enough space?
                        if (Renderer.getKeyCount() >= Renderer.getKeyCodes().length) {
                            // expand the array
                            int[] temp1 = new int[Renderer.getKeyCount() + 5];
                            boolean[] temp2 = new boolean[Renderer.getKeyCount() + 5];
                            System.arraycopy(Renderer.getKeyCodes(), 0, temp1, 0, Renderer.getKeyCount());
                            System.arraycopy(Renderer.getKeyStates(), 0, temp2, 0, Renderer.getKeyCount());
                            Renderer.setKeyCodes(temp1);
                            Renderer.setKeyStates(temp2);
                        }
                        // queue the keypress in the vector
                        Renderer.getKeyCodes()[Renderer.getKeyCount()] = keyCode;
                        Renderer.getKeyStates()[Renderer.getKeyCount()] = state;
                        // increase the key count
                        Renderer.incrementKeyCount();
                    }
                }

                public final void keyPressed(int keyCode) {
                    long time = System.currentTimeMillis();
                    // A press within 100 ms of the last accepted press is dropped. Releases are
                    // never filtered, so a release can be queued without its press.
                    if (time - lastKeyTime < 100) {
                        return;
                    }
                    lastKeyTime = time;
                    queueKey(keyCode, true);
                }

                public final void keyReleased(int keyCode) {
                    queueKey(keyCode, false);
                }

                public final void paint(Graphics g) {
                    // Only repaints requested through repaintCanvas draw anything.
                    // System-initiated paints return without drawing.
                    if (!Renderer.isRepaintNeeded()) {
                        return;
                    }
                    // is a screen active?
                    if ((Renderer.getCurrentScreen() != null) && (Renderer.getCurrentScreen().enabled)) {
                        g.setClip(0, 0, Renderer.getWidth(), Renderer.getHeight());
                        synchronized (Renderer.screenLock) {
                            // paint the active screen
                            Renderer.getCurrentScreen().paint(g);
                        }
                        // The clip is reset again because the screen's paint may have narrowed it.
                        g.setClip(0, 0, Renderer.getWidth(), Renderer.getHeight());
                        // draw the icon frame in the lower left corner?
                        if (Renderer.getCurrentScreen().leftIcon >= 0) {
                            // The icon strip has five frames, so the frame width is the image
                            // width / 5. On a 240x320 screen the icon sits 12 px from the left and
                            // 6 px above the bottom.
                            Sprite2.drawFrame(Renderer.getWidth() / 20,
                                Renderer.getHeight() - ImageBank.softKeyImage.getHeight() - Renderer.getHeight() / 50,
                                Renderer.getCurrentScreen().leftIcon,
                                ImageBank.softKeyImage.getWidth() / 5,
                                ImageBank.softKeyImage.getHeight(),
                                ImageBank.softKeyImage, g, true);
                        }
                        // draw the icon frame in the lower right corner?
                        if (Renderer.getCurrentScreen().rightIcon >= 0) {
                            Sprite2.drawFrame(
                                Renderer.getWidth() - Renderer.getWidth() / 20 - ImageBank.softKeyImage.getWidth() / 5,
                                Renderer.getHeight() - ImageBank.softKeyImage.getHeight() - Renderer.getHeight() / 50,
                                Renderer.getCurrentScreen().rightIcon,
                                ImageBank.softKeyImage.getWidth() / 5,
                                ImageBank.softKeyImage.getHeight(),
                                ImageBank.softKeyImage, g, true);
                        }
                    }
                    // is the engine active?
                    if (Renderer.active) {
                        // show the spinning wheel in the upper right corner
                        g.setClip(0, 0, Renderer.getWidth(), Renderer.getHeight());
                        Renderer.getSpinnerSprite().paint(g);
                        Renderer.getSpinnerSprite().nextFrame();
                    }
                    // Cleared after drawing so the next system-initiated paint is skipped.
                    Renderer.setRepaintNeeded(false);
                    g.drawLine(-1, -1, -1, -1); // off-screen dummy draw call
                }
            };
            canvas.setFullScreenMode(true);
        }

        if (updateThread == null) {
            // create the update thread and run it
            updateThread = new Thread() {
                public final void run() {
                    int time = 0;
                    while (running) {
                        // wait until the update interval of the current screen has elapsed
                        if (Renderer.getCurrentScreen() != null && time < Renderer.getCurrentScreen().updateInterval) {
                            synchronized (this) {
                                try {
                                    wait(Renderer.getCurrentScreen().updateInterval - time);
                                }
                                catch (InterruptedException e) {
                                }
                            }
                        }
                        else
                            Thread.yield(); // give other threads a chance to run before we continue
                        // Truncating the millisecond clock to int still gives a correct
                        // difference, because the subtraction wraps the same way as long as one
                        // iteration is shorter than about 24 days.
                        time = (int)System.currentTimeMillis();
                        // pass the queued key presses/releases to the screen
                        if (Renderer.getCurrentScreen() != null) {
                            // The whole queue is handed over and cleared under keyLock, so no key
                            // is appended between the copy and the reset.
                            synchronized (Renderer.keyLock) {
                                // enqueue the key presses/releases into the current screen
                                for (int i = 0; i < Renderer.getKeyCount(); i++) {
                                    Renderer.getCurrentScreen().queueKey(Renderer.getKeyCodes()[i],
                                        Renderer.getKeyStates()[i]);
                                }
                                // reset the key count
                                Renderer.setKeyCount(0);
                            }
                            // call the screens thread timer handler in order to
                            // process them in the current screen context
                            try {
                                // A failing tick does not stop the loop. It shows an alert,
                                // re-enables the screen and aborts the progress.
                                Renderer.getCurrentScreen().tick();
                            } catch (Exception e) {
                                System.out.println("Screen " + Renderer.getCurrentScreen() + " timerHandler(): " + e.toString());
                                e.printStackTrace();
                                Alert alert = new Alert("Application error!", e.toString(), null, AlertType.ERROR);
                                alert.setTimeout(Alert.FOREVER);
                                GameMIDlet.midletDisplay.setCurrent(alert);
                                // re-enable the current screen
                                Renderer.getCurrentScreen().enabled = true;
                                Progress.abort();
                            }
                        }
                        // any screens available?
                        if (Renderer.getScreenCount() > 0) {
                            // Screens are taken first in, first out, one per iteration. A queued
                            // null clears the current screen.
                            synchronized (Renderer.screenLock) {
                                // take the next queued screen and make it the current one
                                Renderer.setCurrentScreen(Renderer.getScreens()[0]);
                                if (Renderer.getCurrentScreen() != null) {
                                    Renderer.getCurrentScreen().update();
                                }
                                // The count is decreased before shifting, so screens[i+1] reaches
                                // at most the old last index.
                                Renderer.popScreen();
                                // shift the rest
                                for (int i = 0; i < Renderer.getScreenCount(); i++) {
                                    Renderer.getScreens()[i] = Renderer.getScreens()[i+1];
                                }
                            }
                            Renderer.repaintCanvas();
                        }
                        time = (int)System.currentTimeMillis() - time;
                    }
                }
            };
            // create the draw thread and run it
            renderThread = new Thread() {
                // Sleeps until resume sets renderRequested and notifies. It then repaints every
                // frameDelay ms, 150 by default, minus the time the last repaint took.
                public final void run() {
                    int time = 0;
                    while (running) {
                        // wait until periodic repainting is enabled; the flags are read under the lock
                        // that resume and stop notify, so no notify comes between check and wait
                        synchronized (this) {
                            if (running && !Renderer.isRenderRequested()) {
                                try {
                                    wait();
                                }
                                catch (InterruptedException e) {
                                }
                            }
                        }
                        // wait until the frame delay has elapsed
                        if (time < Renderer.getFrameDelay()) {
                            synchronized (this) {
                                try {
                                    wait(Renderer.getFrameDelay()-time);
                                }
                                catch (InterruptedException e) {
                                }
                            }
                        }
                        else
                            Thread.yield(); // give other threads a chance to run before we continue
                        time = (int)System.currentTimeMillis();
                        // paint the active screen
                        Renderer.repaintCanvas();
                        time = (int)System.currentTimeMillis() - time;
                    }
                }
            };
            // Must be set before start, or both loops would end at once.
            running = true;
            updateThread.start();
            renderThread.start();
        }
    }

    public static void showCanvas() {
        // is the canvas available?
        if (canvas != null) {
            display.setCurrent(canvas);
            repaintCanvas();
        } else {
            // init must have run first.
            throw new RuntimeException("UiManager not initialized!");
        }
    }

    /**
     * Grows the queue by 5 when full.
     */
    public static void addScreen(GameScreen screen) {
        // The update thread takes and shifts the queue under screenLock, so screens are added
        // under it too.
        synchronized (screenLock) {
            // do we have place for the new screen?
            if (screenCount >= screens.length) {
                // no, we have to expand the array
                GameScreen[] temp = new GameScreen[screenCount+5];
                System.arraycopy(screens, 0, temp, 0, screenCount);
                screens = temp;
            }
            // add the screen
            screens[screenCount] = screen;
            screenCount++;
        }
    }

    /**
     * This method can be called by any thread which needs to
     * repaint the canvas.
     */
    public static void repaintCanvas() {
        // is the canvas available?
        if (canvas != null) {
            repaintNeeded = true;
            canvas.repaint();
            // paint the pending repaint immediately
            canvas.serviceRepaints();
        }
    }

    /**
     * Determine display width.
     */
    public static int getDisplayWidth() {
        // return the width
        return screenWidth;
    }

    /**
     * Determine display height.
     */
    public static int getDisplayHeight() {
        // return the height
        return screenHeight;
    }

    /**
     * Activates the engine: disables the active screen and starts periodic repainting.
     */
    public static void resume() {
        // set the engine status to active mode
        active = true;
        // save the enabled flag of the active screen and disable it
        if (currentScreen != null) {
            savedEnabled = currentScreen.enabled;
            currentScreen.enabled = false;
        }
        repaintCanvas();
        renderRequested = true;
        // Requires init to have created the render thread.
        synchronized (renderThread) {
            renderThread.notifyAll();
        }
    }

    /**
     * Deactivates the engine and restores the active screen.
     */
    public static void pause() {
        // set the engine status to inactive mode
        active = false;
        // prevent the render thread from repainting the display
        renderRequested = false;
        // restore the enabled flag of the active screen
        if (currentScreen != null) {
            currentScreen.enabled = savedEnabled;
        }
    }

    /**
     * Resets the queued key count. This is useful if a thread which
     * normally does not read the key strokes does not want to abort
     * keeping the oldest keys. It should reset them as they are no
     * longer important.
     */
    public static void resetKeyCount() {
        synchronized (keyLock) {
            keyCount = 0;
        }
    }

    public static GameScreen getCurrentScreen() {
        return Renderer.currentScreen;
    }

    public static int getLeftSoftKey() {
        return Renderer.leftSoftKey;
    }

    public static int getRightSoftKey() {
        return Renderer.rightSoftKey;
    }

    public static int getKeyCount() {
        return Renderer.keyCount;
    }

    public static int[] getKeyCodes() {
        return Renderer.keyCodes;
    }

    public static boolean[] getKeyStates() {
        return Renderer.keyStates;
    }

    public static int[] setKeyCodes(int[] value) {
        Renderer.keyCodes = value;
        return value;
    }

    public static boolean[] setKeyStates(boolean[] value) {
        Renderer.keyStates = value;
        return value;
    }

    /**
     * Returns the count before the increment.
     */
    public static int incrementKeyCount() {
        return Renderer.keyCount++;
    }

    public static boolean isRepaintNeeded() {
        return Renderer.repaintNeeded;
    }

    public static int getWidth() {
        return Renderer.screenWidth;
    }

    public static int getHeight() {
        return Renderer.screenHeight;
    }

    public static Sprite getSpinnerSprite() {
        return Renderer.spinnerSprite;
    }

    public static boolean setRepaintNeeded(boolean value) {
        Renderer.repaintNeeded = value;
        return value;
    }

    public static int setKeyCount(int value) {
        Renderer.keyCount = value;
        return value;
    }

    public static GameScreen setCurrentScreen(GameScreen value) {
        Renderer.currentScreen = value;
        return value;
    }

    public static GameScreen[] getScreens() {
        return Renderer.screens;
    }

    /**
     * Returns the count before the decrement.
     */
    public static int popScreen() {
        return Renderer.screenCount--;
    }

    public static boolean isRenderRequested() {
        return Renderer.renderRequested;
    }

    public static int getFrameDelay() {
        return Renderer.frameDelay;
    }

    public static int getScreenCount() {
        return Renderer.screenCount;
    }
}
