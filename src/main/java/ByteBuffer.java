/*
 * Collects serialized chunks in a growable byte array and writes everything collected to an output
 * stream when flush is called. Writes, flush and reset are synchronized on the instance, so chunks
 * added from different threads do not interleave within the array. The public count field is the
 * number of pending bytes.
 */
import java.io.OutputStream;

public final class ByteBuffer {

    private int capacity = 512;
    public int count = 0;
    private int flushed = 0;
    private byte[] buffer = null;

    public ByteBuffer() {
        // The initial capacity of 512 must match the capacity field; grow and writeBytes compare
        // against that field rather than buffer.length.
        this.buffer = new byte[512];
        count = 0;
    }

    private void grow(int newCapacity) {
        byte[] newBuffer = new byte[newCapacity];
        // Only the first count bytes are copied, because bytes past count are not pending data.
        System.arraycopy(buffer, 0, newBuffer, 0, count);
        buffer = newBuffer;
        capacity = newCapacity;
    }

    private synchronized void writeBytes(byte[] data) {
        if (count + data.length > capacity) {
            // The array grows to exactly the needed size plus 64 spare bytes. For example, count
            // 500 plus a 20-byte chunk grows it to 584.
            grow(count + data.length + 64);
        }
        System.arraycopy(data, 0, buffer, count, data.length);
        count += data.length;
    }

    public void writeChunk(Chunk chunk) {
        writeBytes(chunk.toBytes());
    }

    public synchronized void flush(OutputStream out) throws Exception {
        out.write(buffer, 0, count);
        // count is cleared before flushed is assigned, so flushed is 0 after every flush, and a
        // later reset rolls count back to 0.
        count = 0;
        flushed = count;
    }

    // Rolls back anything written since the last flush
    public synchronized void reset() {
        if (count != flushed) {
            count = flushed;
        }
    }
}
