/*
 * Stand-in for the servers the app talks to (the FC store / platform server and the ixnevio
 * sdk-center server): one plain HTTP server on 127.0.0.1, on a free port, that computes its answers
 * from the requests. Runs and tests point the app's settings at url(). Each area registers its
 * routes from its own file.
 */
package com.bellefen.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer {
    private static StubServer instance;

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    /** A request as a route sees it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Request(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    /** An answer other than 200. */
    public static final class Failure extends RuntimeException {
        public final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public interface Route {
        /** The body of a 200 answer; throws Failure for another status. */
        String handle(Request request) throws Exception;
    }

    /** The one server of this JVM, started on first use. */
    public static synchronized StubServer get() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private StubServer() throws IOException {
        // Port 0 binds a free port chosen at start, so url() differs between JVMs, and callers
        // must read it rather than assume a port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves path (exactly, without the query) with route. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path,
                parseQuery(exchange.getRequestURI().getRawQuery()), read(exchange.getRequestBody()));
        int status = 200;
        String body;
        Route route = routes.get(path);
        try {
            if (route == null) {
                // An unknown path gets a 404 whose body is plain text, not JSON.
                throw new Failure(404, "no route " + path);
            }
            body = route.handle(request);
        } catch (Failure f) {
            status = f.status;
            body = f.getMessage();
        } catch (Exception e) {
            // Any exception other than Failure becomes a 500 whose body is the exception's
            // toString, for example a JSON parse error on a malformed body.
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The code sets no Content-Type header, whatever the body holds.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** MD5, as 32 lowercase hex digits, of the params as k=v joined by & in key order, then the suffix. */
    public static String md5Sign(Map<String, String> params, String suffix) throws Exception {
        StringBuilder text = new StringBuilder();
        // Every entry is signed, empty values included, unlike WeChat Pay's signing, which leaves
        // parameters with empty values out.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((text + suffix).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
