/*
 * A stand-in for the document-library server, which cannot be had here.
 * This file: the core - settings, the HTTP server, routing, request parsing, JSON answers and the
 * two session kinds (cookie below system version 5, Authorization token from 5 on).
 * The areas register their endpoints from GlobalApi, ResourceApi, ContactApi and ShareApi; the
 * state they work on is State (loaded from seed.json).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LibraryServer {

    /** Settings; each can come from a system property (stub.*) or a --name=value argument. */
    public static final class Settings {
        public int port = 8080;
        /** Reported by /global/getSystemVersion; its first digit picks the session kind. */
        public String systemVersion = "4.x";
        public Path seed = Paths.get("stubs/server/seed.json");
        /** Uploaded bytes, thumbnails and profile pictures; null = a new temp folder. */
        public Path dataDir;
        /** The XMPP server the config points at (serviceUrl.ims = host:port + "/"). */
        public String imsHost = "localhost";
        public int imsPort = 5222;
        public int apkCode = 68;
        public String apkVersion = "8.6.10";

        boolean tokenSessions() {
            return !systemVersion.isEmpty() && Character.isDigit(systemVersion.charAt(0))
                    && systemVersion.charAt(0) >= '5';
        }
    }

    /** One logged-in session: a cookie id (version < 5) or a token (version >= 5). */
    static final class Session {
        final String id;
        final State.User user;
        int memberId;

        Session(String id, State.User user) {
            this.id = id;
            this.user = user;
            this.memberId = user.memberId;
        }
    }

    /** An uploaded multipart section. */
    static final class Part {
        String filename;
        byte[] data;
    }

    /** A non-JSON answer: a file (with an optional byte range). */
    static final class Reply {
        String type = "application/octet-stream";
        String filename;
        Path file;

        static Reply file(Path file, String filename) {
            Reply r = new Reply();
            r.file = file;
            r.filename = filename;
            String t = URLConnection.guessContentTypeFromName(file.getFileName().toString());
            if (t != null) r.type = t;
            return r;
        }
    }

    /** A refusal: http status plus the {code, detail} body the app shows. */
    static final class ApiError extends RuntimeException {
        final int http, code;

        ApiError(int http, int code, String detail) {
            super(detail);
            this.http = http;
            this.code = code;
        }
    }

    /** Business error answered with HTTP 200 and {code, detail}: the app checks code and shows detail. */
    static ApiError fail(int code, String detail) {
        return new ApiError(200, code, detail);
    }

    interface Handler {
        Object handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final boolean needsSession;
        final Handler handler;

        Route(String method, boolean needsSession, Handler handler) {
            this.method = method;
            this.needsSession = needsSession;
            this.handler = handler;
        }
    }

    /** One request: its parameters (query, form or multipart), files, session and reply headers. */
    final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        Session session;

        Req(HttpExchange ex, String path) {
            this.ex = ex;
            this.path = path;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        Headers out() {
            return ex.getResponseHeaders();
        }

        State.User user() {
            return session.user;
        }

        /** The server's own URL as the client reached it, without a trailing slash. */
        String base() {
            String host = header("Host");
            return "http://" + (host != null ? host : "localhost:" + port());
        }

        String str(String name, String def) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? def : v.get(0);
        }

        String str(String name) {
            String v = str(name, null);
            if (v == null) throw fail(400, "缺少参数 " + name);
            return v;
        }

        int num(String name) {
            try {
                return Integer.parseInt(str(name).trim());
            } catch (NumberFormatException e) {
                throw fail(400, "参数 " + name + " 不是数字");
            }
        }

        int num(String name, int def) {
            return params.containsKey(name) ? num(name) : def;
        }

        boolean bool(String name) {
            return Boolean.parseBoolean(str(name, "false").trim());
        }

        /** Repeated fields (id=3&id=7) and separated lists ("3,7" or "3;7;") alike. */
        List<String> list(String name) {
            List<String> out = new ArrayList<>();
            for (String v : params.getOrDefault(name, List.of()))
                for (String s : v.split("[,;]")) if (!s.trim().isEmpty()) out.add(s.trim());
            return out;
        }

        List<Integer> nums(String name) {
            List<Integer> out = new ArrayList<>();
            try {
                for (String s : list(name)) out.add(Integer.parseInt(s));
            } catch (NumberFormatException e) {
                throw fail(400, "参数 " + name + " 不是数字");
            }
            return out;
        }
    }

    final Settings settings;
    final State state;
    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final java.util.Set<String> loginSteps = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private Path tempData;

    private LibraryServer(Settings settings) throws IOException {
        this.settings = settings;
        System.setProperty("java.awt.headless", "true");   // thumbnails are drawn without a display
        if (settings.dataDir == null) {
            settings.dataDir = Files.createTempDirectory("weblib-stub-data");
            tempData = settings.dataDir;
        }
        this.state = State.load(settings.seed, settings.dataDir);
        GlobalApi.register(this);
        ResourceApi.register(this);
        ContactApi.register(this);
        ShareApi.register(this);
        http = HttpServer.create(new InetSocketAddress(settings.port), 64);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server; port 0 picks a free port. seed / dataDir may be null for the defaults. */
    public static LibraryServer start(int port, String systemVersion, Path seed, Path dataDir) throws IOException {
        Settings s = new Settings();
        s.port = port;
        if (systemVersion != null) s.systemVersion = systemVersion;
        if (seed != null) s.seed = seed;
        s.dataDir = dataDir;
        return new LibraryServer(s);
    }

    public static LibraryServer start(Settings settings) throws IOException {
        return new LibraryServer(settings);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The URL the app uses as server address, e.g. "http://localhost:8080/". */
    public String url() {
        return "http://localhost:" + port() + "/";
    }

    /** Stops the server; a data folder it made itself is deleted. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (tempData != null) try (java.util.stream.Stream<Path> all = Files.walk(tempData)) {
            all.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // a temp folder left behind is harmless
        }
    }

    /** Standalone start: settings from system properties stub.port, stub.systemVersion, stub.seed,
     *  stub.data, stub.ims (host:port), stub.apkCode, stub.apkVersion, or the same names as
     *  --port=... --systemVersion=... arguments. --accounts only lists the seed's accounts. */
    public static void main(String[] args) throws IOException {
        Map<String, String> o = new LinkedHashMap<>();
        for (String k : new String[]{"port", "systemVersion", "seed", "data", "ims", "apkCode", "apkVersion"})
            if (System.getProperty("stub." + k) != null) o.put(k, System.getProperty("stub." + k));
        for (String a : args) {
            int eq = a.indexOf('=');
            if (a.startsWith("--")) o.put(a.substring(2, eq < 0 ? a.length() : eq), eq < 0 ? "" : a.substring(eq + 1));
        }
        Settings s = new Settings();
        if (o.containsKey("port")) s.port = Integer.parseInt(o.get("port"));
        if (o.containsKey("systemVersion")) s.systemVersion = o.get("systemVersion");
        if (o.containsKey("seed")) s.seed = Paths.get(o.get("seed"));
        if (o.containsKey("data")) s.dataDir = Paths.get(o.get("data"));
        if (o.containsKey("ims")) {
            String[] hp = o.get("ims").split(":");
            s.imsHost = hp[0];
            if (hp.length > 1) s.imsPort = Integer.parseInt(hp[1]);
        }
        if (o.containsKey("apkCode")) s.apkCode = Integer.parseInt(o.get("apkCode"));
        if (o.containsKey("apkVersion")) s.apkVersion = o.get("apkVersion");
        if (o.containsKey("accounts")) {   // "account<TAB>password" per seed user, for the XMPP script
            for (State.User u : State.load(s.seed, null).users) System.out.println(u.account + "\t" + u.password);
            return;
        }
        if (s.dataDir != null) Files.createDirectories(s.dataDir);
        LibraryServer server = start(s);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stub library server on port " + server.port() + ", systemVersion "
                + s.systemVersion + (s.tokenSessions() ? " (token sessions)" : " (cookie sessions)")
                + ", seed " + s.seed.toAbsolutePath() + ", data " + s.dataDir);
    }

    // ---------------------------------------------------------------- routing

    /** Registers an endpoint; a path ending in "/" serves everything below it. */
    void route(String method, String path, boolean needsSession, Handler handler) {
        routes.put(path, new Route(method, needsSession, handler));
    }

    /** Finds the route; a path with a leading prefix (a base URL with a path, like
     *  "group/replyShare.action" resolved against it) falls back to its tail. */
    private Map.Entry<String, Route> find(String path) {
        for (String p = path; ; ) {
            Route r = routes.get(p);
            if (r != null) return Map.entry(p, r);
            for (Map.Entry<String, Route> e : routes.entrySet())
                if (e.getKey().endsWith("/") && p.startsWith(e.getKey())) return Map.entry(p, e.getValue());
            int next = p.indexOf('/', 1);
            if (next < 0) return null;
            p = p.substring(next);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            // the app joins "http://host/" and "/path", so "//group/x" arrives; a URI reads "group" as its authority
            URI uri = ex.getRequestURI();
            String raw = uri.getScheme() == null && uri.getRawAuthority() != null
                    ? "//" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
            String path = URI.create("http://h" + raw.replaceAll("/{2,}", "/")).getPath();
            Map.Entry<String, Route> found = find(path);
            if (found == null) throw new ApiError(404, 404, "没有这个接口: " + path);
            Route route = found.getValue();
            if (!route.method.equals(ex.getRequestMethod())) throw new ApiError(405, 405, "请求方法不对");
            Req req = new Req(ex, found.getKey());
            parse(req);
            req.session = findSession(req);
            if (route.needsSession && req.session == null) throw new ApiError(401, 401, "未登录或登录已失效");
            Object answer;
            synchronized (state) {
                answer = route.handler.handle(req);
            }
            if (answer instanceof Reply) send(ex, (Reply) answer);
            else sendJson(ex, 200, answer);
        } catch (ApiError e) {
            sendJson(ex, e.http, obj("code", e.code, "detail", e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, obj("code", 500, "detail", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- sessions

    /** Version < 5: the JSESSIONID cookie. Version >= 5: the Authorization token; the login steps
     *  after authenticate (selectMember, status) also take the cookie, because the app's shared
     *  LoginModel sends them without a token. */
    Session findSession(Req req) {
        String id = null, token = req.header("Authorization"), cookies = req.header("Cookie");
        if (cookies != null && (!settings.tokenSessions() || loginSteps.contains(req.path)))
            for (String c : cookies.split(";"))
                if (c.trim().startsWith("JSESSIONID=")) id = c.trim().substring(11);
        if (settings.tokenSessions() && token != null) id = token;
        return id == null ? null : sessions.get(id.trim());
    }

    /** Marks a path as a login step (see findSession). */
    void loginStep(String path) {
        loginSteps.add(path);
    }

    /** Opens a session for the user and sets its cookie; from version 5 on the caller also hands
     *  out its id as the token. */
    Session openSession(Req req, State.User user) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder id = new StringBuilder();
        for (byte x : b) id.append(String.format("%02x", x));
        Session s = new Session(id.toString(), user);
        sessions.put(s.id, s);
        req.out().add("Set-Cookie", "JSESSIONID=" + s.id + "; Path=/; HttpOnly");
        return s;
    }

    // ---------------------------------------------------------------- request parsing

    private static void parse(Req req) throws IOException {
        decodeForm(req.ex.getRequestURI().getRawQuery(), req.params);
        String type = req.header("Content-Type");
        if (type == null || "GET".equals(req.ex.getRequestMethod())) return;
        byte[] body = readAll(req.ex.getRequestBody());
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), req.params);
        } else if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) multipart(body, m.group(1), req);
        }
    }

    private static void decodeForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static void multipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2); // minus CRLF
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) {
                    Part p = new Part();
                    p.filename = file.group(1);
                    p.data = data;
                    req.files.put(name.group(1), p);
                } else {
                    req.params.computeIfAbsent(name.group(1), x -> new ArrayList<>())
                            .add(new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- answers

    /** A JSON object from key/value pairs, in order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** {code: 200, detail: "ok", ...more}. */
    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("code", 200, "detail", "ok");
        m.putAll(obj(kv));
        return m;
    }

    /** {code: 200, detail: "ok"} plus the given members. */
    static Map<String, Object> ok(Map<String, Object> more) {
        Map<String, Object> m = ok();
        m.putAll(more);
        return m;
    }

    private void sendJson(HttpExchange ex, int status, Object answer) throws IOException {
        byte[] b = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    /** Sends a file; it honours "Range: bytes=N-" (the app's only kind) with 206. */
    private void send(HttpExchange ex, Reply r) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", r.type);
        if (r.filename != null)
            h.set("Content-Disposition", "attachment; filename*=UTF-8''"
                    + URLEncoder.encode(r.filename, StandardCharsets.UTF_8).replace("+", "%20"));
        long len = Files.size(r.file), from = 0, to = len - 1;
        int status = 200;
        h.set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range.trim());
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (from >= len) {
                h.set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        long count = to - from + 1;
        ex.sendResponseHeaders(status, count <= 0 ? -1 : count);
        if (count <= 0) return;
        try (RandomAccessFile f = new RandomAccessFile(r.file.toFile(), "r"); OutputStream o = ex.getResponseBody()) {
            f.seek(from);
            byte[] buf = new byte[8192];
            while (count > 0) {
                int n = f.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) break;
                o.write(buf, 0, n);
                count -= n;
            }
        }
    }
}
