package com.fenrorex.educate.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the education server stand-in: the upgrade server of the settings' upgrade engine
 * (com.fenrorex.upgrade, https://update-server.example). It answers the version check from the
 * versions the device sends, against the releases published on it, and serves each release's
 * package with Range support so a stopped download resumes where it stopped.
 * <p>
 * Nothing is published at start, so every check answers 9002 (no update) until code publishes a
 * release with {@link #publish}. The app's own upgrade check (update/getsoftVersion, LoginEndpoints)
 * answers from the same app releases.
 */
public class SettingsEndpoints implements EducationServer.Endpoints {

    static final String CHECK = "/mono-biz-app/update/getVersion";
    static final String PACKAGES = "/upgrade/packages/";
    static final String RELEASES = "settings.releases";

    /** A release: firmwareType 1 is the app's APK, 0 the device firmware. */
    public static final class Release {
        final int firmwareType;
        final String versionName;
        final byte[] bytes;
        final boolean force;
        final String description;

        Release(int firmwareType, String versionName, byte[] bytes, boolean force, String description) {
            this.firmwareType = firmwareType;
            this.versionName = versionName;
            this.bytes = bytes;
            this.force = force;
            this.description = description;
        }
    }

    /** Publishes a release on the running server; the newest of each type is offered. */
    public static void publish(EducationServer server, int firmwareType, String versionName, byte[] bytes,
                               boolean force, String description) {
        synchronized (server.state()) {
            releases(server.state()).add(new Release(firmwareType, versionName, bytes, force, description));
        }
    }

    @Override
    public void register(final EducationServer server) {
        server.register(CHECK, new EducationServer.Endpoint() {
            @Override
            public Object handle(EducationServer.Request request, ServerState state) {
                servePackages(server);
                Release app = newer(state, 1, request.body.getString("versionName"));
                Release release = app != null ? app : newer(state, 0, request.body.getString("firmwareVersion"));
                if (release == null) {
                    throw new EducationServer.Failure(9002, "no update");
                }
                JSONObject body = new JSONObject();
                body.put("firmwareType", release.firmwareType);
                body.put("forces", release.force ? 1 : 0);
                body.put("packageSize", release.bytes.length);
                body.put("versionName", release.versionName);
                body.put("versionCode", release.versionName);
                body.put("url", server.getBaseUrl() + PACKAGES + release.firmwareType + "/" + release.versionName);
                body.put("md5", md5(release.bytes));
                body.put("description", release.description);
                body.put("packageDifference", 0);
                return body;
            }
        });
    }

    /**
     * Adds the package path to the server's HTTP listener (which exists only once the server
     * listens, after the endpoints are registered), once.
     */
    static void servePackages(final EducationServer server) {
        if (Boolean.TRUE.equals(server.state().get(PACKAGES))) {
            return;
        }
        try {
            Field field = EducationServer.class.getDeclaredField("server");
            field.setAccessible(true);
            ((HttpServer) field.get(server)).createContext(PACKAGES, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    sendPackage(server, exchange);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server.state().put(PACKAGES, Boolean.TRUE);
    }

    /** The newest release of a type that is newer than the version asked, or null. */
    static Release newer(ServerState state, int firmwareType, String asked) {
        Release best = null;
        for (Release release : releases(state)) {
            if (release.firmwareType == firmwareType
                    && (asked == null || asked.isEmpty() || compareVersions(release.versionName, asked) > 0)
                    && (best == null || compareVersions(release.versionName, best.versionName) > 0)) {
                best = release;
            }
        }
        return best;
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers. */
    static int compareVersions(String a, String b) {
        String[] pa = a.replaceFirst("^[vV]", "").split("[._-]");
        String[] pb = b.replaceFirst("^[vV]", "").split("[._-]");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } else {
                c = x.compareToIgnoreCase(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** GET of a package; "Range: bytes=N-" (or N-M) gets 206 with that part. */
    private static void sendPackage(EducationServer server, HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(PACKAGES.length()).split("/", 2);
        Release release = null;
        synchronized (server.state()) {
            for (Release r : releases(server.state())) {
                if (parts.length == 2 && String.valueOf(r.firmwareType).equals(parts[0]) && r.versionName.equals(parts[1])) {
                    release = r;
                }
            }
        }
        if (release == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int length = release.bytes.length;
        int from = 0;
        int to = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.trim().startsWith("bytes=")) {
            String[] span = range.trim().substring(6).split("-", -1);
            from = span[0].isEmpty() ? 0 : Integer.parseInt(span[0].trim());
            if (span.length > 1 && !span[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(span[1].trim()));
            }
            if (from >= length || from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(status, to - from + 1);
        OutputStream out = exchange.getResponseBody();
        out.write(release.bytes, from, to - from + 1);
        out.close();
    }

    private static List<Release> releases(ServerState state) {
        List<Release> list = state.get(RELEASES);
        if (list == null) {
            list = new ArrayList<>();
            state.put(RELEASES, list);
        }
        return list;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
