// Stand-in for the servers the apps fetch from (picture search, hot words, remote config and assets, launch settings).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the servers the apps fetch from, which can't be had here: the picture search server
 * (pic.sogou.com /pics), the hot-word server (/soso/content/get_words.php), the remote config, asset and
 * CDN hosts (files by path, the placeholder pictures, the avatar lists) and the launch screen's settings
 * server (/app/&lt;package&gt;/getMessage and /isVideoAd). Listens on 127.0.0.1:80 and answers every Host
 * the same way; stubs/hosts maps the host names to 127.0.0.1. All answers are worked out from the files
 * in stubs/data (and tupian's assets for /touxiang/all/).
 */
@SuppressWarnings("unchecked")
public class StubServer implements HttpHandler {
    private static final int PAGE = 12;
    private static final String PIC_BASE = "http://pic.sogou.com/img/";

    private final Path data;
    private final Path assets;

    public StubServer(File stubsDir) {
        data = stubsDir.toPath().resolve("data").toAbsolutePath().normalize();
        assets = stubsDir.toPath().resolve("../tupian/src/main/assets").toAbsolutePath().normalize();
    }

    /** Starts the server and keeps running until the process is stopped. */
    public static void main(String[] args) throws IOException, InterruptedException {
        start(null);
        System.out.println("stub server listening on 127.0.0.1:80, data " + stubsDir());
        Thread.currentThread().join();
    }

    /** For tests: reuses a server already listening on 127.0.0.1:80, else starts one in this process. */
    public static synchronized void ensureRunning() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return;
        } catch (IOException notListening) {
            // nothing there: start one here
        }
        final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        try {
            // started from a thread of the daemon pool, so the server's dispatcher thread is a daemon too
            pool.submit(new Callable<Void>() {
                public Void call() throws IOException {
                    start(pool);
                    return null;
                }
            }).get();
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    private static void start(ExecutorService executor) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        server.createContext("/", new StubServer(stubsDir()));
        server.setExecutor(executor);
        server.start();
    }

    /** -Dstubs.dir, else the stubs folder of the first folder up from the working directory that holds stubs/hosts. */
    static File stubsDir() {
        String set = System.getProperty("stubs.dir");
        if (set != null) return new File(set);
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            if (new File(dir, "stubs/hosts").isFile()) return new File(dir, "stubs");
        }
        throw new IllegalStateException("no stubs/hosts above " + System.getProperty("user.dir"));
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String[] parts = path.split("/");
            if (path.equals("/pics") && (q.get("query") == null || q.get("query").isEmpty())) {
                send(ex, 400, "text/plain", "no query".getBytes("UTF-8"));
            } else if (path.equals("/pics")) {
                send(ex, 200, "application/json; charset=GB2312", write(pics(q)).getBytes("GB2312"));
            } else if (path.equals("/soso/content/get_words.php")) {
                List<Object> words = (List<Object>) read(data.resolve("words.json"));
                int n = q.containsKey("count") ? Integer.parseInt(q.get("count")) : words.size();
                sendJson(ex, obj("words", words.subList(0, Math.max(0, Math.min(n, words.size())))));
            } else if (parts.length == 4 && parts[1].equals("app") && (parts[3].equals("getMessage") || parts[3].equals("isVideoAd"))) {
                Map<String, Object> entry = (Map<String, Object>) ((Map<String, Object>) read(data.resolve("launch-settings.json"))).get(parts[2]);
                Object d;
                if (parts[3].equals("isVideoAd")) d = obj("isVideoAd", entry != null && Boolean.TRUE.equals(entry.get("isVideoAd")));
                else if (entry == null) d = obj("apkInfo", obj("enabled", false));
                else d = obj("advertPos", entry.get("advertPos"), "apkInfo", entry.get("apkInfo"));
                sendJson(ex, obj("code", 0, "data", d));
            } else if (path.startsWith("/touxiang/all/")) {
                sendFile(ex, assets, path.substring("/touxiang/all/".length()));
            } else {
                sendFile(ex, data, path.substring(1));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    /** The pictures whose keywords occur in the query, in index order, one page from start. */
    private Map<String, Object> pics(Map<String, String> q) throws IOException {
        String query = q.containsKey("query") ? q.get("query") : "";
        int start = q.containsKey("start") ? Integer.parseInt(q.get("start")) : 0;
        List<Object> found = new ArrayList<Object>();
        for (Object o : (List<Object>) read(data.resolve("index.json"))) {
            Map<String, Object> pic = (Map<String, Object>) o;
            for (Object k : (List<Object>) pic.get("keywords")) {
                if (query.contains((String) k)) {
                    found.add(obj("thumbUrl", PIC_BASE + pic.get("file"), "pic_url", PIC_BASE + pic.get("file")));
                    break;
                }
            }
        }
        return obj("items", found.subList(Math.min(start, found.size()), Math.min(start + PAGE, found.size())));
    }

    /** A JSON object of the given keys and values, in that order. */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private void sendFile(HttpExchange ex, Path folder, String rel) throws IOException {
        Path file = folder.resolve(rel).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        String name = file.getFileName().toString();
        send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".json") ? "application/json; charset=UTF-8"
                : name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream", Files.readAllBytes(file));
    }

    private static void sendJson(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", write(value).getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // A minimal JSON reader and writer for the data files (objects, lists, strings, numbers, true/false/null).

    static Object read(Path file) throws IOException {
        return value(new String(Files.readAllBytes(file), "UTF-8"), new int[1]);
    }

    private static Object value(String s, int[] p) {
        while (Character.isWhitespace(s.charAt(p[0]))) p[0]++;
        char c = s.charAt(p[0]);
        if (c == '{' || c == '[') {
            p[0]++;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            List<Object> list = new ArrayList<Object>();
            while (true) {
                while (Character.isWhitespace(s.charAt(p[0])) || s.charAt(p[0]) == ',') p[0]++;
                if (s.charAt(p[0]) == (c == '{' ? '}' : ']')) break;
                if (c == '[') {
                    list.add(value(s, p));
                    continue;
                }
                String key = (String) value(s, p);
                while (s.charAt(p[0]) != ':') p[0]++;
                p[0]++;
                map.put(key, value(s, p));
            }
            p[0]++;
            return c == '{' ? map : list;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (p[0]++; s.charAt(p[0]) != '"'; p[0]++) {
                char ch = s.charAt(p[0]);
                if (ch == '\\') {
                    ch = s.charAt(++p[0]);
                    if (ch == 'u') ch = (char) Integer.parseInt(s.substring(p[0] + 1, (p[0] += 4) + 1), 16);
                    else if (ch == 'n') ch = '\n';
                }
                b.append(ch);
            }
            p[0]++;
            return b.toString();
        }
        int start = p[0];
        while (p[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(p[0])) < 0) p[0]++;
        String word = s.substring(start, p[0]);
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.equals("null")) return null;
        return word.contains(".") ? (Object) Double.valueOf(word) : (Object) Long.valueOf(word);
    }

    static String write(Object v) {
        if (v instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Iterator<Map.Entry<String, Object>> it = ((Map<String, Object>) v).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Object> e = it.next();
                b.append(write(e.getKey())).append(':').append(write(e.getValue())).append(it.hasNext() ? "," : "");
            }
            return b.append('}').toString();
        }
        if (v instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Iterator<?> it = ((List<?>) v).iterator(); it.hasNext(); ) b.append(write(it.next())).append(it.hasNext() ? "," : "");
            return b.append(']').toString();
        }
        if (v instanceof String) {
            return "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
        }
        return String.valueOf(v);
    }
}
