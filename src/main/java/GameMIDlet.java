/*
 * Starts the MIDlet once. It reads the settings record, picks the language, measures the screen,
 * builds Renderer's off-screen images, loads fonts, skins, tables, music and scores, and then
 * shows the main menu. Settings pass through one record that saveSettings writes and startApp
 * reads back in the same field order, so the two methods must change together. readRecord and
 * writeRecord keep each store to a single record with id 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The start: loads the resources in the order their readers need, then opens the main menu.
 * Settings (server URL, stored login, language, music level) are one record of one store.
 */
public final class GameMIDlet extends MIDlet {
    /**
     * Set only by the first startApp call, so a non-null value also means loading has finished.
     */
    public static GameMIDlet midlet;
    public static Display midletDisplay;
    public static String version;

    protected void startApp() {
        // startApp comes again after pauseApp; everything is loaded by then.
        if (midlet != null) {
            return;
        }
        midlet = this;
        midletDisplay = Display.getDisplay(this);
        version = getAppProperty("MIDlet-Version");
        Strings.load();
        // The device locale is the default language, and a stored language replaces it below.
        String language = System.getProperty("microedition.locale");
        DataInputStream settings = readRecord("settings");
        if (settings != null) {
            try {
                // Fields are read in the order saveSettings writes them; if the record ends early,
                // the fields already read keep their new values and the rest keep their defaults.
                GameClient.serverUrl = settings.readUTF();
                Navigator.storedUserName = settings.readUTF();
                Navigator.storedPassword = settings.readUTF();
                language = settings.readUTF();
                Navigator.musicLevel = settings.readInt();
            } catch (IOException e) {
            }
        }
        // Only the first two letters are used, so "en-US" selects "en".
        if (language != null && language.length() >= 2) {
            Strings.selectLanguage(language.substring(0, 2));
        }
        ImageBank.loadFirstImages();
        // The screen size is the size of a full-screen canvas.
        Canvas screen = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        screen.setFullScreenMode(true);
        int width = screen.getWidth();
        int height = screen.getHeight();
        Renderer.init(midletDisplay, width, height, -6, -7);
        // One screen-sized off-screen image for each Renderer slot, each with its own Graphics.
        for (int i = 0; i < Renderer.images.length; i++) {
            Renderer.images[i] = Image.createImage(width, height);
            Renderer.graphics[i] = Renderer.images[i].getGraphics();
        }
        Renderer.showCanvas();
        ImageBank.loadSecondImages();
        Fonts.loadFonts(resource("/fonts.dat"));
        MessageBox.readSkin(resource("/msg_skin.dat"));
        Hud.loadSinCosTable(resource("/sincos.dat"));
        MusicPlayer.load();
        Scores.loadRecords();
        Navigator.showMainMenu();
        // Level 0 means music off, so nothing is started.
        if (Navigator.musicLevel > 0) {
            MusicPlayer.play(Navigator.musicLevel);
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        Renderer.stop();
        MusicPlayer.stop();
    }

    /**
     * Replaces the single settings record; an error while storing is swallowed in writeRecord and
     * never reaches the caller.
     */
    public static void saveSettings() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(record);
        try {
            out.writeUTF(GameClient.serverUrl);
            out.writeUTF(Navigator.storedUserName);
            out.writeUTF(Navigator.storedPassword);
            out.writeUTF(Strings.currentLanguage());
            out.writeInt(Navigator.musicLevel);
        } catch (IOException e) {
        }
        writeRecord("settings", record.toByteArray());
    }

    static DataInputStream resource(String name) {
        return new DataInputStream(midlet.getClass().getResourceAsStream(name));
    }

    /**
     * The one record of a store, or null while there is none.
     */
    static DataInputStream readRecord(String storeName) {
        try {
            // Opening with create set to true makes an empty store on first use, and an empty
            // store gives null.
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            try {
                if (store.getNumRecords() > 0) {
                    // Record id 1 is the first record added, the one writeRecord keeps replacing;
                    // its bytes are fetched into an array before the finally closes the store, so
                    // the stream is still readable afterwards.
                    return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
        return null;
    }

    static void writeRecord(String storeName, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            // Replaces record 1 when there is one, otherwise adds it, so repeated saves keep one
            // record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
