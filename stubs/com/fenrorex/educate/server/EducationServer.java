package com.fenrorex.educate.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the education server (the product's own backend behind api.example,
 * api.service.example and app.example, paths /biz-app/...). A plain HTTP server on loopback, in
 * this process (the JDK's com.sun.net.httpserver). It takes the app's JSON envelope
 * {"body":{...}} and answers {"code":8000,"body":...} or {"code":<error>,"message":...}, built
 * from the request and the small state in {@link ServerState}.
 * <p>
 * Endpoints live in files of their own: a class named
 * com.fenrorex.educate.server.&lt;Area&gt;Endpoints (see {@link #AREAS}) implementing
 * {@link Endpoints} is found and asked to register its paths when the server starts.
 * <p>
 * {@link #start()} sets the system property {@value #SETTING} to "http://127.0.0.1:&lt;port&gt;";
 * RetrofitClient sends every request to that address in place of the hosts as written (requests
 * already addressed to loopback, such as the robot chat server's, stay as they are).
 */
public final class EducationServer {

    /** The setting the app reads for its server address (unset: the addresses as written). */
    public static final String SETTING = "educate.server";

    /** Areas whose endpoint files are looked for, as com.fenrorex.educate.server.NAMEEndpoints. */
    static final String[] AREAS = {"Login", "Main", "Me", "Curriculum", "Learning", "Risk",
            "Message", "Settings", "Asmack", "Universal", "Engines", "Start", "Common"};

    /** An answer that is not 8000: the app maps the code to its message. */
    public static class Failure extends RuntimeException {
        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request as an endpoint sees it. */
    public static class Request {
        public final String path;
        /** The "body" of the JSON envelope (for multipart: of the params part); never null. */
        public final JSONObject body;
        /** Files of a multipart request, by part name. */
        public final Map<String, byte[]> files;
        /** The name each file was sent under (its extension too), by the key in files. */
        public final Map<String, String> fileNames = new ConcurrentHashMap<>();

        Request(String path, JSONObject body, Map<String, byte[]> files) {
            this.path = path;
            this.body = body;
            this.files = files;
        }
    }

    /** Answers one path: the returned object is the reply's body (null for none). */
    public interface Endpoint {
        Object handle(Request request, ServerState state);
    }

    /** A file of endpoints for one area. */
    public interface Endpoints {
        void register(EducationServer server);
    }

    private static EducationServer instance;

    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final ServerState state = new ServerState();
    private HttpServer server;
    private String baseUrl;

    private EducationServer() {
        for (String area : AREAS) {
            try {
                Class<?> cls = Class.forName(EducationServer.class.getPackage().getName() + "." + area + "Endpoints");
                ((Endpoints) cls.getDeclaredConstructor().newInstance()).register(this);
            } catch (ClassNotFoundException e) {
                // that area has no endpoints yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the server once on a free loopback port and points the app at it. */
    public static synchronized EducationServer start() {
        if (instance == null) {
            instance = new EducationServer();
            try {
                instance.listen();
            } catch (IOException e) {
                instance = null;
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(SETTING, instance.baseUrl);
        return instance;
    }

    /** Stops the server; the app goes back to the addresses as written. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
        System.clearProperty(SETTING);
    }

    /** Registers (or replaces) the endpoint for a path such as "/biz-app/eduUser/fastLogin". */
    public void register(String path, Endpoint endpoint) {
        endpoints.put(normalize(path), endpoint);
    }

    public ServerState state() {
        return state;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    private void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = normalize(exchange.getRequestURI().getPath());
        byte[] raw = readAll(exchange.getRequestBody());
        JSONObject reply = new JSONObject();
        int status = 200;
        byte[] file = "GET".equals(exchange.getRequestMethod()) ? state.getFile(path) : null;
        if (file != null) {
            send(exchange, 200, "application/octet-stream", file);
            return;
        }
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null) {
            status = 404;
            reply.put("code", 9000);
            reply.put("message", "no endpoint " + path);
        } else {
            try {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                Request request = Multipart.isMultipart(type)
                        ? Multipart.parse(path, type, raw)
                        : new Request(path, envelopeBody(new String(raw, StandardCharsets.UTF_8)),
                        new ConcurrentHashMap<String, byte[]>());
                Object body;
                synchronized (state) {
                    body = endpoint.handle(request, state);
                }
                reply.put("code", 8000);
                reply.put("message", "success");
                reply.put("body", body);
            } catch (Failure failure) {
                reply.put("code", failure.code);
                reply.put("message", failure.getMessage());
            }
        }
        send(exchange, status, "application/json; charset=utf-8",
                JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject envelopeBody(String text) {
        if (text == null || text.trim().isEmpty()) return new JSONObject();
        JSONObject envelope = JSON.parseObject(text);
        JSONObject body = envelope == null ? null : envelope.getJSONObject("body");
        return body == null ? new JSONObject() : body;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** "/biz-app//travelnotes/x" and "/biz-app/travelnotes/x" are one path. */
    static String normalize(String path) {
        return path.replaceAll("/{2,}", "/");
    }
}
