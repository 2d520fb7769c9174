/*
 * Sends one signed POST with a JSON body and returns the response text. The signature covers the
 * method, Accept, Content-MD5, Content-Type, Date and URL path, joined by newlines, so those
 * headers must be sent exactly as signed. That is why the same local strings feed both the
 * signature and the headers. Address rewriting and body reading come from MicrosoftClient's
 * helpers.
 */
package com.fenrorex.scene.http;

import com.fenrorex.scene.utils.Base64Util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 阿里云图像打标请求：JSON 体，以 AccessKey 签名（Content-MD5 与 HMAC-SHA1）
 */
public class AliClient {

    public static String request(String api, String body, String accessKeyId, String accessKeySecret) throws Exception {
        URL url = MicrosoftClient.onServer(api);
        String accept = "application/json";
        String contentType = "application/json";
        String contentMD5 = Base64Util.MD5Base64(body);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Built once and used in both the signed string and the Date header, so the two always
        // match.
        String date = format.format(new Date());
        // Only url.getPath() is signed, so any query string stays out of the signature.
        String stringToSign = "POST\n" + accept + "\n" + contentMD5 + "\n" + contentType + "\n" + date + "\n" + url.getPath();
        String signature = Base64Util.HMACSha1(stringToSign, accessKeySecret);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Accept", accept);
        conn.setRequestProperty("Content-Type", contentType);
        conn.setRequestProperty("Content-MD5", contentMD5);
        conn.setRequestProperty("Date", date);
        conn.setRequestProperty("Authorization", "Dataplus " + accessKeyId + ":" + signature);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        int code = conn.getResponseCode();
        if (code != 200) {
            // Only a status other than 200 becomes an HttpException. Other failures, such as a
            // timeout, propagate unwrapped through the throws clause.
            throw new HttpException(code, MicrosoftClient.read(conn.getErrorStream()));
        }
        return MicrosoftClient.read(conn.getInputStream());
    }
}
