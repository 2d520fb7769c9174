// Stand-in for the mpush client library's Client (obfuscated as com.mpush.a.a_2), a fork of
// mpush-client-java that no registry serves.
package com.mpush.a;

import com.mpush.a.c.b;
import com.mpush.a.c.c;

import java.util.concurrent.Future;

public interface a_2 {
    /** start */
    void a();

    /** stop */
    void b();

    /** destroy */
    void c();

    /** is running */
    boolean d();

    /** health check */
    boolean e();

    /** handshake */
    void g();

    /** unbind user */
    void h();

    /** network state changed */
    void a(boolean connected);

    /** bind user */
    void a(String userId, String tags);

    /** ack */
    void a(int messageId, byte[] content);

    /** send binary */
    void a(com.mpush.a.e.a context);

    /** push */
    void b(com.mpush.a.e.a context);

    /** push with a message id */
    void a(int messageId, com.mpush.a.e.a context);

    /** http over push */
    Future<c> a(b request);
}
