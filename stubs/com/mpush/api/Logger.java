// Stand-in for the mpush client library (com.mpush.api.Logger), which no registry serves.
package com.mpush.api;

public interface Logger {
    void enable(boolean enabled);

    void d(String msg, Object... args);

    void i(String msg, Object... args);

    void w(String msg, Object... args);

    void e(Throwable e, String msg, Object... args);
}
