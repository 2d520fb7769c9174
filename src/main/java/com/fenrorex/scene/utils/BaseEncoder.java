/*
 * Skeleton for a line-oriented byte-to-text encoder. encodeStream reads one line's worth of bytes
 * at a time and splits each block into atoms for the subclass's encodeAtom. Prefix, newline and
 * trailer hooks run around each line. encodeToString applies this to a byte array and decodes the
 * output as ISO-8859-1.
 */
package com.fenrorex.scene.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class BaseEncoder {
    protected PrintStream printStream;

    public BaseEncoder() {
    }

    protected void initOutput(OutputStream outputStream) throws IOException {
        printStream = new PrintStream(outputStream);
    }

    /**
     * Returns how many bytes were filled; a short count means end of input, e.g. a 10-byte buffer
     * with 4 bytes left returns 4.
     */
    protected int readBlock(InputStream inputStream, byte[] bytes) throws IOException {
        int i;
        for (i = 0; i < bytes.length; ++i) {
            int j = inputStream.read();
            if (j == -1) {
                return i;
            }

            bytes[i] = (byte) j;
        }

        i = bytes.length;
        return i;
    }

    protected abstract void encodeAtom(OutputStream outputStream, byte[] bytes, int offset, int length) throws IOException;

    protected abstract int getBytesPerAtom();

    protected abstract int getBytesPerLine();

    public void encodeStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] data = new byte[getBytesPerLine()];
        initOutput(outputStream);

        while (true) {
            while (true) {
                int n = readBlock(inputStream, data);
                if (n == 0) {
                    writeTrailer(outputStream);
                    return;
                }

                writeLinePrefix(outputStream, n);

                // The last atom may be short: with n = 10 and 3 bytes per atom, atoms start at 0,
                // 3, 6 and 9, and the last gets length 1.
                for (int i = 0; i < n; i += getBytesPerAtom()) {
                    if (i + getBytesPerAtom() <= n) {
                        encodeAtom(outputStream, data, i, getBytesPerAtom());
                    } else {
                        encodeAtom(outputStream, data, i, n - i);
                    }
                }

                // A short block can only come from end of input, so the trailer follows with no
                // newline; a full final block loops once more, reads 0 and writes the trailer.
                if (n < getBytesPerLine()) {
                    writeTrailer(outputStream);
                    return;
                }

                writeNewline(outputStream);
            }
        }
    }

    /**
     * Relies on printStream, which encodeStream creates through initOutput before any line is
     * written.
     */
    protected void writeNewline(OutputStream outputStream) throws IOException {
        printStream.println();
    }

    protected void writeTrailer(OutputStream outputStream) throws IOException {
    }

    protected void writeLinePrefix(OutputStream outputStream, int i) throws IOException {
    }

    public String encodeToString(byte[] inputByte) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream inStream = new ByteArrayInputStream(inputByte);

        try {
            this.encodeStream(inStream, out);
            return out.toString("8859_1");
        } catch (Exception e) {
            throw new Error("CharacterEncoder.encode internal error");
        }
    }
}
