package com.fenrorex.educate.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Stand-in for the engines' cloud services: Baidu translate (/api/trans/vip/translate), Youdao
 * translate (/api), the iFlytek cloud (/iat, /tts, /ise, reached through the MSC stand-in), the Bing
 * speech service (/ws/speech/recognize[/continuous]), Nuance recognition (/recognize) and Nuance
 * speech output (/NMDPTTSCmdServlet/tts). One plain HTTP server on loopback, in this process (the
 * JDK's com.sun.net.httpserver). No engine runs here, so each answers from the request: a
 * translation is the query marked with its target language, a transcript describes the speech the
 * audio holds (voiced share and length), a score is that voiced share, and speech output is a 16 kHz tone, one 120 ms note per
 * character of the text.
 * <p>
 * {@link #start()} sets the settings each engine reads for its host to "http://127.0.0.1:&lt;port&gt;"
 * (system properties baidu.translate.url, youdao.url, iflytek.server, bing.speech.server,
 * nuance.server, nuance.tts.url); unset, the engines use the addresses as written.
 */
public final class EngineServer {
    private static EngineServer instance;

    private HttpServer server;
    public volatile String lastPath;

    private EngineServer() {
    }

    /** Starts the server once on a free loopback port and points the engines at it. */
    public static synchronized EngineServer start() {
        if (instance == null) {
            instance = new EngineServer();
            try {
                instance.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                instance = null;
                throw new IllegalStateException(e);
            }
            instance.server.createContext("/", instance::answer);
            instance.server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "engine-server");
                t.setDaemon(true);
                return t;
            }));
            instance.server.start();
        }
        String base = "http://127.0.0.1:" + instance.server.getAddress().getPort();
        System.setProperty("baidu.translate.url", base + "/api/trans/vip/translate");
        System.setProperty("youdao.url", base + "/");
        System.setProperty("iflytek.server", base);
        System.setProperty("bing.speech.server", base);
        System.setProperty("nuance.server", base);
        System.setProperty("nuance.tts.url", base + "/NMDPTTSCmdServlet/tts");
        return instance;
    }

    /** Stops the server; the engines go back to the addresses as written. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
        for (String setting : new String[]{"baidu.translate.url", "youdao.url", "iflytek.server",
                "bing.speech.server", "nuance.server", "nuance.tts.url"}) {
            System.clearProperty(setting);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        HttpUrl url = HttpUrl.parse("http://127.0.0.1" + exchange.getRequestURI());
        String path = url.encodedPath();
        lastPath = path;
        byte[] body = readAll(exchange.getRequestBody());
        switch (path) {
            case "/api/trans/vip/translate":
                json(exchange, baidu(url));
                break;
            case "/api":
                json(exchange, youdao(new String(body, StandardCharsets.UTF_8)));
                break;
            case "/iat":
                json(exchange, iatJson(transcript(body)));
                break;
            case "/ise":
                send(exchange, 200, "text/xml; charset=utf-8", iseXml(url, body).getBytes(StandardCharsets.UTF_8));
                break;
            case "/ws/speech/recognize":
            case "/ws/speech/recognize/continuous":
                json(exchange, bingJson(body));
                break;
            case "/recognize":
                json(exchange, new JSONObject().fluentPut("text", transcript(body)).toJSONString());
                break;
            case "/tts":
            case "/NMDPTTSCmdServlet/tts":
                send(exchange, 200, "audio/L16", tone(new String(body, StandardCharsets.UTF_8).trim()));
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** the text a translation stand-in returns: the query marked with its target language */
    public static String translation(String q, String to) {
        return "[" + to + "] " + q;
    }

    /** the text a recognizer stand-in returns for the audio */
    public static String transcript(byte[] pcm) {
        int ms = pcm.length / 32;
        return "speech " + Pcm.voicedPercent(pcm) + "% of " + ms + " ms";
    }

    private static void json(HttpExchange exchange, String text) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private String baidu(HttpUrl url) {
        String q = url.queryParameter("q");
        String sign = md5(url.queryParameter("appid") + q + url.queryParameter("salt") + "");
        if (!sign.equalsIgnoreCase(url.queryParameter("sign"))) {
            return "{\"error_code\":\"54001\",\"error_msg\":\"Invalid Sign\"}";
        }
        JSONObject item = new JSONObject().fluentPut("src", q).fluentPut("dst", translation(q, url.queryParameter("to")));
        return new JSONObject().fluentPut("from", url.queryParameter("from")).fluentPut("to", url.queryParameter("to"))
                .fluentPut("trans_result", new JSONArray().fluentAdd(item)).toJSONString();
    }

    private String youdao(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception ignored) {
                }
            }
        }
        String q = fields.get("q");
        String sign = md5(fields.get("appKey") + q + fields.get("salt") + "");
        if (!sign.equalsIgnoreCase(fields.get("sign"))) {
            return "{\"errorCode\":\"202\"}";
        }
        return new JSONObject().fluentPut("errorCode", "0").fluentPut("query", q)
                .fluentPut("translation", new JSONArray().fluentAdd(translation(q, fields.get("to")))).toJSONString();
    }

    private static String iatJson(String text) {
        JSONArray ws = new JSONArray();
        for (String word : text.split(" ")) {
            ws.add(new JSONObject().fluentPut("cw", new JSONArray().fluentAdd(new JSONObject().fluentPut("w", word + " "))));
        }
        return new JSONObject().fluentPut("ls", true).fluentPut("ws", ws).toJSONString();
    }

    /** iFlytek's scoring reply: the voiced share of the audio, on 5 points for English and 100 for Chinese */
    private static String iseXml(HttpUrl url, byte[] pcm) {
        String language = url.queryParameter("language");
        String category = url.queryParameter("category");
        int voiced = Pcm.voicedPercent(pcm);
        float score = "en_us".equals(language) ? voiced / 20f : voiced;
        String text = url.queryParameter("text") == null ? "" : url.queryParameter("text")
                .replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        return "<?xml version=\"1.0\" ?><xml_result><" + category + " lan=\"" + language + "\" type=\"study\">"
                + "<rec_paper><" + category + " content=\"" + text + "\" total_score=\"" + score
                + "\" is_rejected=\"" + (voiced == 0) + "\"></" + category + "></rec_paper></" + category + "></xml_result>";
    }

    private static String bingJson(byte[] pcm) {
        if (Pcm.voicedPercent(pcm) == 0) {
            return "{\"RecognitionStatus\":\"NoMatch\"}";
        }
        return new JSONObject().fluentPut("RecognitionStatus", "Success").fluentPut("DisplayText", transcript(pcm)).toJSONString();
    }

    /** 16 kHz 16-bit mono PCM: one 120 ms note for each character of the text */
    public static byte[] tone(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int samples = 16000 * 120 / 1000;
        for (char c : text.toCharArray()) {
            double freq = 200 + (c % 40) * 10;
            for (int i = 0; i < samples; i++) {
                short s = (short) (Math.sin(2 * Math.PI * freq * i / 16000) * 8000);
                out.write(s & 0xff);
                out.write((s >> 8) & 0xff);
            }
        }
        return out.toByteArray();
    }

    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
