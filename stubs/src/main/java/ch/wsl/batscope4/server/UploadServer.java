package ch.wsl.batscope4.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the bat database server that the uploaders post to: takes uploads on localhost,
 * checks their type and user headers and their body, keeps what it received and answers JSON with
 * a status and a message (status error where a header or the body is missing).
 * <pre>
 * UploadServer PORT                            serves until stopped; prints each upload it keeps
 * </pre>
 */
public final class UploadServer implements AutoCloseable {

    private static final List<String> HEADERS = List.of("Batscope-Type", "Batscope-User-Name", "Batscope-User-Email", "Batscope-User-Key");

    /**
     * An upload kept: its type and user headers, and its body.
     */
    public record Upload(Map<String, String> headers, String body) {
    }

    public final List<Upload> received = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;

    /**
     * Starts serving on the port of localhost (0: any free port).
     */
    public UploadServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        final Map<String, String> headers = new LinkedHashMap<>();
        String error = null;
        for (String header : HEADERS) {
            final String value = exchange.getRequestHeaders().getFirst(header);
            if (error == null && (value == null || value.isEmpty())) {
                error = "missing header " + header;
            }
            headers.put(header, value);
        }
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        if (error == null && body.isEmpty()) {
            error = "missing body";
        }
        if (error == null) {
            final Upload upload = new Upload(headers, body);
            received.add(upload);
            System.out.println(upload);
        }
        final byte[] response = Json.createObjectBuilder()
                .add("status", error == null ? "ok" : "error")
                .add("message", error == null ? "received " + headers.get("Batscope-Type") + " " + received.size() : error)
                .build().toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        final UploadServer server = new UploadServer(Integer.parseInt(args[0]));
        System.out.println("Upload server on http://localhost:" + server.getPort() + "/");
    }
}
