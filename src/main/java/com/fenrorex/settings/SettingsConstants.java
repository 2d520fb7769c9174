/*
 * Shared public static strings, not final: an empty text, a default code and the address of a
 * Wi-Fi authentication page.
 */
package com.fenrorex.settings;

public class SettingsConstants {

    public static String emptyText = "";
    public static String defaultCode = "222";

    public static String wifiAuthUrl = "http://wifi-auth.example/WifiAuthentication/WifiAuthentication.html";

}
