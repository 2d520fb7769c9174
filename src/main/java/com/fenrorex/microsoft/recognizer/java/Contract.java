/*
 * Process-ending checks: requires passes a false condition to fail, which prints a stack trace,
 * logs a fatal message and exits with status -1.
 */
package com.fenrorex.microsoft.recognizer.java;

import com.fenrorex.logger.Logger2;

public class Contract {
    public static void fail() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Logger2.fatal("microsoft speech to text engine exception");
            System.exit(-1);
        }
    }

    public static void notImplemented() {

    }

    public static void requires(boolean condition) {
        if (!condition) {
            fail();
        }
    }
}
