/*
 * A modal prompt for a level URL. promptLevelUrl shows the single form and blocks the calling
 * thread on lock until commandAction stores result and notifies. OK with non-empty text returns
 * that text, and Cancel returns null. The static fields are set by the private constructor when
 * the instance is created at class load. Because commandAction runs on the thread that delivers
 * commands, promptLevelUrl must be called from some other thread, or the wait can never end.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class LevelDownloadForm extends Form implements CommandListener {

    private static LevelDownloadForm instance = new LevelDownloadForm();
    private static TextField urlField;
    private static Command okCommand;
    private static Command cancelCommand;
    public static Object lock = new Object();
    /**
     * Shared between the two threads: written by commandAction before it notifies, and read by
     * promptLevelUrl after it wakes.
     */
    public static String result;

    private LevelDownloadForm() {
        super("Download level");
        urlField = new TextField("Level URL", "", 256, TextField.URL);
        okCommand = new Command(Strings.strings[27], Command.OK, 1);
        cancelCommand = new Command(Strings.strings[28], Command.BACK, 2);
        append(urlField);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public static String promptLevelUrl() {
        synchronized (lock) {
            // The form is shown while holding the lock. This means commandAction cannot notify
            // until wait has released the lock, so a notification cannot be missed.
            GameMIDlet.midletDisplay.setCurrent(instance);
            try {
                // An interrupt also ends the wait; the method then returns whatever result
                // currently holds.
                lock.wait();
            } catch (InterruptedException ignored) {
            }
        }
        // The game canvas is restored on both the OK and the Cancel path.
        Renderer.showCanvas();
        return result;
    }

    @Override
    public void commandAction(Command command, Displayable source) {
        if (command == okCommand) {
            // OK with an empty field does nothing, so the form stays up and the caller keeps
            // waiting.
            if (urlField.getString().length() > 0) {
                result = urlField.getString();
                synchronized (lock) {
                    lock.notify();
                }
            }
        } else if (command == cancelCommand) {
            result = null;
            synchronized (lock) {
                lock.notify();
            }
        }
    }
}
