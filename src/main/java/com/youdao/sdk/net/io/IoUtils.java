/*
 * Stream helpers: copy moves every byte from one stream to another in 16 KiB chunks, and
 * closeQuietly closes without throwing. copy neither closes nor flushes its streams, so the caller
 * owns them.
 */
package com.youdao.sdk.net.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
    public static void copy(InputStream from, OutputStream to) throws IOException {
        // Null streams raise IOException, the same type as a failed read or write.
        if (from == null || to == null) {
            throw new IOException("Unable to copy from or to a null stream.");
        }
        int bufferSize = 16 * 1024;
        byte[] bytes = new byte[bufferSize];
        int len;
        // read returns -1 only at end of stream, and a short read writes only len bytes.
        while ((len = from.read(bytes)) != -1) {
            to.write(bytes, 0, len);
        }
    }

    public static void closeQuietly(Closeable closeable)  {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
