/*
 * Posts a body to a URL and returns the response as UTF-8 text; AliClient borrows onServer and
 * read from here. The body is chosen in a fixed order: params as JSON, else the file named by
 * content, else content's own UTF-8 bytes. request reports every failure as an HttpException: a
 * non-200 status keeps its code and error text, and anything else is wrapped with code -1.
 */
package com.fenrorex.scene.http;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/**
 * 微软图像分析请求：params 作为 JSON 体发送（如 {"url": ...}）；content 为本地图片路径时发送图片字节
 */
public class MicrosoftClient {

    public static String request(String url, Map<String, String> headers, Map<String, String> params, String content)
            throws HttpException {
        try {
            byte[] body;
            String contentType;
            // params wins whenever it is non-null, even as an empty map sent as {}, and content is
            // then ignored.
            if (params != null) {
                body = JSON.toJSONString(params).getBytes("UTF-8");
                contentType = "application/json";
            } else if (content != null && new File(content).isFile()) {
                body = Files.readAllBytes(new File(content).toPath());
                contentType = "application/octet-stream";
            } else {
                // A null content becomes an empty body rather than an error.
                body = content == null ? new byte[0] : content.getBytes("UTF-8");
                contentType = "application/octet-stream";
            }
            HttpURLConnection conn = (HttpURLConnection) onServer(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Set before the caller's headers, so a Content-Type among them replaces this one.
            conn.setRequestProperty("Content-Type", contentType);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Entries with a null key or null value are skipped.
                    if (header.getKey() != null && header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            if (code != 200) {
                throw new HttpException(code, read(conn.getErrorStream()));
            }
            return read(conn.getInputStream());
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    /**
     * The setting "educate.scene.server" (e.g. http://127.0.0.1:8080) sends the request to that
     * server in place of the host written; unset, the address stays as written.
     */
    static URL onServer(String url) throws java.net.MalformedURLException {
        String server = System.getProperty("educate.scene.server");
        // getFile keeps the path and query, and resolving it against the server replaces the
        // scheme, host and port. A request for /v3/x?q=1 on any host therefore goes to the
        // configured server at /v3/x?q=1.
        return server == null ? new URL(url) : new URL(new URL(server), new URL(url).getFile());
    }

    static String read(InputStream in) throws java.io.IOException {
        // A connection with no error stream passes null here, which yields empty text instead of
        // an exception.
        if (in == null) return "";
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two reads still decodes whole. The stream is closed on exit.
            while ((n = input.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
