import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * One field of a server message: a 2-byte id, a 1-byte type, a 4-byte length and the value, the
 * numbers little-endian. Types: 1 boolean, 2 byte, 3 short, 4 int, 5 long, 6 UTF-8 string, 7 bytes.
 */
public final class Chunk {
    public int id;
    public int type;
    public int length;
    public Object value;

    public Chunk() {
    }

    public Chunk(int id, int type, int length, Object value) {
        set(id, type, length, value);
    }

    public void set(int id, int type, int length, Object value) {
        this.id = id;
        this.type = type;
        this.length = length;
        this.value = value;
    }

    /**
     * The chunk as ChunkReader.readChunk reads it; the length written is the value's byte count.
     */
    public byte[] toBytes() {
        byte[] data;
        switch (type) {
        case 1:
            // A boolean goes out as one byte, 1 for true and 0 for false.
            data = new byte[] {(byte) (((Boolean) value).booleanValue() ? 1 : 0)};
            break;
        case 2:
            data = new byte[] {((Byte) value).byteValue()};
            break;
        case 3:
            data = littleEndian(((Short) value).shortValue(), 2);
            break;
        case 4:
            data = littleEndian(((Integer) value).intValue(), 4);
            break;
        case 5:
            data = littleEndian(((Long) value).longValue(), 8);
            break;
        case 6:
            try {
                data = ((String) value).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // This is reached only where UTF-8 is unsupported; the bytes are then in the
                // platform's default encoding.
                data = ((String) value).getBytes();
            }
            break;
        default:
            // Type 7, and any other type number, writes the value as it is, so the value must be a
            // byte[] here.
            data = (byte[]) value;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(7 + data.length);
        out.write(id & 0xFF);
        // Only the low 16 bits of id are written, low byte first.
        out.write((id >> 8) & 0xFF);
        out.write(type);
        out.write(littleEndian(data.length, 4), 0, 4);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    private static byte[] littleEndian(long number, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Each step keeps the next byte up. For example, 0x01020304 with size 4 gives 04 03 02
            // 01.
            bytes[i] = (byte) (number >> (i * 8));
        }
        return bytes;
    }
}
