/*
 * Manages one looping MIDI Player built from a resource in the application jar. load creates and
 * prefetches it, or leaves player null if anything fails, so play and stop do nothing after a
 * failed load. play sets the volume from a level and starts playback; stop halts it and then
 * pauses briefly. soundEnabled is checked only by vibrate.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

    public static Player player;
    public static boolean soundEnabled = true;
    public static boolean playing = false;
    private static Object lock = new Object();

    public static void load() {
        try {
            player = Manager.createPlayer(GameMIDlet.midlet.getClass().getResourceAsStream("/music.mid"), "audio/midi");
            player.realize();
            player.prefetch();
            // A loop count of 99 repeats the track 99 times rather than forever.
            player.setLoopCount(99);
        } catch (Exception e) {
            player = null;
        }
        playing = false;
    }

    public static void play(int level) {
        if (playing) {
            stop();
        }
        if (player != null) {
            try {
                VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
                // Maps a level to the 0..100 volume scale: 0 gives 1, 1 gives 34, 2 gives 67, and
                // 3 gives 100. A missing volume control is ignored, and playback still starts.
                volumeControl.setLevel(level * 33 + 1);
            } catch (Exception ignored) {
            }
            try {
                player.start();
                // playing is set only if start succeeds.
                playing = true;
            } catch (Exception ignored) {
            }
        }
    }

    public static void stop() {
        if (player != null) {
            try {
                player.stop();
                synchronized (lock) {
                    // lock is private, and no code in this class notifies it, so this is a timed
                    // pause of up to 100 ms after stopping.
                    lock.wait(100L);
                }
                // If stop throws, playing keeps its previous value.
                playing = false;
            } catch (Exception ignored) {
            }
        }
    }

    public static void vibrate() {
        if (!soundEnabled)
            return;
        // Vibrates for 300 ms.
        GameMIDlet.midletDisplay.vibrate(300);
    }
}
