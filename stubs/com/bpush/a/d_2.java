// Stand-in for the bpush client library's logger interface (obfuscated as com.bpush.a.d_2).
package com.bpush.a;

public interface d_2 {
    void enable(boolean enabled);

    void d(String msg, Object... args);

    void i(String msg, Object... args);

    void w(String msg, Object... args);

    void e(Throwable e, String msg, Object... args);
}
