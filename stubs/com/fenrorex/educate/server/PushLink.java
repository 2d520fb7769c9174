/*
 * A daemon reader thread started by start() owns each connection: it dispatches incoming frames to
 * the Sink and, when the connection ends, clears the socket and stream if they are still its own.
 * Senders share that stream and write each frame under its lock. An HTTP request waits in a map
 * keyed by its message id until a reply arrives, the send fails or the timeout cancels it.
 */
package com.fenrorex.educate.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The push stand-in's wire, and its client end, for the push client stand-ins (com.mpush,
 * com.bpush), which wrap it in their own types. A frame is one byte of command, an int message id,
 * an int length and that many bytes; {@link PushServer} is the other end. The client connects to
 * the host and port of the address it is given ("http://127.0.0.1:port"), hands the server its
 * device id, version and public key, and once the handshake is answered binds the account it was
 * built with.
 */
public class PushLink {
    public static final byte HANDSHAKE = 1, HEARTBEAT = 2, BIND = 3, UNBIND = 4, PUSH = 5, BINARY = 6, ACK = 7,
            HTTP = 8, KICK = 9;

    /** What the client hears from the server. */
    public interface Sink {
        void connected();

        void disconnected();

        void handshakeOk(int heartbeat);

        void push(byte[] content, int messageId);

        void binary(byte[] content, int messageId);

        void acked(int messageId, byte[] content);

        void kick(String deviceId, String userId);

        void bind(boolean success, String userId);

        void unbind(boolean success, String userId);
    }

    private final String address, deviceId, version, publicKey, account, tags;
    private final Sink sink;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, CompletableFuture<Object[]>> http = new ConcurrentHashMap<>();
    private volatile Socket socket;
    private volatile DataOutputStream out;
    private volatile boolean handshaken;

    public PushLink(String address, String deviceId, String version, String publicKey, String account,
                    String tags, Sink sink) {
        this.address = address;
        this.deviceId = deviceId;
        this.version = version;
        this.publicKey = publicKey;
        this.account = account;
        this.tags = tags;
        this.sink = sink;
    }

    /** Connects and hands shake on a thread of its own, unless already connected. */
    public synchronized void start() {
        if (socket != null) return;
        URI uri = URI.create(address);
        Socket s = new Socket();
        socket = s;
        Thread reader = new Thread(() -> run(s, uri), "push-link " + uri.getPort());
        reader.setDaemon(true);
        reader.start();
    }

    /** Closes the connection. */
    public synchronized void stop() {
        Socket s = socket;
        socket = null;
        handshaken = false;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public boolean running() {
        return handshaken && socket != null;
    }

    /** A heartbeat: true when it could be sent. */
    public boolean healthCheck() {
        return send(HEARTBEAT, 0, new byte[0]);
    }

    public void handshake() {
        send(HANDSHAKE, 0, fields(deviceId, version, publicKey));
    }

    public void bind(String userId, String tags) {
        send(BIND, 0, fields(userId, tags));
    }

    public void unbind() {
        send(UNBIND, 0, new byte[0]);
    }

    /** Sends PUSH, BINARY or ACK content; false when not connected. */
    public boolean send(byte command, int messageId, byte[] content) {
        DataOutputStream o = out;
        if (o == null) return false;
        try {
            write(o, command, messageId, content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** HTTP over push: completes with {status, reason, body}, or is cancelled after the timeout. */
    public CompletableFuture<Object[]> http(byte method, String uri, String contentType, byte[] body, int timeout) {
        int id = ids.incrementAndGet();
        CompletableFuture<Object[]> reply = new CompletableFuture<>();
        http.put(id, reply);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream data = new DataOutputStream(bytes)) {
            data.writeByte(method);
            data.writeUTF(uri);
            data.writeUTF(contentType == null ? "" : contentType);
            data.write(body == null ? new byte[0] : body);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (!send(HTTP, id, bytes.toByteArray())) {
            reply.cancel(false);
        }
        CompletableFuture.delayedExecutor(timeout > 0 ? timeout : 10000, TimeUnit.MILLISECONDS)
                .execute(() -> reply.cancel(false));
        reply.whenComplete((r, e) -> http.remove(id));
        return reply;
    }

    private void run(Socket s, URI uri) {
        DataOutputStream o = null;
        try {
            int port = uri.getPort() > 0 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
            s.connect(new InetSocketAddress(uri.getHost(), port), 5000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            o = new DataOutputStream(s.getOutputStream());
            out = o;
            sink.connected();
            handshake();
            while (true) {
                byte command = in.readByte();
                int id = in.readInt();
                byte[] content = new byte[in.readInt()];
                in.readFully(content);
                DataInputStream data = new DataInputStream(new java.io.ByteArrayInputStream(content));
                switch (command) {
                    case HANDSHAKE:
                        handshaken = true;
                        sink.handshakeOk(data.readInt());
                        if (account != null && !account.isEmpty()) bind(account, tags);
                        break;
                    case BIND:
                        sink.bind(data.readBoolean(), data.readUTF());
                        break;
                    case UNBIND:
                        sink.unbind(data.readBoolean(), data.readUTF());
                        break;
                    case PUSH:
                        sink.push(content, id);
                        break;
                    case BINARY:
                        sink.binary(content, id);
                        break;
                    case ACK:
                        sink.acked(id, content);
                        break;
                    case KICK:
                        sink.kick(data.readUTF(), data.readUTF());
                        break;
                    case HTTP:
                        CompletableFuture<Object[]> reply = http.get(id);
                        if (reply != null) {
                            int status = data.readInt();
                            String reason = data.readUTF();
                            reply.complete(new Object[]{status, reason, data.readAllBytes()});
                        }
                        break;
                    default:
                }
            }
        } catch (IOException e) {
            // closed by either end
        }
        synchronized (this) {
            if (socket == s) {
                socket = null;
                handshaken = false;
            }
        }
        if (out == o) out = null;
        sink.disconnected();
    }

    static byte[] fields(String... values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream data = new DataOutputStream(bytes)) {
            for (String value : values) data.writeUTF(value == null ? "" : value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    static void write(DataOutputStream o, byte command, int messageId, byte[] content) throws IOException {
        synchronized (o) {
            o.writeByte(command);
            o.writeInt(messageId);
            o.writeInt(content.length);
            o.write(content);
            o.flush();
        }
    }
}
