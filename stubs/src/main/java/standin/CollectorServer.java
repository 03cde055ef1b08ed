/*
 * Listens on a free localhost port until stop(), so url() is how callers get its address. The
 * synchronized handle serves requests one at a time and shares every map with the synchronized
 * setup and read methods, whose reads return copies. An upload key or config token must be
 * registered first; otherwise the answer is 403 and nothing is kept. A body whose first byte is
 * 0x78 is inflated as zlib. Accepted requests get 200 with statusCode 0, and an upload also
 * reports how many uploads its key now holds.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

/**
 * Stand-in for the monitoring collector, a server that can't be had: a small local HTTP server.
 * Apps are registered with their token and upload keys. POST /upload?key=K is kept only under a
 * known key; POST /config and /config_ex answer only a request whose header carries a known token,
 * /config_ex with the app's rule sets nested as JSON text: {"ld": "[\"[\\\"{type,value}\\\"]\"]"}.
 * Bodies may be zlib-compressed; the server keeps each one inflated and notes whether it was.
 */
public class CollectorServer {

    /** A request body the collector kept. */
    public static class Received {
        public final String body;
        public final boolean compressed;
        public final Map<String, List<String>> headers;

        Received(String body, boolean compressed, Map<String, List<String>> headers) {
            this.body = body;
            this.compressed = compressed;
            this.headers = headers;
        }
    }

    private final HttpServer server;
    private final Map<String, String> tokenOfKey = new HashMap<>();
    private final Map<String, List<Received>> uploads = new HashMap<>();
    private final Map<String, List<Received>> configRequests = new HashMap<>();
    private final Map<String, JsonArray> ruleGroups = new HashMap<>();

    public CollectorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    public synchronized void registerApp(String token, String... apiKeys) {
        ruleGroups.put(token, new JsonArray());
        for (String key : apiKeys) {
            tokenOfKey.put(key, token);
        }
    }

    /** Adds one group of rule sets of the given type; each rules text is a JSON array of rules. */
    public synchronized void addRuleGroup(String token, String type, String... rules) {
        JsonArray group = new JsonArray();
        for (String value : rules) {
            JsonObject entry = new JsonObject();
            entry.addProperty("type", type);
            entry.addProperty("value", value);
            group.add(entry.toString());
        }
        ruleGroups.get(token).add(group.toString());
    }

    public synchronized void clearRules(String token) {
        ruleGroups.put(token, new JsonArray());
    }

    public synchronized List<Received> uploads(String apiKey) {
        return new ArrayList<>(uploads.getOrDefault(apiKey, new ArrayList<>()));
    }

    public synchronized List<Received> configRequests(String token) {
        return new ArrayList<>(configRequests.getOrDefault(token, new ArrayList<>()));
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] raw = readAll(exchange.getRequestBody());
        boolean compressed = raw.length > 0 && raw[0] == 0x78;
        String body = new String(compressed ? readAll(new InflaterInputStream(new ByteArrayInputStream(raw))) : raw, StandardCharsets.UTF_8);
        Received received = new Received(body, compressed, exchange.getRequestHeaders());
        String path = exchange.getRequestURI().getPath();
        JsonObject answer = new JsonObject();
        if (path.equals("/upload")) {
            String query = exchange.getRequestURI().getQuery();
            String key = query != null && query.startsWith("key=") ? query.substring(4) : null;
            if (!tokenOfKey.containsKey(key)) {
                reply(exchange, 403, null);
                return;
            }
            uploads.computeIfAbsent(key, k -> new ArrayList<>()).add(received);
            answer.addProperty("statusCode", 0);
            answer.addProperty("received", uploads.get(key).size());
        } else if (path.equals("/config") || path.equals("/config_ex")) {
            String token;
            try {
                token = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("sdkProtoHeader").get("applicationToken").getAsString();
            } catch (RuntimeException e) {
                token = null;
            }
            if (!ruleGroups.containsKey(token)) {
                reply(exchange, 403, null);
                return;
            }
            configRequests.computeIfAbsent(token, k -> new ArrayList<>()).add(received);
            answer.addProperty("statusCode", 0);
            if (path.equals("/config_ex")) {
                answer.addProperty("ld", ruleGroups.get(token).toString());
            }
        } else {
            reply(exchange, 404, null);
            return;
        }
        reply(exchange, 200, answer.toString());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
