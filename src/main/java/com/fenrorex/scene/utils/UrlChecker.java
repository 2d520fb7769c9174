/*
 * Treats any path starting with http, which includes https, as a URL rather than a file path.
 */
package com.fenrorex.scene.utils;

public class UrlChecker {
    public static boolean isUrl(String path){
        return path.startsWith("http");
    }
}
