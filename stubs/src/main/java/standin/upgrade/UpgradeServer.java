package standin.upgrade;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import standin.api.ApiServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;


/**
 * Stand-in for the app-update server (https://update.example), which can't be had. A small HTTPS
 * server on this machine that keeps the releases published for each app id. The update check
 * (POST /dmz/appupdate/appupdate.do) compares the request's appVersion with the newest release:
 * data code "30" when a newer one exists (priority "2" if any newer release is forced, else "1"),
 * "20" when the app is up to date. The download URL it reports serves that release's APK bytes,
 * and the reported md5 is theirs. It does not read e_model: no private key exists for the app's
 * RSA public keys. The code's host name reaches it through -Djdk.net.hosts.file=stubs/hosts
 * (update.example is 127.0.0.2); tests start() it and stop() it to free the port. If another
 * process holds the port, start() waits for it up to a minute.
 */
public class UpgradeServer {

    public static final String HOST = "update.example";
    private static final String CHECK_PATH = "/dmz/appupdate/appupdate.do";
    private static final String DOWNLOAD_PATH = "/dmz/appupdate/download/";

    private static class Release {
        String version;
        boolean forced;
        String description;
        byte[] apk;
    }

    private final Map<String, List<Release>> releases = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpsServer server;

    public static UpgradeServer start() throws Exception {
        UpgradeServer upgradeServer = new UpgradeServer();
        HttpsServer server = ApiServer.bind(new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ApiServer.sslContext()));
        server.createContext(CHECK_PATH, upgradeServer::check);
        server.createContext(DOWNLOAD_PATH, upgradeServer::download);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        upgradeServer.server = server;
        return upgradeServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes a release, replacing the files of one with the same version. */
    public synchronized void publish(String appId, String version, boolean forced, String description, byte[] apk) {
        withdraw(appId, version);
        Release release = new Release();
        release.version = version;
        release.forced = forced;
        release.description = description;
        release.apk = apk;
        releases.computeIfAbsent(appId, k -> new ArrayList<>()).add(release);
    }

    public synchronized void withdraw(String appId, String version) {
        List<Release> list = releases.get(appId);
        if (list != null) {
            list.removeIf(r -> r.version.equals(version));
        }
    }

    private synchronized Release find(String appId, String version) {
        for (Release r : releases.getOrDefault(appId, new ArrayList<>())) {
            if (r.version.equals(version)) {
                return r;
            }
        }
        return null;
    }

    private void check(HttpExchange exchange) throws IOException {
        Map<?, ?> request = null;
        try {
            request = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
        } catch (JsonSyntaxException ignored) {
        }
        Object appId = request == null ? null : request.get("appId");
        Object appVersion = request == null ? null : request.get("appVersion");
        if (!"POST".equals(exchange.getRequestMethod()) || !(appId instanceof String) || !"android".equals(request.get("os"))
                || !(appVersion instanceof String) || !((String) appVersion).matches("\\d+(\\.\\d+)*")) {
            reply(exchange, 400, result("100001", "请求参数错误", null));
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (this) {
            List<Release> list = releases.get(appId);
            if (list == null || list.isEmpty()) {
                reply(exchange, 200, result("100002", "应用未登记", null));
                return;
            }
            Release latest = list.get(0);
            boolean forced = false;
            for (Release r : list) {
                if (compare(r.version, latest.version) > 0) {
                    latest = r;
                }
                forced |= r.forced && compare(r.version, (String) appVersion) > 0;
            }
            data.put("version", latest.version);
            if (compare(latest.version, (String) appVersion) > 0) {
                data.put("code", "30");
                data.put("msg", "有新版本");
                data.put("priority", forced ? "2" : "1");
                data.put("downloadUrl", "https://" + HOST + DOWNLOAD_PATH + appId + "/" + latest.version + ".apk");
                data.put("md5", md5(latest.apk));
                data.put("size", String.valueOf(latest.apk.length));
                data.put("description", latest.description);
            } else {
                data.put("code", "20");
                data.put("msg", "已是最新版本");
            }
        }
        reply(exchange, 200, result("000000", "成功", data));
    }

    private void download(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(DOWNLOAD_PATH.length()).split("/");
        Release release = parts.length == 2 && parts[1].endsWith(".apk")
                ? find(parts[0], parts[1].substring(0, parts[1].length() - 4)) : null;
        if (release == null) {
            reply(exchange, 404, result("100003", "文件不存在", null));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, release.apk.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(release.apk);
        }
    }

    private String result(String code, String msg, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        if (data != null) {
            result.put("data", data);
        }
        return gson.toJson(result);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Compares dotted numeric versions: 1.25.1 is newer than 1.25. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
