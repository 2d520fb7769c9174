// Stand-in for the mpush client library's Logger (obfuscated as com.mpush.a.d_2).
package com.mpush.a;

public interface d_2 {
    void enable(boolean enabled);

    void d(String msg, Object... args);

    void i(String msg, Object... args);

    void w(String msg, Object... args);

    void e(Throwable e, String msg, Object... args);
}
