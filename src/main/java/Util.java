import java.io.IOException;

public final class Util {

    private Util() {
    }

    public static String fromBytes(byte[] bytes) throws IOException {
        return new String(bytes, "UTF-8");
    }

    /**
     * The time of day of a millisecond clock value as HH:MM:SS.
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        // No time zone is applied; 3,725,000 ms gives 01:02:05.
        return twoDigits(seconds / 3600 % 24) + ":" + twoDigits(seconds / 60 % 60) + ":" + twoDigits(seconds % 60);
    }

    private static String twoDigits(long value) {
        return (value < 10 ? "0" : "") + value;
    }
}
