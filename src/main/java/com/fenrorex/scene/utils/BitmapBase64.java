/*
 * Decodes an image file, re-encodes it as PNG (quality is ignored for lossless PNG) and returns
 * Base64 DEFAULT text, which wraps into lines.
 */
package com.fenrorex.scene.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapBase64 {
    public static String encodeFile(String path) {
        Bitmap decodeFile = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        decodeFile.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] encode = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
        return new String(encode);
    }
}
