package com.fenrorex.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the engines' cloud services, one HTTP server on loopback for all of them. The tests
 * start it once; its settings (system properties) point each engine's host at it:
 * baidu.translate.url, youdao.url, iflytek.server, bing.speech.server, nuance.server, nuance.tts.url.
 * No engine runs here, so each answers from the request: a translation is the query marked with its
 * target language, a transcript describes the speech the audio holds (voiced share and length), and
 * speech output is a 16 kHz tone, one 120 ms note per character of the text.
 */
public final class EngineServer extends Dispatcher {
    private static EngineServer instance;

    public final MockWebServer server = new MockWebServer();
    public volatile String lastPath;

    private EngineServer() throws IOException {
        server.setDispatcher(this);
        server.start();
        String base = "http://" + server.getHostName() + ":" + server.getPort();
        System.setProperty("baidu.translate.url", base + "/api/trans/vip/translate");
        System.setProperty("youdao.url", base + "/");
        System.setProperty("iflytek.server", base);
        System.setProperty("bing.speech.server", base);
        System.setProperty("nuance.server", base);
        System.setProperty("nuance.tts.url", base + "/NMDPTTSCmdServlet/tts");
    }

    public static synchronized EngineServer get() throws IOException {
        if (instance == null) instance = new EngineServer();
        return instance;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        lastPath = path;
        byte[] body = request.getBody().readByteArray();
        switch (path) {
            case "/api/trans/vip/translate":
                return baidu(url);
            case "/api":
                return youdao(new String(body));
            case "/iat":
                return json(iatJson(transcript(body)));
            case "/ws/speech/recognize":
            case "/ws/speech/recognize/continuous":
                return json(bingJson(body));
            case "/recognize":
                return json(new JSONObject().fluentPut("text", transcript(body)).toJSONString());
            case "/tts":
            case "/NMDPTTSCmdServlet/tts":
                return new MockResponse().setBody(new Buffer().write(tone(new String(body).trim())));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /** the text a recognizer stand-in returns for the audio */
    public static String transcript(byte[] pcm) {
        int ms = pcm.length / 32;
        return "speech " + Pcm.voicedPercent(pcm) + "% of " + ms + " ms";
    }

    private static MockResponse json(String text) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(text);
    }

    private MockResponse baidu(HttpUrl url) {
        String q = url.queryParameter("q");
        String sign = md5(url.queryParameter("appid") + q + url.queryParameter("salt") + "");
        if (!sign.equalsIgnoreCase(url.queryParameter("sign"))) {
            return json("{\"error_code\":\"54001\",\"error_msg\":\"Invalid Sign\"}");
        }
        JSONObject item = new JSONObject().fluentPut("src", q).fluentPut("dst", "[" + url.queryParameter("to") + "] " + q);
        return json(new JSONObject().fluentPut("from", url.queryParameter("from")).fluentPut("to", url.queryParameter("to"))
                .fluentPut("trans_result", new JSONArray().fluentAdd(item)).toJSONString());
    }

    private MockResponse youdao(String form) {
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
            return json("{\"errorCode\":\"202\"}");
        }
        return json(new JSONObject().fluentPut("errorCode", "0").fluentPut("query", q)
                .fluentPut("translation", new JSONArray().fluentAdd("[" + fields.get("to") + "] " + q)).toJSONString());
    }

    private static String iatJson(String text) {
        JSONArray ws = new JSONArray();
        for (String word : text.split(" ")) {
            ws.add(new JSONObject().fluentPut("cw", new JSONArray().fluentAdd(new JSONObject().fluentPut("w", word + " "))));
        }
        return new JSONObject().fluentPut("ls", true).fluentPut("ws", ws).toJSONString();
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
