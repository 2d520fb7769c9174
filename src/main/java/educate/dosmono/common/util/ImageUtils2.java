/*
 * Image helpers for upload and display: shrinking large files to JPEGs near 100 KB, resolving
 * gallery document URIs to file paths, decoding with downsampling and EXIF rotation, rotating
 * bitmaps and saving them as JPEG. compressIfLarge chains compressBitmap and saveCompressed, both
 * built on compressJpeg's quality loop, and falls back to the original path at every failure.
 * decodeSampledBytes combines readRotationDegrees and rotateBitmap so that the bitmaps it returns
 * are upright.
 */
package educate.dosmono.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import com.fenrorex.universal.utils.FileUtils;

import educate.dosmono.common.constant.StoragePaths;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils2 {

    /**
     * The original path is returned for files under 102400 bytes, files that fail to decode, and
     * writes that fail or produce an empty file. Otherwise the image is JPEG-compressed, decoded
     * back, and encoded again by saveCompressed into a new file in the image directory.
     */
    public static String compressIfLarge(Context context, String path) {
        File file = new File(path);
        if (file.length() < 100 * 1024) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        Bitmap b = compressBitmap(bitmap);
        String compressPath = saveCompressed(b, FileUtils2.createFile(StoragePaths.imageDir, FileUtils2.generateJpgName()));
        // Both bitmaps are released once the file is written, since only the path is returned.
        bitmap.recycle();
        b.recycle();
        if (TextUtils.isEmpty(compressPath)) {
            return path;
        }
        File newFile = new File(compressPath);
        if (!newFile.exists() || newFile.length() <= 0) {
            return path;
        }
        return compressPath;
    }

    public static Bitmap compressBitmap(Bitmap bitmap) {
        // The returned bitmap keeps the original dimensions but carries the JPEG losses of the
        // chosen quality.
        ByteArrayOutputStream baos = compressJpeg(bitmap);
        // 将baos中的数据恢复到字节bitmaps中,字节bitmaps保存的是压缩后的图片
        ByteArrayInputStream bis = new ByteArrayInputStream(baos.toByteArray()); // 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap newBitmap = BitmapFactory.decodeStream(bis, null, null);

        return newBitmap;
    }

    /** The JPEG encoding at the first quality, in steps of 10 from 100, that is 100 KB or less (or at 0). */
    private static ByteArrayOutputStream compressJpeg(Bitmap bitmap) {
        // 将bitmap压缩成jpeg并把结果存在ByteArrayOutputStream中
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100; // 压缩比例
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos); // 压缩的大小
        // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
        while ((baos.toByteArray().length / 1024) > 100 && quality > 0) {
            baos.reset();      // 重置baos即清空baos
            quality -= 10;     // 每次都减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);   // 将压缩质量保存到baos中
        }
        return baos;
    }

    /** Saves the bitmap's compressJpeg bytes; null when the file can't be written. */
    private static String saveCompressed(Bitmap data, String targetPath) {
        // The file gets a fresh compressJpeg pass, not the bytes that produced the bitmap.
        return FileUtils.bytesToFile(targetPath, compressJpeg(data).toByteArray()) ? new File(targetPath).getAbsolutePath() : null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        // Expects a document id of the form type:id; for example, "image:42" queries the media
        // store row with _ID 42. Returns "" when the id is empty or does not split into exactly
        // two parts, and null when no row matches.
        String imageUriId = DocumentsContract.getDocumentId(uri);
        if (TextUtils.isEmpty(imageUriId)) {
            return "";
        }
        String[] strArr = imageUriId.split(":");
        if (strArr == null || strArr.length != 2) {
            return "";
        }
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.ImageColumns._ID + " = ?", new String[]{strArr[1]}, null);
        if (cursor.moveToFirst()) {
            int columIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Reads the DATA column of the first matching row.
            path = cursor.getString(columIndex);
        }
        cursor.close();
        return path;
    }

    public static Bitmap decodeSampledFile(String pathName, float maxWidth, float maxHeight, boolean needRgb8888) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first decode only reads bounds into options, so no pixels are allocated.
        BitmapFactory.decodeFile(pathName, options);
        float width = options.outWidth;
        float height = options.outHeight;

        int inSampleSize = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            // The larger ratio, truncated, becomes the sample size: 4000x3000 limited to 1000x1000
            // gives max(4.0, 3.0) = 4 and a 1000x750 result. Non-positive limits, or an image
            // smaller than them, leave it at 1. The decoder rounds values that are not powers of
            // two down, so a ratio of 3 decodes at 2.
            inSampleSize = (int) Math.max(width / maxWidth, height / maxHeight);
        }
        if (inSampleSize < 1) {
            inSampleSize = 1;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // A true flag keeps the decoder default, ARGB_8888; false selects RGB_565.
        if (!needRgb8888) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        bitmap = BitmapFactory.decodeFile(pathName, options);

        return bitmap;
    }

    /**
     * Decode and sample down a bitmap from a byte array to the requested width and height.
     *
     * @param data The encoded image bytes.
     * @param reqWidth  The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return A bitmap sampled down from the original with the same aspect ratio and dimensions
     *         that are equal to or greater than the requested width and height
     */
    public static Bitmap decodeSampledBytes(byte[] data, int reqWidth, int reqHeight) {
        // Empty input returns null without decoding.
        if (data.length == 0) {
            return null;
        }

        // The EXIF orientation is read from the same bytes before decoding, because BitmapFactory
        // does not apply it.
        int degree = readRotationDegrees(data);

        // Raw height and width of image
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        float realWidth = options.outWidth;
        float realHeight = options.outHeight;

        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Same sampling rule as decodeSampledFile; for example, 4000x3000 requested at
            // 2000x1500 gives 2.
            inSampleSize = (int) Math.max(realWidth / reqWidth, realHeight / reqHeight);
        }
        if (inSampleSize < 1) {
            inSampleSize = 1;
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        // Always decoded as RGB_565, without alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // When rotation is needed and succeeds, the unrotated bitmap is recycled and only the
        // rotated one is returned.
        if (degree != 0 && bitmap != null) {
            Bitmap newMap = rotateBitmap(bitmap, degree);
            if (newMap != null) {
                bitmap.recycle();
                return newMap;
            }
            return bitmap;
        } else {
            return bitmap;
        }
    }

    public static int readRotationDegrees(byte[] data) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(inputStream);

            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only pure rotations are mapped. Normal, absent and mirrored orientations give 0, as
            // does an IOException.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    public static Bitmap rotateBitmap(Bitmap origin, int degree) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, origin.getWidth() / 2.0f, origin.getHeight() / 2.0f);

        float translateX = 0;
        float translateY = 0;
        // The shift moves the rotated image back to the origin. For example, a 400x300 bitmap
        // turned 90 degrees spans x from -300 to 0, so it moves right by 300. Any degree other
        // than 90 or 180 takes the 270 offset.
        switch (degree) {
            case 90:
                translateX = origin.getHeight();
                translateY = 0;
                break;

            case 180:
                translateX = origin.getWidth();
                translateY = origin.getHeight();
                break;

            default:
                translateX = 0;
                translateY = origin.getWidth();
        }

        // Rotating about the centre leaves a translation in the matrix. Reading it back from
        // indices 2 and 5 and post-translating by the difference turns the net transform into a
        // plain rotation followed by a shift to translateX and translateY.
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        matrix.postTranslate(translateX - matrixValues[2], translateY - matrixValues[5]);

        // Width and height are swapped in the output except at 180 degrees, and RGB_565 drops alpha.
        int outWidth = degree == 180 ? origin.getWidth() : origin.getHeight();
        int outHeight = degree == 180 ? origin.getHeight() : origin.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);

        Paint paint = new Paint();

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(origin, matrix, paint);

        return bitmap;
    }

    /**
     * Writes a quality-100 JPEG and returns its absolute path, or null when the file cannot be
     * opened or written; the stream is closed in every case.
     */
    public static String saveBitmap(Bitmap data, String targetPath) {

        File file = null;
        FileOutputStream fos = null;
        try {
            file = new File(targetPath);
            fos = new FileOutputStream(file);
            data.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            LogUtils.i("保存图片" + file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
