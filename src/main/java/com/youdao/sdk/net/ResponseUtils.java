/*
 * Decodes a response body as UTF-8; a null response or a failed decode gives null instead of an
 * exception.
 */
package com.youdao.sdk.net;

public final class ResponseUtils {
    public static String toUtf8String(HttpResult response) {
        String result = null;
        if (response != null) {
            try {
                result = new String(response.getBody(), "UTF-8");
            } catch (Exception e) {
                //do nothing
            }
        }
        return result;
    }
}
