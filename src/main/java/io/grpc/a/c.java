/*
 * Deprecated choice of transport: TLS or plaintext.
 */
package io.grpc.a;

@Deprecated
public enum c {
    TLS,
    PLAINTEXT
}
