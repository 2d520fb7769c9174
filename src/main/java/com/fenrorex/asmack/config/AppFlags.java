/*
 * Holds two global mutable flags, defaulting to enabled and mode zero.
 */
package com.fenrorex.asmack.config;

public class AppFlags {

    public static boolean enabled = true;

    public static int mode = 0;
}
