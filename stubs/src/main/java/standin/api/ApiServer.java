package standin.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.telravo.base.net.support.RequestIdFactory;
import com.telravo.repairedoutside.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the app's API server (https://host.example and https://app.example), which can't
 * be had. A small local HTTPS server with real state and rules, run inside the app's own process.
 *
 * Use: ApiServer.start() before the first request (tests: in @Before, once Robolectric's sandbox has
 * its security providers; the README start calls it before launching the app), ApiServer.reset() for
 * the seeded state, ApiServer.stop() to free the port. It listens on 127.0.0.1:443;
 * stubs/hosts points the host names there (-Djdk.net.hosts.file) and stubs/standin-ca.jks is both
 * the JVM trust store (-Djavax.net.ssl.trustStore, password changeit: its CA's name carries one of
 * TrustVerifier's trusted issuers) and the key store of this server (alias "server", a chain signed
 * by that CA for host.example, app.example, update.example, upgrade.example, localhost). If another
 * process holds the port, start() waits for it up to a minute; a server of another Robolectric
 * sandbox in the same JVM is stopped.
 *
 * Protocol: POST bodies are forms or JSON. A request that carries "sign" is the app's envelope
 * (EncryptionProcessor): the sign is SHA-256 over the sorted fields plus the app secret of the build's
 * environment, the timestamp must be within 5 minutes of the server time, a requestId is accepted
 * once, and requestDataEnc (AES, Base64) holds the business fields. The answer's resultObject is then
 * AES-encrypted too. The real server would RSA-decrypt encodeKey to get the AES key; no private key
 * exists for the app's public keys, so this stand-in reads the key from the app's RequestIdFactory in
 * the same process instead. Requests to the app's endpoints (not systemTime) must be enveloped
 * unless they carry the header "encryption: 0". Every answer is {resultCode, resultMsg,
 * resultObject}; "0000" is success. A session cookie (JSESSIONID) keeps the logged-in user.
 *
 * App endpoints (POST; the seeded accounts are in USERS):
 * /api/ros/repair/v0/systemTime: resultObject is the server time in ms.
 * /api/ros/gateway/v2/app/login/password {mobileNo, password, deviceId}: the user, or "0002" when
 * the device is not yet trusted for the user (then SMS login).
 * .../login/messageCode/send {mobileNo}; .../login/messageCode/check {mobileNo, verifyCode}: the
 * user, logged in on this session; .../login/messageCode/login {mobileNo, userId} confirms the
 * session's SMS login; .../login/device/bind {userId, deviceId} trusts the device for the session's
 * user. .../password/messageCode/send {mobileNo}; .../password/messageCode/check {mobileNo,
 * verifyCode}: {token}; .../password/reset {mobileNo, token, password}: 8-20 letters and digits.
 * /api/ros/repair/v2/app/message/unbindPrincipal {deviceId (the push id), userId}: the push id stops
 * getting the user's messages. An SMS code lives 5 minutes, is used once, and a new one can be had
 * after a minute. The SMS codes sent are kept: lastSmsCode(mobile) plays the phone.
 * Library endpoints (any method), for the tests of the HTTP library:
 * /debug/echo (what arrived; ?delay=ms waits first), /debug/value (GET ?key; POST key, value),
 * /debug/upload (multipart: stores the files), /debug/files/NAME (downloads a stored file),
 * /debug/flaky?id= (drops the connection on the first call for each id). GET answers carry an ETag
 * and a matching If-None-Match gets 304.
 */
public class ApiServer {

    public static final String[][] USERS = {
            // mobile, password, userId, userType, name
            {"13800000001", "Passw0rd1", "u1001", "11", "张三"},
            {"13800000002", "Passw0rd2", "u1002", "21", "李四"}};
    static final long CODE_LIFETIME = 5 * 60 * 1000L;

    /** Milliseconds added to the server clock, to stand for a server whose time differs. */
    public static volatile long clockSkew;
    /** While true every endpoint answers "9999" (maintenance). */
    public static volatile boolean maintenance;

    private static HttpsServer server;
    private static final Gson gson = new Gson();
    private static final Map<String, Map<String, String>> users = new HashMap<>();
    private static final Map<String, String[]> smsCodes = new HashMap<>(); // purpose+mobile -> code, expiry
    private static final Map<String, String> lastSms = new HashMap<>();
    private static final Map<String, String> resetTokens = new HashMap<>(); // token -> mobile
    private static final Map<String, String> sessions = new HashMap<>(); // session -> userId
    private static final Set<String> trustedDevices = new HashSet<>(); // userId + "/" + deviceId
    private static final Map<String, String> unbound = new HashMap<>(); // push id -> userId
    private static final Set<String> requestIds = new HashSet<>();
    private static final Map<String, String> values = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Set<String> flakyIds = new HashSet<>();

    public static synchronized void start() throws Exception {
        if (server != null) return;
        reset();
        SSLContext ssl = sslContext();
        // A server that another Robolectric sandbox of this JVM started is stopped first.
        Object other = System.getProperties().remove("standin.api.stop");
        if (other instanceof Runnable) ((Runnable) other).run();
        server = bind(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ApiServer::handle);
        server.start();
        System.getProperties().put("standin.api.stop", (Runnable) ApiServer::stop);
    }

    /**
     * The stand-ins' TLS: the key store is the JVM trust store (stubs/standin-ca.jks), whose alias
     * "server" covers every stand-in host name.
     */
    public static SSLContext sslContext() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore", "stubs/standin-ca.jks");
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, password);
        // Under Robolectric, Conscrypt serves EC parameters, which the JDK's own TLS server can't use.
        SSLContext ssl = Security.getProvider("Conscrypt") != null ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** Binds an HTTPS server, waiting up to a minute while another process holds the port. */
    public static HttpsServer bind(InetSocketAddress address, int backlog) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return HttpsServer.create(address, backlog);
            } catch (BindException e) {
                if (i == 300) throw e;
                Thread.sleep(200);
            }
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            System.getProperties().remove("standin.api.stop");
            server.stop(0);
            server = null;
        }
    }

    /** The state the server starts with: the seeded accounts and nothing else. */
    public static synchronized void reset() {
        users.clear();
        for (String[] u : USERS) {
            Map<String, String> user = new LinkedHashMap<>();
            user.put("userId", u[2]);
            user.put("userType", u[3]);
            user.put("mobile", u[0]);
            user.put("userName", u[4]);
            user.put("password", u[1]);
            users.put(u[0], user);
        }
        smsCodes.clear();
        lastSms.clear();
        resetTokens.clear();
        sessions.clear();
        trustedDevices.clear();
        unbound.clear();
        requestIds.clear();
        values.clear();
        files.clear();
        flakyIds.clear();
        clockSkew = 0;
        maintenance = false;
    }

    /** The text of the last SMS code sent to this mobile number. */
    public static synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    /** A device the user verified by SMS before, as device/bind leaves it. */
    public static synchronized void trustDevice(String userId, String deviceId) {
        trustedDevices.add(userId + "/" + deviceId);
    }

    /** The user whose push messages this push id no longer gets, or null. */
    public static synchronized String unbound(String pushId) {
        return unbound.get(pushId);
    }

    static long now() {
        return System.currentTimeMillis() + clockSkew;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            String session = cookie(ex, "JSESSIONID");
            synchronized (ApiServer.class) {
                if (session == null || !sessions.containsKey(session)) {
                    session = UUID.randomUUID().toString();
                    sessions.put(session, null);
                    ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; Secure; HttpOnly");
                }
            }
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> uploads = new LinkedHashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, params, uploads);

            if (path.startsWith("/debug/")) {
                if (path.equals("/debug/flaky") && flaky(params.get("id"))) {
                    throw new IOException("dropped on purpose");
                }
                if (path.startsWith("/debug/files/")) {
                    byte[] file;
                    synchronized (ApiServer.class) {
                        file = files.get(path.substring("/debug/files/".length()));
                    }
                    if (file == null) {
                        send(ex, 404, "application/json", answer("1404", "文件不存在", null).getBytes(StandardCharsets.UTF_8));
                    } else {
                        ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + path.substring("/debug/files/".length()));
                        send(ex, 200, "application/octet-stream", file);
                    }
                    return;
                }
            }
            String key = null;
            if (params.containsKey("sign")) {
                String error = checkEnvelope(params);
                if (error != null) {
                    send(ex, 400, "application/json", error.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                key = RequestIdFactory.getInstance().getRandomKey();
                String data = params.get("requestDataEnc");
                params.clear();
                if (data != null) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(aes(Cipher.DECRYPT_MODE, key, data)).getAsJsonObject().entrySet()) {
                        params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                }
            } else if (path.startsWith("/api/") && !path.endsWith("/systemTime") && !"0".equals(ex.getRequestHeaders().getFirst("encryption"))) {
                send(ex, 400, "application/json", answer("9001", "请求未加密", null).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object[] result = maintenance ? new Object[]{"9999", "系统维护中", null} : route(ex, path, params, uploads, session);
            if (result == null) {
                send(ex, 404, "application/json", answer("1404", "接口不存在", null).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object object = result[2];
            if (key != null && object != null) {
                object = aes(Cipher.ENCRYPT_MODE, key, gson.toJson(object));
            }
            byte[] out = answer((String) result[0], (String) result[1], object).getBytes(StandardCharsets.UTF_8);
            if ("GET".equals(ex.getRequestMethod())) {
                String etag = "\"" + hex(MessageDigest.getInstance("MD5").digest(out)) + "\"";
                ex.getResponseHeaders().add("ETag", etag);
                if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                    ex.sendResponseHeaders(304, -1);
                    ex.close();
                    return;
                }
            }
            send(ex, 200, "application/json;charset=utf-8", out);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static synchronized Object[] route(HttpExchange ex, String path, Map<String, String> params, Map<String, byte[]> uploads, String session) throws Exception {
        String mobile = params.get("mobileNo");
        Map<String, String> user = mobile == null ? null : users.get(mobile);
        switch (path) {
            case "/api/ros/repair/v0/systemTime":
                return ok(now());
            case "/api/ros/gateway/v2/app/login/messageCode/send":
                return sendCode("login", mobile, user);
            case "/api/ros/gateway/v2/app/password/messageCode/send":
                return sendCode("password", mobile, user);
            case "/api/ros/gateway/v2/app/login/messageCode/check":
                if (!checkCode("login", mobile, params.get("verifyCode"))) return fail("1003", "验证码错误或已过期");
                return login(session, user);
            case "/api/ros/gateway/v2/app/login/password":
                if (user == null || !user.get("password").equals(params.get("password"))) return fail("1004", "账号或密码错误");
                if (!trustedDevices.contains(user.get("userId") + "/" + params.get("deviceId"))) return fail("0002", "新设备登录，请进行短信验证");
                return login(session, user);
            case "/api/ros/gateway/v2/app/login/messageCode/login":
                if (user == null || !user.get("userId").equals(params.get("userId")) || !user.get("userId").equals(sessions.get(session))) {
                    return fail("1005", "登录已失效");
                }
                return login(session, user);
            case "/api/ros/gateway/v2/app/login/device/bind":
                if (params.get("userId") == null || !params.get("userId").equals(sessions.get(session))) return fail("1005", "登录已失效");
                trustedDevices.add(params.get("userId") + "/" + params.get("deviceId"));
                return ok(null);
            case "/api/ros/gateway/v2/app/password/messageCode/check":
                if (!checkCode("password", mobile, params.get("verifyCode"))) return fail("1003", "验证码错误或已过期");
                String token = UUID.randomUUID().toString();
                resetTokens.put(token, mobile);
                return ok(map("token", token));
            case "/api/ros/gateway/v2/app/password/reset":
                String password = params.get("password");
                if (mobile == null || !mobile.equals(resetTokens.get(params.get("token")))) return fail("1007", "验证已失效，请重新获取验证码");
                if (password == null || !password.matches("(?=.*[A-Za-z])(?=.*\\d).{8,20}")) return fail("1008", "密码须为8-20位字母和数字组合");
                resetTokens.remove(params.get("token"));
                user.put("password", password);
                return ok(null);
            case "/api/ros/repair/v2/app/message/unbindPrincipal":
                String userId = params.get("userId");
                boolean known = false;
                for (Map<String, String> u : users.values()) known |= u.get("userId").equals(userId);
                if (!known || params.get("deviceId") == null) return fail("1006", "用户或设备不存在");
                unbound.put(params.get("deviceId"), userId);
                return ok(null);
            case "/debug/echo":
                if (params.containsKey("delay")) Thread.sleep(Long.parseLong(params.get("delay")));
                Map<String, Object> echo = new LinkedHashMap<>();
                echo.put("method", ex.getRequestMethod());
                echo.put("params", params);
                Map<String, String> headers = new TreeMap<>();
                for (String name : ex.getRequestHeaders().keySet()) headers.put(name.toLowerCase(), ex.getRequestHeaders().getFirst(name));
                echo.put("headers", headers);
                return ok(echo);
            case "/debug/value":
                if ("POST".equals(ex.getRequestMethod())) values.put(params.get("key"), params.get("value"));
                return ok(map("value", values.get(params.get("key"))));
            case "/debug/upload":
                Map<String, Object> sizes = new LinkedHashMap<>();
                for (Map.Entry<String, byte[]> e : uploads.entrySet()) {
                    files.put(e.getKey(), e.getValue());
                    sizes.put(e.getKey(), e.getValue().length);
                }
                return ok(map("files", sizes, "fields", params));
            case "/debug/flaky":
                return ok(map("id", params.get("id")));
        }
        return null;
    }

    private static Object[] sendCode(String purpose, String mobile, Map<String, String> user) {
        if (mobile == null || !mobile.matches("1\\d{10}")) return fail("1000", "手机号格式不正确");
        if (user == null) return fail("1001", "手机号未注册");
        String[] old = smsCodes.get(purpose + mobile);
        if (old != null && Long.parseLong(old[1]) - CODE_LIFETIME + 60000 > now()) return fail("1002", "验证码发送过于频繁，请稍后再试");
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        smsCodes.put(purpose + mobile, new String[]{code, String.valueOf(now() + CODE_LIFETIME)});
        lastSms.put(mobile, code);
        return new Object[]{"0000", "发送成功", null};
    }

    private static boolean checkCode(String purpose, String mobile, String code) {
        String[] sent = smsCodes.get(purpose + mobile);
        if (sent == null || !sent[0].equals(code) || Long.parseLong(sent[1]) < now()) return false;
        smsCodes.remove(purpose + mobile);
        return true;
    }

    private static Object[] login(String session, Map<String, String> user) {
        sessions.put(session, user.get("userId"));
        return ok(map("userId", user.get("userId"), "userType", user.get("userType"), "mobile", user.get("mobile"), "userName", user.get("userName")));
    }

    /** The envelope's error answer, or null when the sign, time and requestId hold. */
    private static synchronized String checkEnvelope(Map<String, String> params) throws Exception {
        TreeMap<String, String> signed = new TreeMap<>(params);
        String sign = signed.remove("sign");
        signed.put("secret", BuildConfig.OCFT_WORK_ENV != 0 ? "YOUR_APP_SECRET_TEST" : "YOUR_APP_SECRET_PROD");
        String expected = hex(MessageDigest.getInstance("SHA-256").digest(signed.toString().getBytes(StandardCharsets.UTF_8)));
        if (params.get("encodeKey") == null || !expected.equals(sign)) return answer("9002", "签名错误", null);
        long timestamp = params.get("timestamp") == null ? 0 : Long.parseLong(params.get("timestamp"));
        if (Math.abs(timestamp - now()) > 5 * 60 * 1000L) return answer("9004", "请求时间与服务器时间不一致", null);
        if (!requestIds.add(String.valueOf(params.get("requestId")))) return answer("9005", "重复的请求", null);
        return null;
    }

    private static synchronized boolean flaky(String id) {
        return flakyIds.add(String.valueOf(id));
    }

    private static Object[] ok(Object object) {
        return new Object[]{"0000", "成功", object};
    }

    private static Object[] fail(String code, String msg) {
        return new Object[]{code, msg, null};
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String answer(String code, String msg, Object object) {
        JsonObject jo = new JsonObject();
        jo.addProperty("resultCode", code);
        jo.addProperty("resultMsg", msg);
        jo.add("resultObject", gson.toJsonTree(object));
        return jo.toString();
    }

    private static String aes(int mode, String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return null;
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static void parseBody(String type, byte[] body, Map<String, String> params, Map<String, byte[]> uploads) throws IOException {
        if (type == null || body.length == 0) return;
        if (type.contains("json")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.contains("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4, part.length() - 2);
                String name = between(head, "name=\"");
                String file = between(head, "filename=\"");
                if (file != null) {
                    uploads.put(file, content.getBytes(StandardCharsets.ISO_8859_1));
                } else if (name != null) {
                    params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
    }

    private static String between(String text, String start) {
        int i = text.indexOf(start);
        return i < 0 ? null : text.substring(i + start.length(), text.indexOf('"', i + start.length()));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
