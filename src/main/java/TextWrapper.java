/*
 * Measures with a TextMetrics. wrap splits the text at each '|' and hands each segment to
 * wrapLine, which appends one or more lines to a shared Vector that becomes the result.
 */
import java.util.Vector;

/**
 * Breaks a text into lines that fit a width: '|' ends a line, words wrap at the width, and a word
 * wider than the width is broken where it reaches it.
 */
public final class TextWrapper {

    private TextWrapper() {
    }

    public static String[] wrap(String text, TextMetrics font, int width) {
        Vector lines = new Vector();
        int start = 0;
        // The do-while means an empty text still gives one empty line. A trailing '|' adds no
        // line: for "a|", start becomes 2, the text's length, and the loop ends, while "a||b"
        // gives "a", "", "b".
        do {
            int end = text.indexOf('|', start);
            if (end < 0) {
                end = text.length();
            }
            wrapLine(text.substring(start, end), font, width, lines);
            start = end + 1;
        } while (start < text.length());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static void wrapLine(String text, TextMetrics font, int width, Vector lines) {
        String line = "";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (font.getWidth(joined) <= width) {
                line = joined;
                start = end + 1;
            } else if (line.length() > 0) {
                lines.addElement(line);
                line = "";
            } else {
                // The word is too wide even alone, so at least one char is taken and the loop
                // always advances, even when a single char exceeds the width. If "abcd" fits but
                // "abcde" does not, "abcdef" gives the line "abcd".
                int fits = 1;
                while (fits < word.length() && font.getWidth(word.substring(0, fits + 1)) <= width) {
                    fits++;
                }
                lines.addElement(word.substring(0, fits));
                // start moves into the word, so the next indexOf finds the same space and the
                // rest, "ef" in that example, is handled as a word of its own.
                start += fits;
            }
        }
        // The last line is always added, even when empty, so every segment gives at least one
        // line.
        lines.addElement(line);
    }
}
