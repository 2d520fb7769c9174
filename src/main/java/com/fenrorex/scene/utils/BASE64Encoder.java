/*
 * Supplies the atom size, line size and per-atom encoding that the BaseEncoder superclass asks
 * for, turning each group of up to three bytes into four characters.
 */
package com.fenrorex.scene.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 编码：每 3 字节编成 4 个字符，每行 57 字节（76 字符），不足补 '='
 */
public class BASE64Encoder extends BaseEncoder {
    private static final char[] TABLE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    @Override
    protected int getBytesPerAtom() {
        return 3;
    }

    @Override
    protected int getBytesPerLine() {
        return 57;
    }

    @Override
    protected void encodeAtom(OutputStream out, byte[] data, int offset, int length) throws IOException {
        // The & 0xff turns a signed byte into 0..255, so the shifts below bring in no sign bits,
        // and a missing byte counts as 0; for example 'M' (77) gives index 77 >>> 2 = 19, which is
        // 'T'.
        int b0 = data[offset] & 0xff;
        int b1 = length > 1 ? data[offset + 1] & 0xff : 0;
        int b2 = length > 2 ? data[offset + 2] & 0xff : 0;
        out.write(TABLE[b0 >>> 2]);
        out.write(TABLE[((b0 << 4) | (b1 >>> 4)) & 0x3f]);
        // With one input byte the last two characters are '=', and with two bytes only the last
        // one is.
        out.write(length > 1 ? TABLE[((b1 << 2) | (b2 >>> 6)) & 0x3f] : '=');
        out.write(length > 2 ? TABLE[b2 & 0x3f] : '=');
    }
}
