package com.fenrorex.asmack.util;

/**
 * File names taken from URLs.
 */
public class FileNameHelper {

    /**
     * The last path segment of url without its extension: ".../a/b/voice.amr?x=1" gives "voice".
     */
    public static String getFileName(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
