/*
 * Queues request fields as chunks in a shared static buffer, sends them to a game server in one
 * HTTP POST, then reads the chunked reply. The send methods append under the buffer's lock, and
 * exchange must come after them, because a background thread sets Content-Length from the buffer's
 * byte count before the buffer is flushed. Replies can store the session key, with which later
 * payloads are XOR-encrypted, or the encryptionKey field. Exchange returns a status: 15 for a
 * connection or HTTP failure, 9 for a read error, otherwise the value from a 401 reply, or 0.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class GameClient {
	
	public static String serverUrl = "https://gameserver.example:443/GameServer";
	/**
	 * Zero keeps the cipher and checksum in their plain form, while a nonzero value changes the
	 * key bytes read, the byte count processed, the seed and the polynomial.
	 */
	public static int cipherTweak = 0;
	private static int protocolVersion = 8;
	public static int serviceId = 413;
	private static ByteBuffer buffer = new ByteBuffer();
	private static HttpConnection connection = null;
	private static OutputStream outputStream = null;
	/**
	 * Stays null until a code 26 reply supplies it, and while it is null sendPayload leaves out
	 * the encrypted packet.
	 */
	private static byte[] sessionKey;
	public static byte[] encryptionKey;
	/**
	 * exchange waits on this lock in one-second slices while the connection thread runs.
	 */
	private static Object connectLock = new Object();

	private GameClient() {
	}

	/**
	 * Queues a login request made of the version string, request code 28, user name, password and
	 * the integer 1, and nothing is sent until exchange.
	 */
	public static void sendCredentials(String userName, String password) {
		synchronized (buffer) {
			Chunk chunk = new Chunk(2, 6, "0.1".length(), "0.1");
			buffer.writeChunk(chunk);
			chunk.set(4, 4, 4, new Integer(28));
			buffer.writeChunk(chunk);
			chunk.set(8, 6, userName.length(), userName);
			buffer.writeChunk(chunk);
			chunk.set(9, 6, password.length(), password);
			buffer.writeChunk(chunk);
			chunk.set(25, 4, 4, new Integer(1));
			buffer.writeChunk(chunk);
		}
	}
	
	/**
	 * The packet holds the version, flag, data length, data and checksum, each int written
	 * big-endian by DataOutputStream, so 10 bytes of data give a 4+4+4+10+4 = 26-byte packet
	 * before encryption.
	 */
	public static void sendPayload(byte[] data, int flag, String type) {
        synchronized (buffer) {
            Chunk chunk = new Chunk(4, 4, 4, new Integer(31));
            buffer.writeChunk(chunk);
            chunk.set(8, 6, type.length(), type);
            buffer.writeChunk(chunk);
            chunk.set(25, 4, 4, new Integer(1));
            buffer.writeChunk(chunk);
            
	        if (sessionKey != null) {
	            ByteArrayOutputStream os = new ByteArrayOutputStream();
	            DataOutputStream stream = new DataOutputStream(os);
	            try {
	                stream.writeInt(protocolVersion);
	                stream.writeInt(flag);
	                stream.writeInt(data.length);
	                stream.write(data);
	                stream.writeInt(computeCrc(data));
	            } catch (Exception e) {
	            }
	            byte[] packet = os.toByteArray();
	            byte[] encrypted = xorCipher(sessionKey, packet);
	            chunk.set(32, 7, encrypted.length, encrypted);
	            buffer.writeChunk(chunk);
	        }
	    }
	}

	/**
	 * The login and secret chunks and the one-byte marker are written only when authenticated is
	 * true, so login and secret may be null otherwise.
	 */
	public static void sendSession(int sessionId, int state, boolean authenticated, String login, String secret) {
		synchronized (buffer) {
			Chunk chunk = new Chunk(2, 6, "0.1".length(), "0.1");
			buffer.writeChunk(chunk);
			chunk.set(4, 4, 4, new Integer(35));
			buffer.writeChunk(chunk);
			if (authenticated) {
				chunk.set(8, 6, login.length(), login);
				buffer.writeChunk(chunk);
				chunk.set(9, 6, secret.length(), secret);
				buffer.writeChunk(chunk);
			}
			chunk.set(29, 4, 4, new Integer(protocolVersion));
			buffer.writeChunk(chunk);
			chunk.set(30, 4, 4, new Integer(state));
			buffer.writeChunk(chunk);
			chunk.set(33, 4, 4, new Integer(sessionId));
			buffer.writeChunk(chunk);
			if (authenticated) {
				byte marker[] = new byte[1];
				chunk.set(34, 7, marker.length, marker);
				buffer.writeChunk(chunk);
			}
		}
	}

	public static int exchange() {
		int result = 0;
		InputStream stream = null;
		try {
			openConnection();
			// Wait up to 30 seconds for the connection thread
			for (int count = 0; count++ < 30 && (connection == null
					|| outputStream == null);) {
				// A failed or interrupted wait ends the loop early, and the null check below then
				// decides the outcome.
				try {
					synchronized (connectLock) {
						connectLock.wait(1000L);
					}
				} catch (Exception exception) {
					break;
				}
			}
			// The connection is null if the thread failed or has not finished, and the queued data
			// is dropped so it is not sent with a later request.
			if (connection == null) {
				buffer.reset();
				return 15;
			}
			synchronized (buffer) {
				buffer.flush(outputStream);
			}
			// Closing the stream here ends the request body before the response code is read, and
			// clearing it stops the finally block from closing it again.
			outputStream.close();
			outputStream = null;
			if (connection.getResponseCode() != 200) {
				connection.close();
				return 15;
			}
			stream = connection.openInputStream();
			try {
				for (Chunk chunk = ChunkReader.readChunk(stream); chunk != null; chunk = ChunkReader
						.readChunk(stream)) {
					switch (chunk.type) {
					case 4:
						switch (((Integer) chunk.value).intValue()) {
						// A 401 reply is followed by an integer chunk holding the result, then by
						// one more chunk that is read and dropped.
						case 401:
							chunk = ChunkReader.readChunk(stream);
							result = ((Integer) chunk.value).intValue();
							ChunkReader.readChunk(stream);
							break;
						// The key is taken only from a following chunk with id 27 under 1000
						// bytes, and returning here skips any later chunks.
						case 26: {
							chunk = ChunkReader.readChunk(stream);
							if (chunk.id != 27 || chunk.length >= 1000)
								break;
							sessionKey = (byte[]) chunk.value;
							return result;
						}
						case 36: {
							chunk = ChunkReader.readChunk(stream);
							if (chunk.id != 32 || chunk.length >= 1000)
								break;
							encryptionKey = (byte[]) chunk.value;
							return result;
						}
						}
						break;
					}
				}

			} catch (Exception exception) {
				exception.printStackTrace();
				return 9;
			}
			return result;
		} catch (Exception exception) {
			buffer.reset();
			return 15;
		} finally {
			try {
				if (connection != null && stream != null)
					stream.close();
				if (connection != null && outputStream != null)
					outputStream.close();
				if (connection != null)
					connection.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// Clearing both fields lets the next exchange wait on a fresh connection.
			connection = null;
			outputStream = null;
		}
	}

	private static void openConnection() {
		// The connection is opened on its own thread so exchange can give up after its wait, and a
		// failure clears the connection, which exchange turns into code 15.
		Thread thread = new Thread() {
			public final void run() {
				try {
					GameClient.setConnection((HttpConnection) Connector
							.open(serverUrl));
					GameClient.getConnection().setRequestMethod("POST");
					GameClient.getConnection().setRequestProperty(
							"Connection", "close");
					GameClient.getConnection().setRequestProperty(
							"Accept", "application/octet-stream");
					// Headers go before the body: an opened output stream fixes them
					GameClient.getConnection().setRequestProperty(
							"Content-Length", "" + buffer.count);
					GameClient.setOutputStream(GameClient.getConnection()
							.openOutputStream());
				} catch (Exception exception) {
					GameClient
							.setConnection(null);
				}
			}
		};
		thread.start();
	}

	/**
	 * The key needs at least 6 - cipherTweak bytes. With a tweak of 0, key[5] and key[4] are
	 * multiplied past 32 bits and drop out of the seed, and signed bytes such as (byte)0x80 add
	 * -128. The same key yields the same keystream, so a second call restores the data.
	 */
	private static byte[] xorCipher(byte[] key, byte[] data) {
        // 1. Derive a 32-bit seed from the first bytes of key
        int seed = 0;
        for (int i = 5 - cipherTweak; i >= 0; i--) {
            seed = seed * 256 + key[i];
        }
        // 2. Mix seed with the tweak value
        Random rng = new Random(seed ^ cipherTweak);

        // 3. XOR each byte with a pseudo-random 8-bit value
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length - cipherTweak; i++) {
            int rnd = rng.nextInt();
            byte keyByte = (byte) (rnd & 0xFF); // low byte as keystream
            result[i] = (byte) (data[i] ^ keyByte);
        }
        return result;
    }

    /**
     * Reflected 16-bit CRC starting at 0xFFFF with polynomial 0xA001, shifting right once per bit.
     * Each byte enters as a sign-extended int, so bytes at or above 0x80 also set bits above bit
     * 15.
     */
    private static int computeCrc(byte[] data) {
        int crc = 0xFFFF; // initial value
        for (int i = 0; i < data.length - cipherTweak; i++) {
            crc ^= data[i];
            for (int j = 0; j < 8; j++) {
                if ((crc & 1) == 1) { // LSB set
                    crc = (crc >>> 1) ^ 0xA001 ^ cipherTweak;
                } else {
                    crc >>>= 1; // logical shift, guaranteed non-negative
                }
            }
        }
        return crc;
    }

	/**
	 * The connection thread uses these setters to publish its results to exchange.
	 */
	public static HttpConnection setConnection(
			HttpConnection httpConnection) {
		return (connection = httpConnection);
	}

	public static HttpConnection getConnection() {
		return connection;
	}

	public static OutputStream setOutputStream(OutputStream newStream) {
		return (GameClient.outputStream = newStream);
	}
}
