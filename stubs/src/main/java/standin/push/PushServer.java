package standin.push;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the PA push server, a small local HTTP server on port 80 of the address the name
 * push.example resolves to (stubs/hosts, passed with -Djdk.net.hosts.file). It keeps apps, devices,
 * vendor tokens, alias, uid, tags, no-tray styles and the ignore switch, and queues messages that a
 * sender (send) addresses to a push id, alias, tag or uid until the device's next heartbeat.
 * Answers are JSON with code 0, or 1001 bad request, 1002 wrong app key, 1003 unknown push id.
 */
public class PushServer {
    public static final String HOST = "push.example";

    /** One registered device. */
    public static class Device {
        public final String appId;
        public final String pushId;
        public final Map<String, String> tokens = new HashMap<>();
        public final Set<String> tags = new LinkedHashSet<>();
        public final Set<String> styles = new LinkedHashSet<>();
        public final List<JsonObject> queue = new ArrayList<>();
        public String alias;
        public String uid;
        public boolean ignore;

        Device(String appId, String pushId) {
            this.appId = appId;
            this.pushId = pushId;
        }
    }

    private static PushServer instance;
    private final Map<String, String> appKeys = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, String> pushIdsByDevice = new HashMap<>();
    private int nextMessageId = 1;

    /** Starts the server once per process and returns it. */
    public static synchronized PushServer start() throws IOException {
        if (instance == null) {
            PushServer server = new PushServer();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
            http.createContext("/papush/", server::handle);
            http.start();
            instance = server;
        }
        return instance;
    }

    public synchronized Device device(String pushId) {
        return devices.get(pushId);
    }

    /**
     * Queues message for each device of by ("pushId", "alias", "tag" or "uid") = target that does
     * not ignore push; a tag the device has as a no-tray style gets notify false. Returns the count.
     */
    public synchronized int send(String by, String target, JsonObject message) {
        int count = 0;
        for (Device device : devices.values()) {
            boolean match = "pushId".equals(by) ? target.equals(device.pushId)
                    : "alias".equals(by) ? target.equals(device.alias)
                    : "uid".equals(by) ? target.equals(device.uid)
                    : "tag".equals(by) && device.tags.contains(target);
            if (!match || device.ignore) {
                continue;
            }
            JsonObject copy = message.deepCopy();
            copy.addProperty("id", String.valueOf(nextMessageId++));
            copy.addProperty("from", "papush");
            if ("tag".equals(by) && device.styles.contains(target)) {
                copy.addProperty("notify", false);
            }
            device.queue.add(copy);
            count++;
        }
        return count;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            String path = exchange.getRequestURI().getPath().substring("/papush".length());
            answer = answer(path, JsonParser.parseReader(in).getAsJsonObject());
        } catch (RuntimeException e) {
            answer = code(1001);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject answer(String path, JsonObject body) {
        if ("/register".equals(path)) {
            return register(body);
        }
        Device device = devices.get(string(body, "pushId"));
        if (device == null) {
            return code(1003);
        }
        switch (path) {
            case "/token":
                device.tokens.put(required(body, "channel"), required(body, "token"));
                return code(0);
            case "/alias":
                String alias = required(body, "alias");
                for (Device other : devices.values()) {
                    if (other.appId.equals(device.appId) && alias.equals(other.alias)) {
                        other.alias = null;
                    }
                }
                device.alias = alias;
                return code(0);
            case "/uid":
                device.uid = required(body, "uid");
                return code(0);
            case "/ignore":
                device.ignore = body.get("ignore").getAsBoolean();
                return code(0);
            case "/tags":
                return update(device.tags, body);
            case "/styles":
                return update(device.styles, body);
            case "/heartbeat":
                JsonObject answer = code(0);
                JsonArray messages = new JsonArray();
                device.queue.forEach(messages::add);
                device.queue.clear();
                answer.add("messages", messages);
                return answer;
            default:
                return code(1001);
        }
    }

    private JsonObject register(JsonObject body) {
        String appId = required(body, "appId");
        String appKey = required(body, "appKey");
        String deviceId = required(body, "deviceId");
        if (!appKey.equals(appKeys.computeIfAbsent(appId, id -> appKey))) {
            return code(1002);
        }
        String pushId = pushIdsByDevice.computeIfAbsent(appId + "/" + deviceId, k -> UUID.randomUUID().toString().replace("-", ""));
        Device device = devices.computeIfAbsent(pushId, id -> new Device(appId, id));
        if (body.has("tokens")) {
            for (Map.Entry<String, JsonElement> token : body.getAsJsonObject("tokens").entrySet()) {
                device.tokens.put(token.getKey(), token.getValue().getAsString());
            }
        }
        JsonObject answer = code(0);
        answer.addProperty("pushId", pushId);
        return answer;
    }

    private static JsonObject update(Set<String> set, JsonObject body) {
        String op = required(body, "op");
        List<String> values = new ArrayList<>();
        body.getAsJsonArray("values").forEach(v -> values.add(v.getAsString()));
        switch (op) {
            case "set":
            case "clear":
                set.clear();
                set.addAll(values);
                return code(0);
            case "add":
                set.addAll(values);
                return code(0);
            case "remove":
                values.forEach(set::remove);
                return code(0);
            default:
                return code(1001);
        }
    }

    private static String string(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static String required(JsonObject body, String key) {
        String value = string(body, key);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(key);
        }
        return value;
    }

    private static JsonObject code(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        return answer;
    }
}
