// Stand-in for Nuance SpeechKit 2.x (not served by any registry), under the shrunk name the code writes: ResultDelivery.
package com.ixnotec.speechkit;

public class k {
    /** FINAL */
    public static final k a = new k();
    /** PROGRESSIVE */
    public static final k b = new k();

    private k() {
    }
}
