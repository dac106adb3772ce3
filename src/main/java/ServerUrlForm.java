/*
 * A modal editor for GameClient.serverUrl, using the same pattern as the level prompt. show
 * refreshes the field from the current URL, displays the form, and blocks the calling thread on
 * lock until commandAction notifies it; it then restores the game canvas. OK stores the text, or a
 * built-in default if the field is empty, and saves the settings. Cancel leaves the URL unchanged.
 * show must run on a thread other than the one that delivers commands.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ServerUrlForm extends Form implements CommandListener {

    private static ServerUrlForm instance = new ServerUrlForm();
    private static TextField urlField;
    private static Command okCommand;
    private static Command cancelCommand;
    public static Object lock = new Object();

    private ServerUrlForm() {
        super("Change Server URL");
        // The field starts with the URL current at class load; show resets it on every call
        // anyway.
        urlField = new TextField("Game Server URL", GameClient.serverUrl, 256, TextField.URL);
        okCommand = new Command(Strings.strings[27], Command.OK, 1);
        cancelCommand = new Command(Strings.strings[28], Command.BACK, 2);
        append(urlField);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public static void show() {
        synchronized (lock) {
            // Resetting the field here means text left over from a cancelled edit is not shown
            // next time.
            urlField.setString(GameClient.serverUrl);
            GameMIDlet.midletDisplay.setCurrent(instance);
            try {
                lock.wait();
            } catch (InterruptedException ignored) {
            }
        }
        Renderer.showCanvas();
    }

    @Override
    public void commandAction(Command command, Displayable source) {
        if (command == okCommand) {
            // An empty field falls back to the built-in default address rather than storing an
            // empty URL.
            GameClient.serverUrl = urlField.getString().length() > 0
                    ? urlField.getString()
                    : "http://gameserver.example:80/GameServer";
            // Settings are saved before notify, so the new URL is already saved when the waiting
            // caller resumes.
            GameMIDlet.saveSettings();
            synchronized (lock) {
                lock.notify();
            }
        } else if (command == cancelCommand) {
            // Cancel only wakes the caller, leaving serverUrl as it was.
            synchronized (lock) {
                lock.notify();
            }
        }
    }
}
