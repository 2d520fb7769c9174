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

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;
import okhttp3.HttpUrl;

/**
 * Stand-in for the engines' cloud services: Baidu translate (/api/trans/vip/translate), Youdao
 * translate (/api), the iFlytek cloud (/iat, /tts, /ise, reached through the MSC stand-in), the Bing
 * speech service (/ws/speech/recognize[/continuous]), Nuance recognition (/recognize) and Nuance
 * speech output (/NMDPTTSCmdServlet/tts), Microsoft's token (/sts/v1.0/issueToken), speech output
 * (/synthesize) and translation (/translate), Google's speech output (/translate_tts, MP3), translation
 * (/language/translate/v2) and sign-in token (/token, a plain stand-in: any request gets a token);
 * the offline language packs (/mono-biz-app/translation/confOfflinePackage: each part asked for gets the
 * address, size and md5 of its pack; /packs/&lt;type&gt;_&lt;language&gt;.zip: a zip made from that name, with
 * byte ranges); Google's recognition is gRPC ({@link SpeechGrpcServer}, started and stopped with this one). One plain HTTP server on loopback, in this process (the
 * JDK's com.sun.net.httpserver). No engine runs here, so each answers from the request: a
 * translation is the query marked with its target language, a transcript describes the speech the
 * audio holds (voiced share and length), a score is that voiced share, and speech output is a 16 kHz tone, one 120 ms note per
 * character of the text.
 * <p>
 * {@link #start()} sets the settings each engine reads for its host to "http://127.0.0.1:&lt;port&gt;"
 * (system properties baidu.translate.url, youdao.url, iflytek.server, bing.speech.server,
 * nuance.server, nuance.tts.url, microsoft.token.url, microsoft.synthesis.url, microsoft.translate.url,
 * google.tts.url, google.translate.url, google.token.url); unset, the engines use the addresses as written.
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
        System.setProperty("microsoft.token.url", base + "/sts/v1.0/issueToken");
        System.setProperty("microsoft.synthesis.url", base + "/synthesize");
        System.setProperty("microsoft.translate.url", base);
        System.setProperty("google.tts.url", base);
        System.setProperty("google.translate.url", base);
        System.setProperty("google.token.url", base + "/token");
        System.setProperty("offline.pack.server", base);
        SpeechGrpcServer.start();
        return instance;
    }

    /** Stops the server; the engines go back to the addresses as written. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
        for (String setting : new String[]{"baidu.translate.url", "youdao.url", "iflytek.server",
                "bing.speech.server", "nuance.server", "nuance.tts.url", "microsoft.token.url", "microsoft.synthesis.url",
                "microsoft.translate.url", "google.tts.url", "google.translate.url", "google.token.url", "offline.pack.server"}) {
            System.clearProperty(setting);
        }
        SpeechGrpcServer.stop();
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
            case "/sts/v1.0/issueToken":
                send(exchange, 200, "text/plain", ("token-" + md5(exchange.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key") + ""))
                        .getBytes(StandardCharsets.UTF_8));
                break;
            case "/synthesize":
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                if (authorization == null || !authorization.startsWith("Bearer token-")) {
                    send(exchange, 401, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "audio/L16", tone(ssmlText(new String(body, StandardCharsets.UTF_8))));
                }
                break;
            case "/translate":
                json(exchange, microsoftTranslate(url, new String(body, StandardCharsets.UTF_8)));
                break;
            case "/translate_tts":
                send(exchange, 200, "audio/mpeg", mp3(tone(url.queryParameter("q"))));
                break;
            case "/language/translate/v2":
                json(exchange, googleTranslate(url, new String(body, StandardCharsets.UTF_8)));
                break;
            case "/token":
                json(exchange, new JSONObject().fluentPut("access_token", "token-" + md5(new String(body, StandardCharsets.UTF_8)))
                        .fluentPut("expires_in", 3600).fluentPut("token_type", "Bearer").toJSONString());
                break;
            case "/mono-biz-app/translation/confOfflinePackage":
                json(exchange, packs("http://127.0.0.1:" + server.getAddress().getPort(), new String(body, StandardCharsets.UTF_8)));
                break;
            default:
                if (path.startsWith("/packs/")) {
                    byte[] pack = pack(path.substring("/packs/".length()).replace(".zip", ""));
                    String range = exchange.getRequestHeaders().getFirst("Range");
                    int from = range == null ? 0 : Math.min(pack.length, Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1")));
                    send(exchange, from > 0 ? 206 : 200, "application/zip", java.util.Arrays.copyOfRange(pack, from, pack.length));
                    break;
                }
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

    /** the spoken text of Microsoft's SSML: the voice element's content, unescaped */
    private static String ssmlText(String ssml) {
        String text = ssml.replaceAll("(?s).*<voice[^>]*>(.*)</voice>.*", "$1");
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    /** Translator v3: [{"Text"}] in, [{"translations":[{"text","to"}]}] out */
    private static String microsoftTranslate(HttpUrl url, String body) {
        String to = url.queryParameter("to");
        JSONArray replies = new JSONArray();
        for (Object item : JSONArray.parseArray(body)) {
            JSONObject translation = new JSONObject().fluentPut("text", "[" + to + "] " + ((JSONObject) item).getString("Text")).fluentPut("to", to);
            replies.add(new JSONObject().fluentPut("translations", new JSONArray().fluentAdd(translation)));
        }
        return replies.toJSONString();
    }

    /** Translation v2: q and target in the query or the form body, {"data":{"translations":[{"translatedText"}]}} out */
    private static String googleTranslate(HttpUrl url, String body) {
        HttpUrl all = url.newBuilder().encodedQuery((url.encodedQuery() == null ? "" : url.encodedQuery() + "&") + body).build();
        JSONArray translations = new JSONArray();
        for (String q : all.queryParameterValues("q")) {
            translations.add(new JSONObject().fluentPut("translatedText", "[" + all.queryParameter("target") + "] " + q));
        }
        return new JSONObject().fluentPut("data", new JSONObject().fluentPut("translations", translations)).toJSONString();
    }

    /** 16 kHz mono PCM as MP3, by the served jump3r encoder */
    private static byte[] mp3(byte[] pcm) {
        LameEncoder encoder = new LameEncoder(new AudioFormat(16000, 16, 1, true, false), 32,
                LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[encoder.getMP3BufferSize()];
        for (int offset = 0; offset < pcm.length; offset += encoder.getPCMBufferSize()) {
            out.write(buffer, 0, encoder.encodeBuffer(pcm, offset, Math.min(encoder.getPCMBufferSize(), pcm.length - offset), buffer));
        }
        out.write(buffer, 0, encoder.encodeFinish(buffer));
        encoder.close();
        return out.toByteArray();
    }

    /** the offline pack check: each part asked for, with the address, size, md5 and version of its pack */
    private static String packs(String base, String msg) {
        JSONObject request = JSONObject.parseObject(msg).getJSONObject("body");
        JSONArray packets = request == null || request.getJSONArray("languages") == null ? new JSONArray() : request.getJSONArray("languages");
        for (Object item : packets) {
            JSONObject packet = (JSONObject) item;
            String name = packet.getIntValue("type") + "_" + packet.getIntValue("langId");
            byte[] pack = pack(name);
            StringBuilder md5 = new StringBuilder();
            try {
                for (byte b : MessageDigest.getInstance("MD5").digest(pack)) md5.append(String.format("%02x", b));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            packet.fluentPut("url", base + "/packs/" + name + ".zip").fluentPut("md5", md5.toString())
                    .fluentPut("packageSize", pack.length).fluentPut("packVersion", "1.0.1");
        }
        return new JSONObject().fluentPut("code", 8000).fluentPut("body", packets).toJSONString();
    }

    /** a pack: a zip holding the folder of that name with one model file, the name over and over */
    private static byte[] pack(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            java.util.zip.ZipEntry folder = new java.util.zip.ZipEntry(name + "/");
            folder.setTime(0);
            zip.putNextEntry(folder);
            zip.closeEntry();
            java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry(name + "/model.bin");
            entry.setTime(0);
            zip.putNextEntry(entry);
            for (int i = 0; i < 20000; i++) zip.write((name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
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
