/*
 * Runs one loopback HTTP server in this process that routes each request by the end of its path,
 * with any other path getting 404. The two text routes answer with the lines held in the picture
 * file's PNG text chunks or JPEG comments, or else the lines TextReader finds. The two tagging
 * routes answer with the one palette colour nearest the picture's sampled mean colour. start sets
 * educate.scene.server to the server's address, and stop clears it.
 */
package com.fenrorex.educate.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the picture services of photo word learning: the picture text recognizer (POST
 * /mono-biz-app/translation/imgTextTranslate.shtml, multipart "params" + "file", answering
 * {"code":8000,"body":{"words":[{"text"}]}}), Youdao's OCR (POST /ocrapi, a form whose "img" is the
 * picture in base64, answering {"errorCode":"0","Result":{"regions":[{"lines":[{"text"}]}]}}) and
 * the two scene taggers (Microsoft-style: POST /vision/v1.0/analyze?visualFeatures=Tags&amp;language=xx
 * with the picture as the body, answering {"tags":[{"name","confidence"}]}; Ali-style: POST /ali/tagging with {"type":1,"content":base64}
 * answering {"errno":0,"tags":[{"value","confidence"}]}). A plain HTTP server on loopback, in this
 * process. The text of a picture is the text written into the file itself (PNG tEXt/iTXt chunks,
 * JPEG comments), or else the letters drawn in it ({@link TextReader}); a picture's tags are the
 * names of its main colour.
 * <p>
 * {@link #start()} sets the system property {@value #SETTING} to "http://127.0.0.1:&lt;port&gt;".
 */
public final class SceneOcrServer {

    public static final String SETTING = "educate.scene.server";

    private static final String[][] COLOURS = {
            {"red", "红色", "200", "40", "40"}, {"green", "绿色", "40", "160", "60"}, {"blue", "蓝色", "40", "80", "200"},
            {"yellow", "黄色", "230", "210", "50"}, {"orange", "橙色", "240", "140", "30"}, {"white", "白色", "240", "240", "240"},
            {"black", "黑色", "20", "20", "20"}, {"gray", "灰色", "128", "128", "128"}, {"pink", "粉色", "240", "150", "180"},
            {"purple", "紫色", "130", "60", "160"}, {"brown", "棕色", "120", "80", "40"}};

    private static HttpServer server;

    private SceneOcrServer() {
    }

    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", SceneOcrServer::answer);
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(SETTING, url);
        return url;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty(SETTING);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] raw = readAll(exchange.getRequestBody());
        Object reply;
        if (path.endsWith("/imgTextTranslate.shtml")) {
            EducationServer.Request request = Multipart.parse(path,
                    exchange.getRequestHeaders().getFirst("Content-Type"), raw);
            byte[] picture = request.files.get("file");
            JSONArray words = new JSONArray();
            for (String line : text(picture)) {
                JSONObject word = new JSONObject();
                word.put("text", line);
                words.add(word);
            }
            JSONObject body = new JSONObject();
            body.put("words", words);
            JSONObject envelope = new JSONObject();
            envelope.put("code", picture == null ? 9000 : 8000);
            envelope.put("body", body);
            reply = envelope;
        } else if (path.endsWith("/ocrapi")) {
            String img = RobotChatServer.parseForm(new String(raw, StandardCharsets.UTF_8)).get("img");
            byte[] picture = img == null ? null : Base64.getMimeDecoder().decode(img);
            JSONArray lines = new JSONArray();
            for (String line : text(picture)) {
                lines.add(new JSONObject().fluentPut("text", line));
            }
            JSONArray regions = new JSONArray();
            if (!lines.isEmpty()) regions.add(new JSONObject().fluentPut("lines", lines));
            JSONObject result = new JSONObject().fluentPut("regions", regions);
            reply = new JSONObject().fluentPut("errorCode", picture == null ? "101" : "0").fluentPut("Result", result);
        } else if (path.endsWith("/analyze")) {
            boolean en = query == null || !query.contains("language=zh");
            JSONArray tags = new JSONArray();
            for (String name : colourNames(raw, en)) {
                JSONObject tag = new JSONObject();
                tag.put("name", name);
                // Every tag gets the fixed confidence 0.9, and the only tag is a colour name.
                // Microsoft's Computer Vision analyze service instead scores each tag on its own
                // and names what the picture shows.
                tag.put("confidence", 0.9);
                tags.add(tag);
            }
            JSONObject result = new JSONObject();
            result.put("requestId", UUID.randomUUID().toString());
            result.put("tags", tags);
            reply = result;
        } else if (path.endsWith("/tagging")) {
            JSONObject request = JSON.parseObject(new String(raw, StandardCharsets.UTF_8));
            String content = request == null ? null : request.getString("content");
            byte[] picture = content == null ? null : Base64.getMimeDecoder().decode(content);
            JSONArray tags = new JSONArray();
            for (String name : colourNames(picture, false)) {
                JSONObject tag = new JSONObject();
                tag.put("value", name);
                tag.put("confidence", 90);
                tags.add(tag);
            }
            JSONObject result = new JSONObject();
            result.put("errno", picture == null ? 1 : 0);
            result.put("tags", tags);
            reply = result;
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The picture's text: the lines written into the file, or else the letters drawn in it. */
    static List<String> text(byte[] picture) {
        List<String> lines = embeddedText(picture);
        return lines.isEmpty() ? TextReader.read(picture) : lines;
    }

    /** The lines of text written into a PNG (tEXt, iTXt) or JPEG (COM) file. */
    static List<String> embeddedText(byte[] file) {
        List<String> lines = new ArrayList<>();
        if (file == null || file.length < 8) return lines;
        StringBuilder text = new StringBuilder();
        if ((file[0] & 0xff) == 0x89 && file[1] == 'P') {
            int at = 8;
            while (at + 8 <= file.length) {
                int length = ((file[at] & 0xff) << 24) | ((file[at + 1] & 0xff) << 16) | ((file[at + 2] & 0xff) << 8) | (file[at + 3] & 0xff);
                String type = new String(file, at + 4, 4, StandardCharsets.ISO_8859_1);
                if (length < 0 || at + 8 + length > file.length) break;
                if (type.equals("tEXt") || type.equals("iTXt")) {
                    String chunk = new String(file, at + 8, length, type.equals("iTXt") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
                    // keyword NUL text (iTXt: keyword NUL flags NUL NUL text)
                    String value = chunk.substring(chunk.lastIndexOf('\0') + 1);
                    text.append(value).append('\n');
                }
                at += 12 + length;
            }
        } else if ((file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8) {
            int at = 2;
            while (at + 4 <= file.length && (file[at] & 0xff) == 0xff) {
                int marker = file[at + 1] & 0xff;
                int length = ((file[at + 2] & 0xff) << 8) | (file[at + 3] & 0xff);
                if (marker == 0xda || at + 2 + length > file.length) break;
                if (marker == 0xfe) text.append(new String(file, at + 4, length - 2, StandardCharsets.UTF_8)).append('\n');
                at += 2 + length;
            }
        }
        for (String line : text.toString().split("\n")) {
            if (!line.trim().isEmpty()) lines.add(line.trim());
        }
        return lines;
    }

    /** The name of the picture's main colour, in English or Chinese; none for no picture. */
    static List<String> colourNames(byte[] picture, boolean en) {
        List<String> names = new ArrayList<>();
        BufferedImage image = null;
        try {
            image = picture == null ? null : ImageIO.read(new ByteArrayInputStream(picture));
        } catch (IOException ignored) {
        }
        if (image == null) return names;
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < image.getHeight(); y += Math.max(1, image.getHeight() / 64)) {
            for (int x = 0; x < image.getWidth(); x += Math.max(1, image.getWidth() / 64)) {
                int rgb = image.getRGB(x, y);
                r += (rgb >> 16) & 0xff;
                g += (rgb >> 8) & 0xff;
                b += rgb & 0xff;
                n++;
            }
        }
        String[] best = null;
        long bestDistance = Long.MAX_VALUE;
        for (String[] colour : COLOURS) {
            long dr = r / n - Integer.parseInt(colour[2]), dg = g / n - Integer.parseInt(colour[3]), db = b / n - Integer.parseInt(colour[4]);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = colour;
            }
        }
        names.add(en ? best[0] : best[1]);
        return names;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
