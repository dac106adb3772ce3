/*
 * Decodes one typed chunk from a stream per call. A chunk is a 2-byte little-endian id, a 1-byte
 * type, a 4-byte little-endian length, and then that many value bytes, which are turned into a
 * boxed value chosen by the type code. The static remaining counter is decreased by every byte
 * consumed, so a caller can preset it to a byte count and watch it fall. End of stream while
 * reading the id sets remaining to 0 and returns null. Any other failure is logged and also
 * returns null.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ChunkReader {

    public static int remaining = 0;

    private ChunkReader() {
    }

    /**
     * Keeps reading until the buffer is full or read reports end of stream. It returns a negative
     * value on end of stream, even after a partial read, and otherwise returns the buffer length.
     */
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int bytesRead = 0;
        int totalRead = 0;
        do {
            bytesRead = in.read(buffer, totalRead, buffer.length - totalRead);
            totalRead += bytesRead;
        } while (bytesRead >= 0 && totalRead < buffer.length);
        return bytesRead < 0 ? bytesRead : buffer.length;
    }

    private static byte[] readValue(InputStream in, int length) throws IOException {
        // The working block is capped at 4096 bytes whatever the declared length, so a large
        // length is only held as bytes actually arrive.
        byte[] block = new byte[Math.min(length, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(block.length);
        int totalRead = 0;
        while (totalRead < length) {
            int bytesRead = in.read(block, 0, Math.min(block.length, length - totalRead));
            if (bytesRead < 0) {
                // A stream that ends before the declared length throws here rather than returning
                // a short value.
                throw new IOException("Unexpected end of stream in chunk value");
            }
            out.write(block, 0, bytesRead);
            totalRead += bytesRead;
        }
        return out.toByteArray();
    }

    public static Chunk readChunk(InputStream in) {
        Chunk chunk = new Chunk();
        // A null stream yields an empty Chunk rather than null.
        if (in != null) {
            try {
                byte[] idBytes = new byte[2];
                int bytesRead = readFully(in, idBytes);
                // remaining is decreased before the end-of-stream check and then forced to 0 on
                // that path.
                remaining -= bytesRead;
                if (bytesRead == -1) {
                    remaining = 0;
                    return null;
                }
                // The id is little-endian: bytes 0x34, 0x12 give 0x1234.
                chunk.id = (idBytes[0] & 0xFF) | (idBytes[1] & 0xFF) << 8;

                byte[] typeBytes = new byte[1];
                bytesRead = readFully(in, typeBytes);
                remaining -= bytesRead;
                chunk.type = typeBytes[0] & 0xFF;

                byte[] lengthBytes = new byte[4];
                bytesRead = readFully(in, lengthBytes);
                remaining -= bytesRead;
                // The four bytes are little-endian: 0x10, 0x00, 0x00, 0x00 give a length of 16.
                chunk.length = (lengthBytes[0] & 0xFF)
                        | (lengthBytes[1] & 0xFF) << 8
                        | (lengthBytes[2] & 0xFF) << 16
                        | (lengthBytes[3] & 0xFF) << 24;

                // A length byte with its top bit set produces a negative int, which is rejected
                // here.
                if (chunk.length < 0) {
                    throw new IOException("Invalid chunk length: " + chunk.length);
                }
                byte[] valueBytes = readValue(in, chunk.length);
                remaining -= valueBytes.length;

                // Each fixed-width type reads from the start of the value. A value shorter than
                // the type needs throws an index exception, and the outer catch turns that into
                // null.
                switch (chunk.type) {
                case 1: {
                    boolean boolValue = valueBytes[0] == 1;
                    chunk.value = new Boolean(boolValue);
                    return chunk;
                }
                case 2: {
                    byte byteValue = valueBytes[0];
                    chunk.value = new Byte(byteValue);
                    return chunk;
                }
                case 3: {
                    // The cast to short keeps the sign, so 0xFF, 0xFF decodes to -1.
                    short shortValue = (short) ((valueBytes[0] & 0xFF) | (valueBytes[1] & 0xFF) << 8);
                    chunk.value = new Short(shortValue);
                    return chunk;
                }
                case 4: {
                    int intValue = (valueBytes[0] & 0xFF)
                            | (valueBytes[1] & 0xFF) << 8
                            | (valueBytes[2] & 0xFF) << 16
                            | (valueBytes[3] & 0xFF) << 24;
                    chunk.value = new Integer(intValue);
                    return chunk;
                }
                case 5: {
                    long longValue = valueBytes[0] & 0xFF;
                    for (int i = 1; i < 8; i++) {
                        // Each byte is widened to long before shifting, so shifts of 32 bits or
                        // more do not wrap the way int shifts would.
                        longValue |= (long) (valueBytes[i] & 0xFF) << (i * 8);
                    }
                    chunk.value = new Long(longValue);
                    return chunk;
                }
                case 6: {
                    try {
                        String str = Util.fromBytes(valueBytes);
                        chunk.value = str;
                        return chunk;
                    } catch (IOException e) {
                        System.out.println("Array->string" + e.toString());
                        e.printStackTrace();
                    }
                    return chunk;
                }
                case 7: {
                    chunk.value = valueBytes;
                    return chunk;
                }
                // An unknown type code falls through to the null return after its value bytes have
                // already been consumed.
                default:
                    break;
                }
            } catch (Exception e) {
                // Every exception, including index errors from short values, is logged with a
                // timestamp and ends in the null return below.
                System.out.println(Util.formatTime(System.currentTimeMillis()) + ": getNextChunk(): " + e.toString());
                e.printStackTrace();
            }
            return null;
        }
        return chunk;
    }
}
