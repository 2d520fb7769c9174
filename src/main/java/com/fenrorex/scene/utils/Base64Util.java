/*
 * Static helpers that turn digests into text. MD5Base64 hashes a string and HMACSha1 signs a value
 * with a key, and both pass the raw bytes to BASE64Encoder.encodeToString. Checked failures are
 * rethrown as Error, so callers handle no checked exceptions.
 */
package com.fenrorex.scene.utils;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Base64Util {
    public Base64Util() {
    }

    public static String MD5Base64(String s) {
        if(s == null) {
            return null;
        } else {
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on it.
            byte[] bytes = s.getBytes();

            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(bytes);
                byte[] digestBytes = digest.digest();
                BASE64Encoder encoder = new BASE64Encoder();
                s = encoder.encodeToString(digestBytes);
                return s;
            } catch (Exception e) {
                throw new Error("Failed to generate MD5 : " + e.getMessage());
            }
        }
    }

    public static String HMACSha1(String value, String key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(spec);
            byte[] rawHmac = mac.doFinal(value.getBytes());
            return (new BASE64Encoder()).encodeToString(rawHmac);
        } catch (Exception e) {
            throw new Error("Failed to generate HMAC : " + e.getMessage());
        }
    }
}
