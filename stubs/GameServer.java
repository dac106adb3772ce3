/*
 * A plain stand-in for the game's HTTP server, which is not rebuilt here. It runs with the JDK's
 * single-file launcher on the game's classes, whose Chunk and ChunkReader it reads and writes with:
 *
 *   java -cp target/classes stubs/GameServer.java [port] [folder]
 *
 * POST /GameServer: a request of chunks, where each chunk with id 4 starts a command. Login (28)
 * registers a new name and refuses a known name with another password; session (35) answers 0;
 * upload (31) answers 0 with its data chunk (id 32) and 1 without. Each command is answered with
 * 401, its result and a message; the reply ends with a new session key (26, then a chunk with id 27).
 * GET serves the files of the folder (levels to download). Every request is printed.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameServer {
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Random random = new Random();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : ".").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            byte[] reply = new byte[0];
            int status = 200;
            if (exchange.getRequestMethod().equals("POST")) {
                reply = answer(exchange.getRequestBody());
            } else {
                Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
                System.out.println("GET " + exchange.getRequestURI());
                if (file.startsWith(folder) && Files.isRegularFile(file)) {
                    reply = Files.readAllBytes(file);
                } else {
                    status = 404;
                }
            }
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.out.println("GameServer at http://localhost:" + port + "/GameServer, files from " + folder);
    }

    private static synchronized byte[] answer(InputStream in) throws IOException {
        List<Map<Integer, Object>> commands = new ArrayList<>();
        for (Chunk chunk = ChunkReader.readChunk(in); chunk != null; chunk = ChunkReader.readChunk(in)) {
            if (chunk.id == 4) {
                commands.add(new HashMap<>());
            }
            if (!commands.isEmpty()) {
                commands.get(commands.size() - 1).put(chunk.id, chunk.value);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map<Integer, Object> command : commands) {
            int result = 2;
            String message;
            switch ((Integer) command.get(4)) {
            case 28:
                String known = passwords.putIfAbsent((String) command.get(8), (String) command.get(9));
                result = known == null || known.equals(command.get(9)) ? 0 : 3;
                message = "login " + command.get(8) + (result == 0 ? ": ok" : ": refused, known name");
                break;
            case 35:
                result = 0;
                message = "session " + command.get(33) + ", level " + command.get(30) + ", player " + command.get(8);
                break;
            case 31:
                byte[] data = (byte[]) command.get(32);
                result = data == null ? 1 : 0;
                message = "upload " + command.get(8) + ": " + (data == null ? "no data" : HexFormat.of().formatHex(data));
                break;
            default:
                message = "unknown command " + command.get(4);
            }
            System.out.println("POST " + message);
            out.write(new Chunk(4, 4, 4, 401).toBytes());
            out.write(new Chunk(5, 4, 4, result).toBytes());
            out.write(new Chunk(6, 6, message.length(), message).toBytes());
        }
        byte[] key = new byte[16];
        random.nextBytes(key);
        out.write(new Chunk(4, 4, 4, 26).toBytes());
        out.write(new Chunk(27, 7, key.length, key).toBytes());
        return out.toByteArray();
    }
}
