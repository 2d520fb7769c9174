package com.fenrorex.educate.server;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the product's push servers: the device channel (mpush: configuration files, device
 * reports, upgrade notices, log pulls) and the relay (bpush: speech recognition, speech output and
 * translation). Each is a TCP listener on loopback, in this process, speaking the push stand-in's
 * wire ({@link PushLink}): it answers the handshake with the heartbeat period, binds the account a
 * device names (kicking another device bound to it), acks, and answers the packets the app writes
 * (JSON {msgName, query, to, from, ver, body}; as binary: an int JSON length, the JSON, then audio)
 * with a packet of the same query whose body is {code, body}. Speech and translation are the
 * engine stand-in's answers ({@link EngineServer}); configuration files come from a small state
 * of files by type, served for download over HTTP; HTTP over push is passed on to the address it
 * names. A caller pushes to a bound device through {@link #pushConfig}, {@link #pushUpgrade},
 * {@link #pullLog} or {@link #push}.
 * <p>
 * {@link #start(Context)} starts both once and stores their addresses ("http://127.0.0.1:port")
 * where the app reads them: mpush_url and bpush_url in the push_config preferences; the log upload
 * that a {@link #pullLog} starts reaches its HTTP server through the educate.log.server property.
 */
public final class PushServer {
    /** The device channel (MPushService) and the relay (BPushService). */
    public static PushServer mpush, bpush;
    private static HttpServer files;
    /** Configuration files by type (ConfigHelper's numbering: 1 languages, 2 flags, ...). */
    private static final Map<Integer, byte[]> configs = new ConcurrentHashMap<>();
    /** Log files that devices uploaded: the description's body (logtime, deviceid, userId, ...) and the "file" part. */
    public static final List<EducationServer.Request> logs = new CopyOnWriteArrayList<>();

    private final ServerSocket socket;
    private final Map<String, Session> bound = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    /** Device reports as received: {account, body}. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    /** Ids of the pushes that devices acked. */
    public final List<Integer> acks = new CopyOnWriteArrayList<>();
    /** The query of the last request a device sent. */
    public volatile String lastQuery;

    private PushServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "push-server " + socket.getLocalPort());
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts both servers once and points the app's push settings at them. */
    public static synchronized PushServer start(Context context) {
        if (mpush == null) {
            try {
                files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                files.createContext("/config/", PushServer::download);
                files.createContext("/mono-biz-app/devicelog/upfile.shtml", PushServer::upload);
                files.start();
                mpush = new PushServer();
                bpush = new PushServer();
                System.setProperty("educate.log.server", "http://127.0.0.1:" + files.getAddress().getPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        context.getSharedPreferences("push_config", Context.MODE_PRIVATE).edit()
                .putString("mpush_url", mpush.address()).putString("bpush_url", bpush.address()).commit();
        return mpush;
    }

    public String address() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public boolean isBound(String account) {
        return bound.containsKey(account);
    }

    /** Pushes a packet to the device bound to the account: its message id, or -1 when none is bound. */
    public int push(String account, String msgName, String query, Object body) {
        Session session = bound.get(account);
        if (session == null) return -1;
        int id = ids.incrementAndGet();
        JSONObject packet = packet(msgName, query, account, body);
        return session.send(PushLink.PUSH, id, packet.toJSONString().getBytes(StandardCharsets.UTF_8)) ? id : -1;
    }

    /** Keeps a configuration file and tells the device it changed, as the answer to its check does. */
    public int pushConfig(String account, int type, byte[] file) {
        configs.put(type, file);
        JSONArray result = new JSONArray().fluentAdd(configItem(type));
        return push(account, "iq", CONFIG, reply(new JSONObject().fluentPut("result", result)));
    }

    /** An upgrade notice: the release as the upgrade check answers it (versionName, url, firmwareType, ...). */
    public int pushUpgrade(String account, JSONObject release) {
        return push(account, "iq", "com.fenrorex.mpush.plugins.UpdateVersionPlugin", reply(release));
    }

    /** Asks the device for its log of the given day (0 the newest); the device acks when its upload starts. */
    public int pullLog(String account, int dateIndex) {
        String query = reply(new JSONObject().fluentPut("dateIndex", dateIndex)).toJSONString();
        return push(account, "push", "com.fenrorex.mpush.query.logger", new JSONObject().fluentPut("content", query));
    }

    private static final String CONFIG = "com.fenrorex.mpush.plugins.translation.ConfigurationFileHandler";

    private static JSONObject configItem(int type) {
        return new JSONObject().fluentPut("type", type).fluentPut("md5", md5(configs.get(type)))
                .fluentPut("fileUrl", "http://127.0.0.1:" + files.getAddress().getPort() + "/config/" + type);
    }

    private static JSONObject reply(Object body) {
        return new JSONObject().fluentPut("code", 8000).fluentPut("cmd", 1).fluentPut("msg", "").fluentPut("body", body);
    }

    private static JSONObject packet(String msgName, String query, String to, Object body) {
        return new JSONObject().fluentPut("msgName", msgName).fluentPut("query", query).fluentPut("to", to)
                .fluentPut("from", "push-server").fluentPut("ver", "1.0.0").fluentPut("body", body);
    }

    private void accept() {
        while (true) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> new Session(client).run(), "push-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One device's connection. */
    private class Session {
        final Socket client;
        DataOutputStream out;
        String deviceId, account;
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();

        Session(Socket client) {
            this.client = client;
        }

        boolean send(byte command, int id, byte[] content) {
            try {
                PushLink.write(out, command, id, content);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void run() {
            try (Socket c = client) {
                DataInputStream in = new DataInputStream(c.getInputStream());
                out = new DataOutputStream(c.getOutputStream());
                while (true) {
                    byte command = in.readByte();
                    int id = in.readInt();
                    byte[] content = new byte[in.readInt()];
                    in.readFully(content);
                    DataInputStream data = new DataInputStream(new ByteArrayInputStream(content));
                    if (command != PushLink.HANDSHAKE && deviceId == null) return;
                    switch (command) {
                        case PushLink.HANDSHAKE:
                            deviceId = data.readUTF();
                            if (deviceId.isEmpty()) return;
                            send(PushLink.HANDSHAKE, 0, ByteBuffer.allocate(4).putInt(30000).array());
                            break;
                        case PushLink.HEARTBEAT:
                            send(PushLink.HEARTBEAT, 0, new byte[0]);
                            break;
                        case PushLink.BIND:
                            bind(data.readUTF());
                            break;
                        case PushLink.UNBIND:
                            if (account != null) bound.remove(account, this);
                            send(PushLink.UNBIND, 0, status(account != null, account));
                            account = null;
                            break;
                        case PushLink.ACK:
                            acks.add(id);
                            break;
                        case PushLink.PUSH:
                        case PushLink.BINARY:
                            if (id != 0) send(PushLink.ACK, id, new byte[0]);
                            answer(command, content);
                            break;
                        case PushLink.HTTP:
                            send(PushLink.HTTP, id, http(data));
                            break;
                        default:
                    }
                }
            } catch (IOException e) {
                // the device went away
            }
            if (account != null) bound.remove(account, this);
        }

        private void bind(String userId) {
            if (userId.isEmpty()) {
                send(PushLink.BIND, 0, status(false, userId));
                return;
            }
            Session earlier = bound.put(userId, this);
            if (earlier != null && earlier != this && !deviceId.equals(earlier.deviceId)) {
                earlier.send(PushLink.KICK, 0, PushLink.fields(earlier.deviceId, userId));
                earlier.account = null;
            }
            account = userId;
            send(PushLink.BIND, 0, status(true, userId));
        }

        private void answer(byte command, byte[] content) {
            byte[] audio = null;
            if (command == PushLink.BINARY) {
                ByteBuffer frame = ByteBuffer.wrap(content);
                content = new byte[frame.getInt()];
                frame.get(content);
                audio = new byte[frame.remaining()];
                frame.get(audio);
            }
            JSONObject packet = JSON.parseObject(new String(content, StandardCharsets.UTF_8));
            String query = packet.getString("query");
            lastQuery = query;
            JSONObject msg = packet.getJSONObject("body");
            JSONObject body = msg == null ? null : msg.getJSONObject("body");
            switch (query) {
                case "com.fenrorex.mpush.plugins.speech.stt":
                    body.put("content", EngineServer.transcript(audio));
                    respond(query, body, new byte[0]);
                    break;
                case "com.fenrorex.mpush.plugins.speech.stt.stream":
                    stream.write(audio, 0, audio.length);
                    // a segment is answered when its last frame (sign 0) arrives
                    if (body.getIntValue("sign") == 0) {
                        body.put("content", EngineServer.transcript(stream.toByteArray()));
                        stream.reset();
                        respond(query, body, new byte[0]);
                    }
                    break;
                case "com.fenrorex.mpush.plugins.speech.tts":
                    body.put("suffix", 2);
                    respond(query, body, EngineServer.tone(body.getString("content")));
                    break;
                case "com.fenrorex.mpush.plugins.speech.translate":
                    body.put("translateText", EngineServer.translation(body.getString("sourceText"),
                            body.getString("targetTid")));
                    respond(query, body, null);
                    break;
                case CONFIG:
                    JSONArray result = new JSONArray();
                    for (Object item : msg.getJSONArray("requestList")) {
                        int type = ((JSONObject) item).getIntValue("type");
                        if (configs.containsKey(type) && !md5(configs.get(type))
                                .equals(((JSONObject) item).getString("md5"))) {
                            result.add(configItem(type));
                        }
                    }
                    respond(query, new JSONObject().fluentPut("result", result), null);
                    break;
                case "com.fenrorex.mpush.plugins.DeviceBasicInformationHandler":
                    reports.add(new JSONObject().fluentPut("account", account).fluentPut("body", body));
                    respond(query, new JSONObject(), null);
                    break;
                default:
            }
        }

        /** The answer goes back as the request came: binary with its audio (if any), else as a push. */
        private void respond(String query, JSONObject body, byte[] audio) {
            byte[] json = packet("iq", query, account, reply(body)).toJSONString().getBytes(StandardCharsets.UTF_8);
            if (audio == null) {
                send(PushLink.PUSH, ids.incrementAndGet(), json);
            } else {
                ByteBuffer frame = ByteBuffer.allocate(4 + json.length + audio.length).putInt(json.length).put(json).put(audio);
                send(PushLink.BINARY, ids.incrementAndGet(), frame.array());
            }
        }
    }

    private static String md5(byte[] file) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(file)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] status(boolean success, String userId) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream data = new DataOutputStream(bytes)) {
            data.writeBoolean(success);
            data.writeUTF(userId == null ? "" : userId);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** HTTP over push: the request is made to the address it names; the answer is {status, reason, body}. */
    private static byte[] http(DataInputStream request) throws IOException {
        byte method = request.readByte();
        String uri = request.readUTF();
        String type = request.readUTF();
        byte[] body = request.readAllBytes();
        int status;
        String reason;
        byte[] answer;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setRequestMethod(method == 1 ? "POST" : "GET");
            if (method == 1) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", type);
                connection.getOutputStream().write(body);
            }
            status = connection.getResponseCode();
            reason = connection.getResponseMessage();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            answer = in == null ? new byte[0] : in.readAllBytes();
        } catch (IOException e) {
            status = 502;
            reason = "Bad Gateway: " + e.getMessage();
            answer = new byte[0];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream data = new DataOutputStream(bytes)) {
            data.writeInt(status);
            data.writeUTF(reason == null ? "" : reason);
            data.write(answer);
        }
        return bytes.toByteArray();
    }

    /** POST of a pulled log (multipart: the "description" envelope and the "file"): kept in {@link #logs}. */
    private static void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] raw = exchange.getRequestBody().readAllBytes();
        if (Multipart.isMultipart(type)) logs.add(Multipart.parse(exchange.getRequestURI().getPath(), type, raw));
        byte[] answer = reply("").toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** GET /config/&lt;type&gt;, from the byte that a "RANGE: bytes=n-" header names. */
    private static void download(HttpExchange exchange) throws IOException {
        byte[] file = configs.get(Integer.valueOf(exchange.getRequestURI().getPath().substring("/config/".length())));
        String range = exchange.getRequestHeaders().getFirst("RANGE");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
        try (OutputStream out = exchange.getResponseBody()) {
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, file.length - from);
            out.write(file, from, file.length - from);
        }
    }
}
