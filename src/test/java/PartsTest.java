/*
 * Tests the game's chunk encoding and text wrapping straight in the test JVM, with no emulator
 * started. Int, string and byte chunks are written to one stream and read back in order, and a
 * font built from a synthetic record is used to check where lines break.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import org.junit.Test;

/** Parts that need no emulator: the server chunks and the text wrapping. */
public class PartsTest {
    @Test
    public void aChunkIsReadBackAsItWasWritten() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The string chunk comes back with length 7 although 6 was passed, since the ü takes two
        // bytes once encoded.
        out.write(new Chunk(4, 4, 4, -28).toBytes());
        out.write(new Chunk(300, 6, 6, "Zürich").toBytes());
        out.write(new Chunk(32, 7, 3, new byte[] {1, -2, 3}).toBytes());
        InputStream in = new ByteArrayInputStream(out.toByteArray());
        Chunk chunk = ChunkReader.readChunk(in);
        assertEquals(4, chunk.id);
        assertEquals(4, chunk.type);
        assertEquals(-28, chunk.value);
        chunk = ChunkReader.readChunk(in);
        assertEquals(300, chunk.id);
        assertEquals(7, chunk.length);
        assertEquals("Zürich", chunk.value);
        chunk = ChunkReader.readChunk(in);
        assertEquals(32, chunk.id);
        assertArrayEquals(new byte[] {1, -2, 3}, (byte[]) chunk.value);
        assertNull(ChunkReader.readChunk(in));
    }

    @Test
    public void textWrapsAtBarsAndAtTheWidth() throws Exception {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(record);
        out.writeInt(0);
        out.writeShort(32);
        out.writeShort(127);
        out.writeShort(8);
        out.writeShort(6);
        // Every character from 32 to 127 gets the same entry; the wraps below show each as 6
        // pixels wide, so 48 pixels hold 8 characters.
        for (int i = 32; i <= 127; i++) {
            out.write(new byte[] {0, 0, 6});
        }
        TextMetrics font = new TextMetrics();
        font.add(new BitmapFont(null, new DataInputStream(new ByteArrayInputStream(record.toByteArray()))));
        // A bar forces a break, two bars give an empty line, and a trailing bar adds none; a word
        // longer than the width is cut after 8 characters, and its rest joins the next word.
        assertArrayEquals(new String[] {"a", "", "b"}, TextWrapper.wrap("a||b", font, 48));
        assertArrayEquals(new String[] {"a"}, TextWrapper.wrap("a|", font, 48));
        assertArrayEquals(new String[] {"one two", "three"}, TextWrapper.wrap("one two three", font, 48));
        assertArrayEquals(new String[] {"abcdefgh", "ijk x"}, TextWrapper.wrap("abcdefghijk x", font, 48));
    }
}
