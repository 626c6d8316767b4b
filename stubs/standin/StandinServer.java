// Stand-in for the app's outside web services (offer wall user API, location look-up, the app's
// backend, offer feeds), for running and testing here. JDK only; data comes from offers.json.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Unlike the real services, every host answers from one local port, its name taken from the first
 * path segment, and feeds and items come from offers.json, while all other state lives in memory
 * under one lock and is lost on reset.
 */
public final class StandinServer {
    private static final String BACKEND = "/_ah/api/handlert/v1/";
    private static final String SHORTENER = "/_ah/api/shareandearn/v1/object/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private record Txn(int id, String description, String timestamp, int adjustment) {}
    private record Reply(int status, String type, String body) {}

    private static HttpServer server;
    private static Map<String, Object> data;
    private static final Map<String, List<Txn>> txns = new HashMap<>();
    private static int nextTxnId = 1;
    private static final Map<String, int[]> refs = new HashMap<>(); // code -> {count_referred, points_left}
    private static final Map<String, String[]> backups = new HashMap<>(); // ip -> {uid, code}
    private static final List<String> rewardRequests = new ArrayList<>();
    private static final Map<String, Integer> installCounts = new HashMap<>();
    private static final Map<String, String> shortLinks = new HashMap<>();
    private static final List<String> seen = new ArrayList<>();
    private static final List<String> failing = new ArrayList<>();

    private StandinServer() {}

    /** Starts the server once per class loader, sets standin.port, installs the redirect; returns the port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                data = loadData();
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "standin-worker");
                    t.setDaemon(true);
                    return t;
                }));
                s.createContext("/", StandinServer::handle);
                // The dispatcher thread inherits daemon status from the thread that starts it.
                Thread starter = new Thread(s::start, "standin-start");
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = s;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("stand-in server failed to start", e);
            }
        }
        int port = server.getAddress().getPort();
        System.setProperty("standin.port", String.valueOf(port)); // again each call: sandboxes share the property
        UrlRedirect.install();
        return port;
    }

    /** Clears all in-memory state (the data file stays loaded). */
    public static synchronized void reset() {
        txns.clear();
        nextTxnId = 1;
        refs.clear();
        backups.clear();
        rewardRequests.clear();
        installCounts.clear();
        shortLinks.clear();
        seen.clear();
        failing.clear();
    }

    // ---- for tests ----

    /** Until the next reset, requests whose "METHOD host/path" starts with the prefix answer 500. */
    public static synchronized void fail(String prefix) {
        failing.add(prefix);
    }

    public static synchronized void addTransaction(String uid, int adjustment, String description) {
        record(uid, adjustment, description);
    }

    public static synchronized int balance(String uid) {
        return txns.getOrDefault(uid, List.of()).stream().mapToInt(Txn::adjustment).sum();
    }

    /** Descriptions of the user's transactions, oldest first. */
    public static synchronized List<String> transactions(String uid) {
        return txns.getOrDefault(uid, List.of()).stream().map(Txn::description).toList();
    }

    public static synchronized int referrals(String code) {
        int[] r = refs.get(code);
        return r == null ? 0 : r[0];
    }

    public static synchronized int points(String code) {
        int[] r = refs.get(code);
        return r == null ? 0 : r[1];
    }

    public static synchronized int installs(String subId) {
        return installCounts.getOrDefault(subId, 0);
    }

    /** Each as "uid/id/coins/extra/account". */
    public static synchronized List<String> rewardRequests() {
        return new ArrayList<>(rewardRequests);
    }

    /** The decoded link stored under the short code, or null. */
    public static synchronized String shortLink(String code) {
        return shortLinks.get(code);
    }

    /** "uid/code" of the account backup for that ip, or null. */
    public static synchronized String backupOf(String ip) {
        String[] b = backups.get(ip);
        return b == null ? null : b[0] + "/" + b[1];
    }

    /** Every request seen since the last reset, as host + raw path + "?" + raw query. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(seen);
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            try (InputStream in = ex.getRequestBody()) {
                in.readAllBytes();
            }
            reply = route(ex.getRequestMethod(), ex.getRequestURI(), ex.getRemoteAddress().getAddress().getHostAddress());
        } catch (IllegalArgumentException e) {
            reply = new Reply(400, TEXT, "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, TEXT, "stand-in error: " + e);
        }
        byte[] body = reply.body().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static synchronized Reply route(String method, URI uri, String caller) {
        String raw = uri.getRawPath();
        String query = uri.getRawQuery();
        int slash = raw.indexOf('/', 1);
        String host = (slash < 0 ? raw.substring(1) : raw.substring(1, slash)).toLowerCase(Locale.ROOT);
        String path = slash < 0 ? "/" : raw.substring(slash);
        seen.add(host + path + (query == null ? "" : "?" + query));
        for (String prefix : failing)
            if ((method + " " + host + path).startsWith(prefix)) return new Reply(500, TEXT, "failing on purpose");
        Map<String, String> q = parseQuery(query);
        String[] m;

        if (host.equals("adscendmedia.com")
                && (m = match(path, "/adwall/api/publisher/*/profile/*/user/*/transactions.json")) != null) {
            String uid = decode(m[2]);
            return method.equals("POST") ? postTransaction(uid, q) : userTransactions(uid);
        }
        // No look-up is made: the country is the standin.country property, US by default, for
        // every caller, and only query echoes the caller's address.
        if ((host.equals("location.example") || host.equals("geo.example")) && path.equals("/getloc"))
            return json(obj("countryCode", System.getProperty("standin.country", "US"), "query", caller));
        if (host.endsWith(".example") && path.startsWith(BACKEND)) {
            String[] s = path.substring(BACKEND.length()).split("/", -1);
            for (int i = 0; i < s.length; i++) s[i] = decode(s[i]);
            return backend(s);
        }
        if (host.endsWith(".example") && path.startsWith(SHORTENER)) {
            String[] s = path.substring(SHORTENER.length()).split("/", -1);
            if (s.length != 3) return notFound();
            String code = decode(s[0]);
            if (shortLinks.containsKey(code)) return code(0);
            shortLinks.put(code, URLDecoder.decode(s[1], UTF_8)); // the app encodes it with URLEncoder
            return code(1);
        }
        if (host.equals("mobverify.com") && (path.equals("/api/v1/") || path.equals("/api/v1")))
            return json(obj("offers", feed("mobverify", q, "country", "device", "ctype")));
        if (host.equals("partners.mobligo.com") && path.equals("/api/api_offers/get_all"))
            return json(data.get("mobligo"));
        if (host.equals("www.adworkmedia.com") && path.equals("/api/index.php"))
            return json(feed("adwork", q, "country_code"));
        return notFound();
    }

    private static Reply backend(String[] s) {
        String op = s[0];
        int n = s.length;
        if (op.equals("serverDate") && n == 1)
            return json(obj("requestMessage", new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH).format(new Date())));
        if (op.equals("object") && n == 2) { // reserve a referral code
            if (refs.containsKey(s[1])) return code(0);
            refs.put(s[1], new int[2]);
            return code(1);
        }
        if (op.equals("object") && n == 3 && s[2].equals("none")) { // a new user enters a code
            int[] r = refs.get(s[1]);
            if (r == null) return code(0);
            r[0]++;
            r[1]++;
            return code(1);
        }
        if (op.equals("retrieveRef") && n == 2) {
            int[] r = refs.get(s[1]);
            return r == null ? code(0) : json(obj("referral_id", s[1], "count_referred", r[0], "points_left", r[1]));
        }
        if (op.equals("twoupdateRef") && n == 2) {
            int[] r = refs.get(s[1]);
            if (r == null) return code(0);
            r[1] = 0;
            return code(1);
        }
        if (op.equals("userAccountI") && n == 4) {
            backups.put(s[1], new String[] {s[2], s[3]});
            return code(1);
        }
        if (op.equals("userAccountG") && n == 2) {
            String[] b = backups.get(s[1]);
            return b == null ? new Reply(200, TEXT, "no backup") : json(obj("uniqueUserID", b[0], "referralid", b[1]));
        }
        if (op.equals("putRequest") && n == 6) {
            rewardRequests.add(String.join("/", s[1], s[2], s[3], s[4], s[5]));
            return json(obj("requestCode", "1"));
        }
        if (op.equals("trackInstalls") && n == 2) {
            int count = installCounts.merge(s[1], 1, Integer::sum);
            return new Reply(200, TEXT, "recorded " + count);
        }
        if (op.equals("offer_Get") && n == 1)
            return json(obj("items", data.get("items")));
        return notFound();
    }

    private static Reply userTransactions(String uid) {
        List<Txn> list = txns.get(uid);
        if (list == null || list.isEmpty()) return new Reply(200, TEXT, "no transactions");
        List<Object> out = new ArrayList<>();
        for (Txn t : list)
            out.add(obj("transaction_id", String.valueOf(t.id()), "description", t.description(),
                    "timestamp", t.timestamp(), "currency_adjustment", t.adjustment()));
        return json(obj("currency_count", balance(uid), "transactions", out));
    }

    private static Reply postTransaction(String uid, Map<String, String> q) {
        String adj = q.get("currency_adjustment");
        if (adj == null) return new Reply(400, JSON, toJson(obj("status", "error", "message", "currency_adjustment required")));
        Txn t = record(uid, Integer.parseInt(adj.trim()), q.getOrDefault("description", ""));
        return json(obj("status", "ok", "transaction_id", t.id(), "currency_count", balance(uid)));
    }

    private static Txn record(String uid, int adjustment, String description) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        Txn t = new Txn(nextTxnId++, description == null ? "" : description, now, adjustment);
        txns.computeIfAbsent(uid, k -> new ArrayList<>()).add(t);
        return t;
    }

    /** Entries of data[name] whose filter fields equal the query's, without the filter fields. */
    @SuppressWarnings("unchecked")
    private static List<Object> feed(String name, Map<String, String> q, String... keys) {
        List<Object> out = new ArrayList<>();
        for (Object o : (List<Object>) data.get(name)) {
            Map<String, Object> entry = new LinkedHashMap<>((Map<String, Object>) o);
            boolean ok = true;
            for (String k : keys) ok &= String.valueOf(entry.remove(k)).equalsIgnoreCase(q.get(k));
            if (ok) out.add(entry);
        }
        return out;
    }

    // ---- small helpers ----

    /** Segments of path matching pattern ('*' = any one non-empty segment), or null. */
    private static String[] match(String path, String pattern) {
        String[] p = pattern.split("/", -1), s = path.split("/", -1);
        if (p.length != s.length) return null;
        List<String> caught = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*") && !s[i].isEmpty()) caught.add(s[i]);
            else if (!p[i].equals(s[i])) return null;
        }
        return caught.toArray(new String[0]);
    }

    /** Percent-decodes a path segment ('+' stays '+'). */
    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), UTF_8);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.putIfAbsent(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return q;
    }

    private static Reply json(Object value) {
        return new Reply(200, JSON, toJson(value));
    }

    private static Reply code(int requestCode) {
        return json(obj("requestCode", requestCode));
    }

    private static Reply notFound() {
        return new Reply(404, TEXT, "not found");
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> loadData() throws IOException {
        try (InputStream in = StandinServer.class.getResourceAsStream("offers.json")) {
            if (in == null) throw new IOException("standin/offers.json is not on the class path");
            return (Map<String, Object>) new JsonReader(new String(in.readAllBytes(), UTF_8)).document();
        }
    }

    // ---- JSON out ----

    static String toJson(Object value) {
        StringBuilder b = new StringBuilder();
        write(b, value);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v instanceof Map<?, ?> map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                b.append(sep);
                quote(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof List<?> list) {
            b.append('[');
            String sep = "";
            for (Object o : list) {
                b.append(sep);
                write(b, o);
                sep = ",";
            }
            b.append(']');
        } else if (v instanceof String s) {
            quote(b, s);
        } else {
            b.append(v); // numbers, booleans, null
        }
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }

    // ---- JSON in: objects to LinkedHashMap, arrays to ArrayList, numbers to Long or Double ----

    static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String text) {
            s = text;
        }

        Object document() {
            Object v = value();
            skipSpace();
            if (i != s.length()) throw error("trailing text");
            return v;
        }

        private Object value() {
            skipSpace();
            char c = peek();
            if (c == '{') return object();
            if (c == '[') return array();
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            return number();
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            skipSpace();
            if (peek() == '}') { i++; return m; }
            while (true) {
                skipSpace();
                if (peek() != '"') throw error("expected a key");
                String key = string();
                skipSpace();
                expect(':');
                m.put(key, value());
                skipSpace();
                if (peek() == ',') { i++; continue; }
                expect('}');
                return m;
            }
        }

        private List<Object> array() {
            List<Object> list = new ArrayList<>();
            i++;
            skipSpace();
            if (peek() == ']') { i++; return list; }
            while (true) {
                list.add(value());
                skipSpace();
                if (peek() == ',') { i++; continue; }
                expect(']');
                return list;
            }
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                char c = peek();
                i++;
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = peek();
                i++;
                switch (e) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> b.append(e); // \" \\ \/
                }
            }
        }

        private Number number() {
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String t = s.substring(start, i);
            if (t.isEmpty()) throw error("unexpected character");
            if (t.matches("-?\\d+")) return Long.valueOf(t);
            return Double.valueOf(t);
        }

        private char peek() {
            if (i >= s.length()) throw error("unexpected end");
            return s.charAt(i);
        }

        private void expect(char c) {
            if (peek() != c) throw error("expected '" + c + "'");
            i++;
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private IllegalStateException error(String what) {
            return new IllegalStateException("offers.json: " + what + " at offset " + i);
        }
    }
}
