import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the packaged game from its JAD in MicroEmulator's Headless mode, in this JVM, with file
 * record stores under user.home. The game's classes live in the emulator's class loader, so their
 * state is reached by name.
 */
final class Emulator {
    /**
     * Raw key codes for DisplayAccess; they are negative so they never clash with the character
     * codes that keys() sends, such as 53 for '5'.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    private Emulator() {
    }

    /** A first start, with no record stores yet; options such as --resizableDevice 128 160. */
    static void startNew(String... options) throws Exception {
        // Removes the file record stores under user.home, so the game starts as if freshly
        // installed.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        start(options);
    }

    /** Starts the game as a phone does, keeping the record stores, and waits for the main menu. */
    static void start(String... options) throws Exception {
        // Caller options go ahead of the fixed arguments, and the JAD path stays last.
        String[] args = Arrays.copyOf(options, options.length + 4);
        System.arraycopy(new String[] {"--quiet", "--rms", "file", "target/game.jad"}, 0, args, options.length, 4);
        Headless.main(args);
        waitFor(() -> shows("Progress"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain or missing file, and that ends the recursion.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        // Children go first because File.delete fails on a directory that is not empty.
        file.delete();
    }

    static Class<?> gameClass(String name) throws Exception {
        // Classes must come from the MIDlet's loader. A class of the same name from another loader
        // is a different class with its own static fields.
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
    }

    static Object get(String type, String field) throws Exception {
        Field f = gameClass(type).getDeclaredField(field);
        f.setAccessible(true);
        // Static fields only; a null object for an instance field throws NullPointerException.
        return f.get(null);
    }

    static void set(String type, String field, Object value) throws Exception {
        Field f = gameClass(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object call(String type, String method, Object... args) throws Exception {
        // Takes the first declared method with a matching name and argument count, so overloads of
        // equal arity are not told apart.
        for (Method m : gameClass(type).getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(type + "." + method);
    }

    /** A field of one of the game's objects, declared in its class or above. */
    static Object field(Object object, String name) throws Exception {
        // Walks up until Object, whose superclass is null, and rethrows there if no class declares
        // the field.
        for (Class<?> type = object.getClass();; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    static int number(String type, String field) throws Exception {
        // Byte, short and int fields all come back as int.
        return ((Number) get(type, field)).intValue();
    }

    static Object screen() throws Exception {
        return call("Renderer", "getCurrentScreen");
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /**
     * Presses and releases each key in turn, each after the display has handed on the one before
     * and slower than the canvas's 100 ms filter of presses.
     */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            display().keyPressed(key);
            handedOn();
            display().keyReleased(key);
            handedOn();
        }
    }

    private static void handedOn() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the latch opening means the key
        // was dispatched. The 10 s wait result is ignored.
        display().getDisplay().callSerially(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        // 120 ms is longer than the canvas's 100 ms filter, so the next press is not dropped.
        Thread.sleep(120);
    }

    /** Selects the menu's first row with key 1, moves down to the item with that text and picks it. */
    static void pick(int text) throws Exception {
        int[] items = (int[]) get("Progress", "items");
        keys("1");
        // Items are ids, not rows. An id missing from the menu runs past the array and throws.
        for (int row = 0; items[row] != text; row++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Types digits, '*' and '#'. */
    static void keys(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            // The char widens to its code, so '#' is sent as 35.
            press(keys.charAt(i));
        }
    }

    /** Fills the text fields of the current form and gives it the command with that label. */
    static void fill(String command, String... texts) throws Exception {
        waitFor(() -> current() instanceof Form);
        Form form = (Form) current();
        // field counts text fields only. Fewer texts than fields throws, and extra texts are
        // ignored.
        for (int i = 0, field = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(texts[field++]);
            }
        }
        give(form, command);
    }

    static void give(Displayable displayable, String label) throws Exception {
        // MIDP has no public accessor for a displayable's commands, so this goes through
        // reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Iterable<?>) commands.invoke(displayable)) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, displayable);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Waits for an alert, returns its text and dismisses it. */
    static String alert() throws Exception {
        waitFor(() -> current() instanceof Alert);
        Alert alert = (Alert) current();
        // The alert keeps its text after dismissal, so it is read afterwards.
        display().commandAction(Alert.DISMISS_COMMAND, alert);
        return alert.getString();
    }

    /** Waits until the condition holds; a condition that throws counts as false until then. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // One 40 s deadline for every wait.
        long end = System.currentTimeMillis() + 40000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                Displayable shown = current();
                // The failure names the renderer's screen and any alert text, to show where the
                // game got stuck.
                throw new AssertionError("timed out, showing " + screen() + " under " + shown
                        + (shown instanceof Alert ? ": " + ((Alert) shown).getString() : ""));
            }
            Thread.sleep(50);
        }
    }

    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            // Only Exception is caught; an AssertionError inside the condition still ends the
            // wait.
            return false;
        }
    }

    /** Whether the Renderer's current screen is the one instance of that screen class. */
    static boolean shows(String screenClass) throws Exception {
        // Progress holds its one instance in "screen", the other screens in "instance"; they are
        // compared by identity.
        return screen() == get(screenClass, screenClass.equals("Progress") ? "screen" : "instance");
    }
}
