// Stand-in for the iFlytek MSC SDK's transport to its cloud: posts one request to the stand-in
// server named by SpeechUtility and returns the reply body.
package com.iflytek.cloud;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

class MscHttp {

    static byte[] post(String path, Map<String, String> query, byte[] body, String contentType) throws SpeechError {
        try {
            StringBuilder url = new StringBuilder(SpeechUtility.serverUrl()).append(path);
            char sep = '?';
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (e.getValue() == null) continue;
                url.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = '&';
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            if (code != 200) {
                throw new SpeechError(10114, "server replied " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
                return bytes.toByteArray();
            }
        } catch (SpeechError e) {
            throw e;
        } catch (Exception e) {
            // the SDK's "network timeout / unreachable" code
            throw new SpeechError(20001, e.toString());
        }
    }
}
