// Stand-in for Nuance SpeechKit 2.x (not served by any registry), under the shrunk name the code writes: TransactionException.
package com.ixnotec.speechkit;

public class o extends Exception {
    private final int code;

    public o(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
