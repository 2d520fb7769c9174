/*
 * Loads an image in stages. A bounds-only decode picks a power-of-two sample size, a real decode
 * applies it, and if the long side still exceeds maxSide, an exact scale trims it. An unreadable
 * file gives null.
 */
package com.fenrorex.monoocr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片读取工具
 */
public class ImageUtils {

    /**
     * 读取图片并按比例缩小，使长边不超过 maxSide
     */
    public static Bitmap readBitmapFromFile(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles while the halved side still reaches maxSide. A 4000 px side with maxSide 1000
        // stops at 4 and decodes 1000 px. With maxSide 1200 it stops at 2 and decodes 2000 px, and
        // the scale step below trims the rest.
        while (side / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSide) {
            // The scale comes from the long side, so the aspect ratio holds: 2000 x 1500 with
            // maxSide 1200 becomes 1200 x 900.
            float scale = (float) maxSide / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same object when the size is unchanged, so the
            // source is recycled only when a new bitmap was made.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }
}
