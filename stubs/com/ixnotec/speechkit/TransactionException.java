// Stand-in for Nuance SpeechKit 2.x (not served by any registry): TransactionException.
package com.ixnotec.speechkit;

public class TransactionException extends Exception {
    private final int code;

    public TransactionException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
