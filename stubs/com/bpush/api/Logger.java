// Stand-in for the bpush client library (com.bpush.api.Logger), which no registry serves.
package com.bpush.api;

public interface Logger {
    void enable(boolean enabled);

    void d(String msg, Object... args);

    void i(String msg, Object... args);

    void w(String msg, Object... args);

    void e(Throwable e, String msg, Object... args);
}
