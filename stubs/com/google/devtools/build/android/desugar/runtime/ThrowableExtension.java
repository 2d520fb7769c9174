/*
 * Stand-in for the desugar runtime of Android's build tools (not served by any registry): the
 * code calls it where Java 7's Throwable methods were back-ported.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
