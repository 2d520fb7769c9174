// Stand-in for Nuance SpeechKit 2.x's ArgumentChecker (not served by any registry): refuses a
// missing argument, or a negative number such as a URI's absent port (-1), naming the argument.
package com.ixnotec.speechkit;

class ArgumentChecker {
    private static ArgumentChecker instance;

    static synchronized ArgumentChecker getInstance() {
        if (instance == null) {
            instance = new ArgumentChecker();
        }
        return instance;
    }

    private ArgumentChecker() {
    }

    void check(String name, Object value) {
        if (value == null) {
            ErrorLogger.getInstance().logError(ArgumentChecker.class, name + " must not be null");
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    void check(String name, int value) {
        if (value < 0) {
            ErrorLogger.getInstance().logError(ArgumentChecker.class, name + " must not be negative");
            throw new IllegalArgumentException(name + " must not be negative");
        }
    }
}
