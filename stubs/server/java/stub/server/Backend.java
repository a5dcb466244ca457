// Backend stand-in (stubs/server): stands in for the app's backend server. A JDK HTTP server on 127.0.0.1 answering the
// paths the app calls from an in-memory store seeded from stubs/server/seed.json (or -Dserver.seed).
package stub.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    /** The areas: each class registers its paths in `register(Backend)`. Adding an area file means adding its line here. */
    static final List<Consumer<Backend>> AREAS = List.of(
            Core::register,
            Flow::register,
            OfficeApi::register,
            ContractApi::register,
            StockApi::register,
            OrderApi::register,
            CustomerApi::register,
            AttendanceApi::register,
            ReportApi::register
    );

    /** A path's handler. It returns a String (sent as is), an Api.Bin, or an object sent as JSON. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Store store;
    private final Flow flow;
    private final Map<String, Object> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private HttpServer server;
    private ExecutorService pool;

    Backend(Store store) {
        this.store = store;
        this.flow = new Flow(store);
        for (Consumer<Backend> area : AREAS) area.accept(this);
    }

    /** Starts a stand-in with a fresh store from the seed file on `port` (0 = a free port). */
    public static Backend start(int port) {
        Backend b = new Backend(Store.load());
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.pool);
        b.server.createContext("/", b::exchange);
        b.server.start();
        return b;
    }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(b.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public Store store() {
        return store;
    }

    public Flow flow() {
        return flow;
    }

    /** Registers (or replaces) the handler of a path, e.g. `b.handle("/customer/getList", r -> ...)`. */
    public void handle(String path, Handler h) {
        handlers.put(path, h);
    }

    /** The SMS code last issued for a phone. */
    public synchronized String lastCode(String mphone) {
        return codes.get(mphone);
    }

    synchronized String issueCode(String mphone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mphone, code);
        System.out.println("SMS code for " + mphone + ": " + code);
        return code;
    }

    synchronized String login(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("id"));
        return token;
    }

    synchronized void logout(String token) {
        if (token != null) tokens.remove(token);
    }

    synchronized JSONObject userFor(String token) {
        Object id = token == null ? null : tokens.get(token);
        return id == null ? null : store.find("user", id);
    }

    private Handler generic(String path) {
        int cut = path.lastIndexOf('/');
        if (cut <= 0) return null;
        String entity = Store.entityOf(path.substring(1, cut));
        switch (path.substring(cut + 1)) {
            case "getList": return r -> Api.list(r, entity);
            case "get": return r -> Api.get(r, entity);
            case "save": return r -> Api.saved(r, entity);
            case "delete": return r -> Api.delete(r, entity);
            default: return null;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            Object out;
            synchronized (this) {
                Handler h = handlers.get(r.path);
                if (h == null) h = generic(r.path);
                if (h == null) {
                    out = new Api.Bin(404, "text/plain;charset=UTF-8", ("No handler for " + r.path).getBytes(UTF_8));
                } else {
                    try {
                        out = h.handle(r);
                    } catch (Api.Halt halt) {
                        out = halt.body;
                    }
                }
            }
            Api.Bin bin = out instanceof Api.Bin ? (Api.Bin) out : out instanceof String
                    ? new Api.Bin(200, (Api.isJson((String) out) ? "application/json" : "text/plain") + ";charset=UTF-8", ((String) out).getBytes(UTF_8))
                    : new Api.Bin(200, "application/json;charset=UTF-8", Api.json(out).getBytes(UTF_8));
            ex.getResponseHeaders().set("Content-Type", bin.type);
            ex.sendResponseHeaders(bin.status, bin.data.length == 0 ? -1 : bin.data.length);
            ex.getResponseBody().write(bin.data);
        } catch (Exception e) {
            e.printStackTrace();
            byte[] msg = String.valueOf(e).getBytes(UTF_8);
            ex.sendResponseHeaders(500, msg.length);
            ex.getResponseBody().write(msg);
        } finally {
            ex.close();
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, Req.Upload> files = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type, params, files);
        } else if (body.length > 0) {
            form(new String(body, UTF_8), params);
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = cookie == null ? null : Pattern.compile("authToken=([^;\\s]+)").matcher(cookie);
        return new Req(this, ex.getRequestURI().getPath(), params, files, m != null && m.find() ? m.group(1) : null);
    }

    private static void form(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            if (!k.isEmpty()) params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static void multipart(byte[] body, String type, Map<String, String> params, Map<String, Req.Upload> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        byte[] boundary = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name != null) {
                if (filename == null) {
                    params.put(name, new String(data, UTF_8));
                } else {
                    Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                    files.put(name, new Req.Upload(name, filename, ct.find() ? ct.group(1).trim() : "application/octet-stream", data));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile(";\\s*" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
