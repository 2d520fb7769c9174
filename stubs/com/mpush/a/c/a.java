// Stand-in for the mpush client library's HttpCallback (obfuscated as com.mpush.a.c.a).
package com.mpush.a.c;

public interface a {
    void onResponse(c response);

    void onCancelled();
}
