// Stand-in for the shop's backend: a small working replacement (JDK HttpServer + Gson) that answers the app's API for runs and tests.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes {@code <path>?act=<act>} (act trimmed) to the handlers the area classes register, serves other GETs from
 * {@code data/files/}, and keeps the shop's state in memory, seeded from {@code data/seed.json}.
 * Tests: {@link #start()} once, {@link #reset()} before each test, {@link #state()} to read or change what it holds.
 */
public class StubServer {

    /** One endpoint: returns what to send (a Map/List serialised to JSON, or a String sent as is); null gives 404. */
    public interface Handler {
        Object handle(Req q) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, Handler> routes = new HashMap<>();
    private static HttpServer server;
    private static String base;
    private static State state;

    /** Starts the server once per JVM on a free loopback port, points the app at it (server.url) and returns the base URL. */
    public static synchronized String start() {
        if (server == null) {
            open(0);
            // the server's threads are made by the thread that starts it: a daemon one, so they do not keep a test JVM alive
            Thread t = new Thread(server::start);
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return base;
    }

    public static void main(String[] args) {
        open(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("stub server at " + base + " (data " + dataDir().getAbsolutePath() + ")");
    }

    private static void open(int port) {
        try {
            reset();
            routes.clear();
            StartApi.register();
            HomeApi.register();
            ClassifyApi.register();
            GoodsApi.register();
            CartApi.register();
            OrderApi.register();
            UserApi.register();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.createContext("/", StubServer::serve);
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("server.url", base);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Puts the state back to the seed. */
    public static synchronized void reset() {
        state = State.load(new File(dataDir(), "seed.json"));
    }

    /** The live state (read it, or change it before a request, e.g. {@code state().versionCode = 2}). */
    public static synchronized State state() {
        return state;
    }

    /** The base URL, e.g. http://127.0.0.1:PORT/ (null before start). */
    public static String base() {
        return base;
    }

    /** stubs/server/data, or the directory named by the system property stub.data. */
    public static File dataDir() {
        String p = System.getProperty("stub.data");
        if (p != null) return new File(p);
        List<File> starts = new ArrayList<>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {   // also from where the classes lie (e.g. target/test-classes)
            starts.add(new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception | Error ignored) {
        }
        for (File dir : starts) {
            for (; dir != null; dir = dir.getParentFile()) {
                File d = new File(dir, "stubs/server/data");
                if (d.isDirectory()) return d;
            }
        }
        return new File("stubs/server/data");
    }

    static void on(String path, String act, Handler h) {
        routes.put(path + "?" + act, h);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 0 && (type == null || !type.startsWith("multipart/"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String act = params.containsKey("act") ? params.remove("act").trim() : "";
            System.out.println("[stub] " + ex.getRequestMethod() + " " + path + " act=" + act + " " + params);
            Handler h = routes.get(path + "?" + act);
            if (h != null) {
                Object out;
                synchronized (StubServer.class) {
                    out = h.handle(new Req(params, state));
                }
                if (out == null) {
                    send(ex, 404, "text/plain", "no such thing".getBytes(StandardCharsets.UTF_8));
                } else {
                    String text = out instanceof String ? (String) out : GSON.toJson(out);
                    send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            File root = new File(dataDir(), "files").getCanonicalFile();
            File f = new File(root, path).getCanonicalFile();
            if ("GET".equals(ex.getRequestMethod()) && f.isFile() && f.getPath().startsWith(root.getPath())) {
                send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
            } else {
                send(ex, 404, "text/plain", ("unknown " + path + " act=" + act).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
