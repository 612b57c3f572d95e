/*
 * Stand-in for the servers that the apps call, which can't be had here. It is a small HTTP server
 * (the JDK's com.sun.net.httpserver) on the loopback address. Each base URL that the code names
 * gets one path prefix (the table in Routes.route), which the apps' URL settings point at.
 * - melnevex.lib.request.ServiceUrls: accounts, library-user, shop (v4), store, bookservice, me-user,
 *   au-user, me-catalog, au-catalog, message, log, push-reg, backend, and the payment hosts.
 * - app.evtetix.api.ApiUrls and app.library.*Api (user-api).
 * - gapp's ApiClient and its store.example SMS check.
 * - dorvarix's region analytics hosts.
 * Answers are computed from the catalog in catalog.json and from per-user state kept in memory
 * (see Data). Downloads are made by Content. Payment, Play billing and carrier billing answer
 * unpaid; analytics and push hosts accept and answer plainly.
 * Start: StubServer.start(port) returns the base URL (port 0 picks a free one); stop() ends it.
 * Audio chapter files go out over https (secureBase, a second listener on a free port), as the real
 * server's chapter links are https: its certificate for 127.0.0.1 is made at start with the JDK's
 * keytool, and keys() hands it to a client that trusts it.
 * From the shell: java -cp <classes and class path> stubserver.StubServer [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public final class StubServer {

    private static HttpServer server;
    private static HttpsServer secure;
    private static KeyStore keys;
    static Data data;
    static String base;
    static String secureBase;

    private StubServer() {
    }

    /** Starts the server on the loopback address (port 0: a free port) and returns its base URL, ending in "/". */
    public static synchronized String start(int port) throws Exception {
        if (server != null) return base;
        data = new Data();
        Gapp.reset();
        Accounts.reset();
        Dorvarix.EVENTS.clear();
        Routes.REPORTS.clear();
        Routes.UPLOADS.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secure.createContext("/", StubServer::handle);
        secure.setExecutor(server.getExecutor());
        secure.start();
        secureBase = "https://127.0.0.1:" + secure.getAddress().getPort() + "/";
        return base;
    }

    /** The https listener's certificate and key, for a client to trust (its only entry). */
    public static KeyStore keys() {
        return keys;
    }

    /** Makes a certificate for 127.0.0.1 with the JDK's keytool and a TLS context that serves it. */
    private static SSLContext tls() throws Exception {
        char[] pass = "stubserver".toCharArray();
        File file = File.createTempFile("stubserver", ".p12");
        file.delete();
        file.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stubserver",
                "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", new String(pass)).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) throw new IOException("keytool could not make the https certificate");
        keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    public static synchronized void stop() {
        if (server != null) {
            secure.stop(0);
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    /** One request, split into the prefix, the path segments after it, the query, the body and the caller. */
    static final class Req {
        String method, prefix, path, body;
        byte[] raw = new byte[0];
        List<String> seg;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, Object> json = Collections.emptyMap();
        HttpExchange ex;

        String q(String k) {
            String v = query.get(k);
            if (v == null && json.get(k) != null) v = json.get(k).toString();
            return v;
        }

        int qi(String k, int def) {
            try {
                String v = q(k);
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String s(int i) {
            return i < seg.size() ? seg.get(i) : "";
        }

        /** Segment after the given name, e.g. after("user") in app/x/user/7/library. */
        String after(String name) {
            int i = seg.indexOf(name);
            return i >= 0 && i + 1 < seg.size() ? seg.get(i + 1) : null;
        }

        boolean hideMature() {
            return "true".equalsIgnoreCase(query.get("hideMature"));
        }

        /** The access token in "Authorization: Token token=..." (or Bearer), or an accessToken parameter. */
        String token() {
            String h = ex.getRequestHeaders().getFirst("Authorization");
            if (h != null) {
                int i = h.indexOf('"');
                if (i >= 0) return h.substring(i + 1, h.lastIndexOf('"'));
                return h.replaceFirst("(?i)^(bearer|token)\\s+(token=)?", "").trim();
            }
            String t = q("accessToken");
            if (t == null) t = q("access_token");
            return t;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    static final class Resp {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<>();

        static Resp json(int status, Object o) {
            Resp r = new Resp();
            r.status = status;
            try {
                r.body = Data.JSON.writeValueAsBytes(o);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return r;
        }

        static Resp bytes(String type, byte[] b) {
            Resp r = new Resp();
            r.type = type;
            r.body = b;
            return r;
        }

        static Resp text(int status, String s) {
            Resp r = bytes("text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
            r.status = status;
            return r;
        }
    }

    /** Thrown by a route to answer with an HTTP error. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Resp resp;
        Req req = new Req();
        try {
            req.ex = ex;
            req.method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath();
            List<String> all = new ArrayList<>();
            for (String p : raw.split("/")) {
                if (!p.isEmpty()) all.add(URLDecoder.decode(p, "UTF-8"));
            }
            req.prefix = all.isEmpty() ? "" : all.get(0);
            req.seg = all.isEmpty() ? all : all.subList(1, all.size());
            req.path = String.join("/", req.seg);
            String rq = ex.getRequestURI().getRawQuery();
            if (rq != null) {
                for (String kv : rq.split("&")) {
                    int i = kv.indexOf('=');
                    String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                    req.query.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
            req.raw = readAll(ex.getRequestBody());
            req.body = new String(req.raw, StandardCharsets.UTF_8);
            String t = req.body.trim();
            if (t.startsWith("{")) {
                req.json = Data.JSON.readValue(t, Map.class);
            } else if (!t.isEmpty() && t.contains("=") && !t.startsWith("<")) {
                Map<String, Object> form = new LinkedHashMap<>();
                for (String kv : t.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) form.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
                req.json = form;
            }
            resp = Routes.route(req);
            if (resp == null) resp = Resp.json(404, Routes.error(404, "No such endpoint: " + req.method + " /" + req.prefix + "/" + req.path));
        } catch (Fail f) {
            resp = Resp.json(f.status, Routes.error(f.status, f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.json(500, Routes.error(500, String.valueOf(e)));
        }
        for (Map.Entry<String, String> h : resp.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", resp.type);
        boolean head = "HEAD".equals(req.method);
        // Spring's requests send POST and PUT bodies in streaming mode, where the JVM's HttpURLConnection drops the body
        // of a 401 answer (a device's keeps it); the store app reads the code from that body, so it goes out as 400.
        int status = resp.status == 401 && !"gapp".equals(req.prefix) && ("POST".equals(req.method) || "PUT".equals(req.method)) ? 400 : resp.status;
        ex.sendResponseHeaders(status, head || resp.body.length == 0 ? -1 : resp.body.length);
        if (!head && resp.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resp.body);
            }
        }
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
