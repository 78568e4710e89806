/*
 * Stand-in for the app's JSON backend (not ours): an HTTPS server on port 443 of the address the
 * backend hosts resolve to (stubs/tls/hosts, read by the JVM through -Djdk.net.hosts.file), with a
 * certificate for every backend host signed by the CA pinned in assets/22846480.crt. All hosts are
 * one backend. State lives in memory, seeded from stubs/backend/data/*.json; reset() reloads it.
 * Tests and the start command call start(); the server ends with their JVM.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    public static final Path DATA = Paths.get("stubs/backend/data");
    private static final String STORE = "stubs/tls/server.p12";
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    private static HttpsServer server;
    private static final Map<Pattern, Route> routes = new LinkedHashMap<Pattern, Route>();
    /** Answers a test puts before the routes until the next reset(): a backend that fails or replies otherwise. */
    private static final Map<Pattern, Route> overrides = new LinkedHashMap<Pattern, Route>();
    /** The backend's state: one JSON value per data file, by file name without ".json". */
    static final Map<String, Object> db = new LinkedHashMap<String, Object>();
    /** Requests seen, newest last ("GET /path?query"), so a run can show what the app sent. */
    public static final List<String> log = new ArrayList<String>();

    public interface Route {
        /** Returns the reply: a String (JSON or text) or a byte[] (a file). */
        Object answer(Request r) throws Exception;
    }

    public static class Request {
        public final Matcher match;
        public final byte[] body;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();

        Request(String query, Matcher match, byte[] body) {
            this.match = match;
            this.body = body;
            if (query == null) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
            }
        }

        /** First value of a query parameter, null when absent. */
        public String q(String key) {
            List<String> values = params.get(key);
            return values == null ? null : values.get(0);
        }

        public List<String> all(String key) {
            List<String> values = params.get(key);
            return values == null ? new ArrayList<String>() : values;
        }

        public String group(int i) {
            return match.group(i);
        }

        /** The member whose token the request carries, or null. */
        public JSONObject member() throws JSONException {
            String token = q("token");
            JSONArray members = members();
            for (int i = 0; i < members.length(); i++) {
                JSONObject m = members.getJSONObject(i);
                if (token != null && token.equals(m.optString("Token", null))) return m;
            }
            return null;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static void route(String regex, Route r) {
        routes.put(Pattern.compile(regex), r);
    }

    /** Answers requests whose path matches with r until the next reset(); an exception in r is a server error. */
    public static synchronized void override(String regex, Route r) {
        overrides.put(Pattern.compile(regex), r);
    }

    /** {"Status":0,"Body":body} */
    public static String ok(Object body) throws JSONException {
        return new JSONObject().put("Status", 0).put("Body", body).toString();
    }

    /** {"Status":status,"Body":message} */
    public static String fail(int status, String message) throws JSONException {
        return new JSONObject().put("Status", status).put("Body", message).toString();
    }

    /** The reply for a request that needs a member and carries no valid token. */
    public static String notLoggedIn() throws JSONException {
        return fail(1, "Please log in again.");
    }

    public static JSONArray members() {
        return (JSONArray) db.get("members");
    }

    public static synchronized void start() throws Exception {
        if (server != null) return;
        reset();
        AccountApi.register();
        JobsApi.register();
        ContentApi.register();
        ResumeApi.register();
        ApplyApi.register();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(STORE)) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress address = InetAddress.getByName("www.careerboard.example");
        server = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    /** Stops answering, as a backend out of reach; start() brings it back. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
        routes.clear();
    }

    /** Reloads every data file, dropping all changes. */
    public static synchronized void reset() throws Exception {
        db.clear();
        log.clear();
        overrides.clear();
        try (var files = Files.list(DATA)) {
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                String name = p.getFileName().toString();
                if (!name.endsWith(".json")) continue;
                String text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8).trim();
                db.put(name.substring(0, name.length() - 5),
                        text.startsWith("[") ? new JSONArray(text) : new JSONObject(text));
            }
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            Object reply = null;
            synchronized (StandInServer.class) {
                log.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
                List<Map.Entry<Pattern, Route>> all = new ArrayList<Map.Entry<Pattern, Route>>(overrides.entrySet());
                all.addAll(routes.entrySet());
                for (Map.Entry<Pattern, Route> e : all) {
                    Matcher m = e.getKey().matcher(path);
                    if (m.matches()) {
                        reply = e.getValue().answer(new Request(query, m, body));
                        break;
                    }
                }
            }
            byte[] out;
            if (reply == null) {
                out = "Not found".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(404, out.length);
            } else {
                boolean text = reply instanceof String;
                out = text ? ((String) reply).getBytes(StandardCharsets.UTF_8) : (byte[]) reply;
                ex.getResponseHeaders().add("Content-Type", !text ? contentType(path)
                        : ((String) reply).startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
                ex.sendResponseHeaders(200, out.length);
            }
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        if (path.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    /** A file of the data folder, or null. */
    public static byte[] file(String name) throws Exception {
        Path p = DATA.resolve(name).normalize();
        if (!p.startsWith(DATA) || !Files.isRegularFile(p)) return null;
        return Files.readAllBytes(p);
    }

    /** The multipart parts of a request body: name -> bytes, for the uploads. */
    public static Map<String, List<byte[]>> parts(Request r) {
        Map<String, List<byte[]>> parts = new LinkedHashMap<String, List<byte[]>>();
        String text = new String(r.body, StandardCharsets.ISO_8859_1);
        int first = text.indexOf("\r\n");
        if (!text.startsWith("--") || first < 0) return parts;
        String boundary = text.substring(0, first);
        for (String part : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) continue;
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.computeIfAbsent(name.group(1), k -> new ArrayList<byte[]>()).add(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
