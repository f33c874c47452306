// Stand-in for the app's media / app server (http://media.example/...), which cannot be had here.
// A small HTTP server on 127.0.0.1 that the app reaches through the JVM proxy settings: it serves
// the files of a folder under /aubding_card/, answers the update check, and keeps a plain
// in-memory sign-in (codes, accounts, card reports). It is not a rebuilt account service.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaServer {
    private final File folder;
    private final int versionCode;
    private final String apkName;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> accounts = new HashMap<>(); // phone -> {password, token, id}
    /** Card reports as "userId:number", in arrival order. */
    public final List<String> cardReports = new ArrayList<>();
    private HttpServer http;

    /** Serves folder's files; offers versionCode with folder/apkName as the newest app. */
    public MediaServer(File folder, int versionCode, String apkName) {
        this.folder = folder;
        this.versionCode = versionCode;
        this.apkName = apkName;
    }

    /** Starts on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
    public void start() throws IOException {
        // Headers and body go out as separate writes: without TCP_NODELAY each response waits on
        // the client's delayed ACK (about 40 ms), which many small downloads add up.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
    }

    public void stop() {
        http.stop(1);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/aubding_card/")) {
                File file = new File(folder, path.substring("/aubding_card/".length()));
                if (!file.isFile() || !file.getParentFile().equals(folder)) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
                return;
            }
            Map<String, String> form = form(ex);
            String json;
            synchronized (this) {
                json = api(path, form, ex.getRequestHeaders().getFirst("Host"));
            }
            if (json == null) {
                send(ex, path.equals("/api/version") ? 403 : 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private String api(String path, Map<String, String> form, String host) throws Exception {
        String phone = form.getOrDefault("phone", "");
        switch (path) {
            case "/api/version":
                String vKey = form.getOrDefault("vKey", "");
                String hex = sha256(vKey);
                if (vKey.isEmpty() || !(hex.substring(0, 10) + hex.substring(20, 30)).equals(form.get("vCode"))) {
                    return null;
                }
                return "{\"versionCode\":" + versionCode + ",\"apkUrl\":\"http://" + host + "/aubding_card/" + apkName + "\"}";
            case "/api/code":
                return "{\"code\":0,\"verifyCode\":\"" + String.format("%06d", random.nextInt(1000000)) + "\"}";
            case "/api/register":
                if (accounts.containsKey(phone)) {
                    return "{\"code\":1,\"message\":\"账号已存在\"}";
                }
                if (phone.isEmpty() || form.getOrDefault("password", "").isEmpty()) {
                    return "{\"code\":2,\"message\":\"手机号码和密码不能为空\"}";
                }
                accounts.put(phone, new String[] {form.get("password"), token(), String.valueOf(accounts.size() + 1)});
                return signedIn(accounts.get(phone));
            case "/api/login":
                String[] account = accounts.get(phone);
                if (account == null || !account[0].equals(form.get("password"))) {
                    return "{\"code\":2,\"message\":\"账号或密码错误\"}";
                }
                account[1] = token();
                return signedIn(account);
            case "/api/card":
                cardReports.add(form.get("userId") + ":" + form.get("number"));
                return "{\"code\":0}";
            default:
                return null;
        }
    }

    private static String signedIn(String[] account) {
        return "{\"code\":0,\"token\":\"" + account[1] + "\",\"userId\":" + account[2] + "}";
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static String sha256(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        byte[] body = readAll(ex);
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body.length > 0) {
                out.write(body);
            }
        }
    }
}
