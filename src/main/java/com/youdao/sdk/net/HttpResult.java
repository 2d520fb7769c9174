/*
 * Reads a whole HTTP response into memory once: the entity stream is copied into a byte array,
 * then the status code, length and headers are taken from the response.
 */
package com.youdao.sdk.net;

import com.youdao.sdk.net.io.IoUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 用于构建client响应对象的Wrap体
 */

public class HttpResult {

    private final JSONObject json;

    private byte[] body       = new byte[0];
    private final int    statusCode;
    private final long   contentLength;
    private final Header[] headers;

    /**
     * If copying fails, the IOException leaves the constructor, though both streams are still
     * closed in finally. A missing status line gives status code 0, and contentLength is the byte
     * count read, so a 1200-byte body gives 1200.
     */
    public HttpResult(HttpResponse httpResponse) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream bodyArrayOutputStream = new ByteArrayOutputStream();
        try {
            bufferedInputStream = new BufferedInputStream(httpResponse.getEntity().getContent());
            IoUtils.copy(bufferedInputStream, bodyArrayOutputStream);
            body = bodyArrayOutputStream.toByteArray();
        } finally {
            IoUtils.closeQuietly(bufferedInputStream);
            IoUtils.closeQuietly(bodyArrayOutputStream);
        }
        if (httpResponse.getStatusLine() == null) {
            statusCode = 0;
        } else {
            statusCode = httpResponse.getStatusLine().getStatusCode();
        }
        contentLength = body.length;
        headers = httpResponse.getAllHeaders();
        this.json = null;
    }

    public byte[] getBody() {
        return body;
    }
}
