import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The login form class.
 * The caller class should wait until user has confirmed. For this he has to
 * call the static showAndWait() method. The user name and password is then
 * accessible via the Navigator class.
 */
public final class LoginForm extends Form implements CommandListener {
    /** user name field */
    private static TextField nameField;
    /** password field */
    private static TextField passwordField;

    /** OK command */
    private Command okCommand;
    /** cancel command */
    private Command cancelCommand;

    /** singleton instance of this class */
    private static LoginForm instance = new LoginForm();
    /** flag indicating that the OK command was pressed */
    public static boolean confirmed = false;

    /**
     * Monitor shared by showAndWait, which waits on it, and commandAction, which notifies it on OK
     * or cancel.
     */
    public static Object lock = new Object();

    /**
     * Create the login form.
     */
    private LoginForm() {
        // Runs when the class loads, because the singleton is created in a static initializer, so
        // Strings.strings must be filled before LoginForm is first touched.
        super(Strings.strings[29]);
        buildFields();
        okCommand = new Command(Strings.strings[27], Command.OK, 1);
        cancelCommand = new Command(Strings.strings[28], Command.BACK, 2);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    /**
    * Show this form and wait for user confirmation before returning.
    */
    public static boolean showAndWait() {
        // Blocks the calling thread until OK or cancel is handled. It must not run on the thread
        // that delivers commandAction, or nothing can ever notify it.
        synchronized (lock) {
            GameMIDlet.midletDisplay.setCurrent(instance);
            try {
                // wait releases the lock while blocked. An interrupt returns early with whatever
                // confirmed currently holds.
                lock.wait();
            } catch (InterruptedException e) {
            }
        }
        // The game canvas is restored on cancel as well as on OK.
        Renderer.showCanvas();
        return confirmed;
    }

    /**
    * Build the input fields of the form.
    */
    private void buildFields() {
        try {
            // The maximum sizes 8 and 10 match the length limits checked in commandAction.
            nameField = new TextField(Strings.strings[30], "", 8, TextField.URL);
            passwordField = new TextField(Strings.strings[31], "", 10, TextField.PASSWORD);
            append(Strings.strings[32]);
            append(nameField);
            append(passwordField);
        } catch (Exception e) {
        }
    }

    /**
    * Check if string contains only '-', 0..9, a..z or A..Z characters.
    */
    private static boolean isValidText(String text) {
        // an empty text is invalid
        if (text.length() == 0) {
            return false;
        }
        // check characters individually
        boolean valid = true;
        // A do-while is usable here because the empty text has already been rejected, so charAt(0)
        // exists. The loop stops at the first invalid character.
        int i = 0;
        do {
            if (text.charAt(i) != '-') {
                if ((text.charAt(i) < '0') || (text.charAt(i) > '9')) {
                    if ((text.charAt(i) < 'A') || (text.charAt(i) > 'Z')) {
                        if ((text.charAt(i) < 'a') || (text.charAt(i) > 'z')) {
                            valid = false;
                        }
                    }
                }
            }
            i++;
        } while ((i < text.length()) && valid);
        return valid;
    }

    /**
     * Capture commands.
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == okCommand) {
            // check for valid user name
            if ((!isValidText(nameField.getString())) || (nameField.getString().length() > 8)) {
                // Rejected input only shows an alert and returns without notifying, so showAndWait
                // keeps waiting.
                Alert alert = new Alert(Strings.strings[41], Strings.strings[42], null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                GameMIDlet.midletDisplay.setCurrent(alert);
                return;
            }
            // check for valid password
            if ((passwordField.getString().length() <= 0) || (passwordField.getString().length() > 10)) {
                Alert alert = new Alert(Strings.strings[43], Strings.strings[44], null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                GameMIDlet.midletDisplay.setCurrent(alert);
                return;
            }
            // The user name is stored in upper case; the password is stored as typed.
            Navigator.userName = nameField.getString().toUpperCase();
            Navigator.password = passwordField.getString();
            Navigator.login();
            Renderer.showCanvas();
            // confirmed must be set before notify so the woken caller returns the right value. A
            // notify with no thread waiting is lost.
            confirmed = true;
            synchronized (lock) {
                lock.notify();
            }
        } else if (c == cancelCommand) {
            // close screen
            confirmed = false;
            synchronized (lock) {
                lock.notify();
            }
        }
    }
}
