package com.fenrorex.educate.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the education server stand-in: reads a multipart/form-data request (file upload with a
 * JSON part named "parameter" or "params") into a {@link EducationServer.Request}. Files are kept in
 * the order sent; a part name sent again is kept as name#1, name#2, ...; each file's name as sent is in
 * fileNames.
 */
final class Multipart {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    static boolean isMultipart(String contentType) {
        return contentType != null && contentType.startsWith("multipart/");
    }

    static EducationServer.Request parse(String path, String contentType, byte[] raw) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so offsets map back to the raw bytes
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> files = new LinkedHashMap<>();
        Map<String, String> fileNames = new LinkedHashMap<>();
        JSONObject body = new JSONObject();
        int from = text.indexOf(boundary);
        while (from >= 0) {
            int start = from + boundary.length();
            if (text.startsWith("--", start)) break;
            int next = text.indexOf(boundary, start);
            if (next < 0) break;
            String part = text.substring(start, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String headers = part.substring(0, split);
                String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                Matcher m = NAME.matcher(headers);
                String name = m.find() ? m.group(1) : "";
                if (headers.contains("filename=")) {
                    // several files under one part name (pictures) are each kept, in order: name, name#1, ...
                    String key = name;
                    for (int n = 1; files.containsKey(key); n++) key = name + "#" + n;
                    files.put(key, content.getBytes(StandardCharsets.ISO_8859_1));
                    Matcher f = FILENAME.matcher(headers);
                    if (f.find()) fileNames.put(key, f.group(1));
                } else {
                    body.putAll(EducationServer.envelopeBody(
                            new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
                }
            }
            from = next;
        }
        EducationServer.Request request = new EducationServer.Request(path, body, files);
        request.fileNames.putAll(fileNames);
        return request;
    }
}
