package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Stand-in for the ad SDK's server (settings, event and error reports, reward checks),
 * for tests and the example; not the real backend.
 */
public final class AdServer {
    static final File DATA = new File("stubs/adserver");
    private static final Pattern APP_ID = Pattern.compile("[A-Za-z0-9_-]+");
    private static final String[] REWARD_REQUIRED = {"userId", "adId", "sid", "customData"};

    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> errors = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> rewards = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final boolean verbose;

    private AdServer(int port, boolean verbose) throws IOException {
        this.verbose = verbose;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static AdServer start(int port) throws IOException {
        return new AdServer(port, false);
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, true);
        System.out.println("AdServer listening on " + server.baseUrl() + " (data: " + DATA.getAbsolutePath() + ")");
        // The server's threads keep the JVM running until it is killed.
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("GET".equals(method) && "/float.png".equals(path)) {
                sendFile(ex, "float.png", "image/png");
            } else if ("GET".equals(method) && "/page.html".equals(path)) {
                sendFile(ex, "page.html", "text/html; charset=utf-8");
            } else if ("POST".equals(method) && path.matches("/(config|event|error|reward)")) {
                Map<String, String> fields = new LinkedHashMap<String, String>();
                parseForm(ex.getRequestURI().getRawQuery(), fields);
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), fields);
                send(ex, 200, "application/json; charset=utf-8", answer(path.substring(1), fields).getBytes(StandardCharsets.UTF_8));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            throw e;
        } finally {
            ex.close();
        }
    }

    private String answer(String what, Map<String, String> fields) throws IOException {
        if ("event".equals(what)) {
            record("event", events, fields);
            return reply(0, "ok", null);
        }
        if ("error".equals(what)) {
            record("error", errors, fields);
            return reply(0, "ok", null);
        }
        String appId = fields.get("appId");
        String app = appText(appId);
        if ("config".equals(what)) {
            return app == null ? reply(1001, "unknown app: " + (appId == null ? "" : appId), null)
                    : reply(0, "ok", app.trim().replace("${base}", baseUrl()));
        }
        // reward check
        if (app == null) return reply(2001, "unknown app", null);
        for (String key : REWARD_REQUIRED) {
            String value = fields.get(key);
            if (value == null || value.isEmpty()) return reply(2002, "missing " + key, null);
        }
        Pattern slot = Pattern.compile("\"" + Pattern.quote(fields.get("sid"))
                + "\"\\s*:\\s*\\{\\s*\"type\"\\s*:\\s*\"reward_video\"");
        if (!slot.matcher(app).find()) return reply(2003, "not a reward slot", null);
        record("reward", rewards, fields);
        return reply(0, "ok", null);
    }

    private void record(String name, List<Map<String, String>> list, Map<String, String> fields) {
        list.add(fields);
        if (verbose) System.out.println(name + " " + fields);
    }

    /** The text of app-&lt;appId&gt;.json, or null if the id is invalid or has no file. */
    private static String appText(String appId) throws IOException {
        if (appId == null || !APP_ID.matcher(appId).matches()) return null;
        File file = new File(DATA, "app-" + appId + ".json");
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static String reply(int code, String message, String data) {
        StringBuilder sb = new StringBuilder("{\"code\":").append(code).append(",\"message\":\"");
        for (char c : message.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append("\",\"data\":").append(data == null ? "null" : data).append('}').toString();
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void sendFile(HttpExchange ex, String name, String type) throws IOException {
        File file = new File(DATA, name);
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
