/*
 * Passes a photo from the camera or the gallery on to either the system crop screen or
 * compression. The caller sets the public fields first: activity for content access and starting
 * activities, listener for compression events, and photoUri and photoPath for the camera shot.
 * Each handle method sends the image either to startCrop or to compressImage. startCrop starts a
 * crop activity with request code 300 and records its output path in cropPath; compressImage runs
 * Luban on the file and reports its start to listener.
 */
package educate.dosmono.common.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 照片处理帮助类
 */

public class PhotoHelper {

    public Activity activity;
    public CompressCallback listener;
    public Uri photoUri;
    public String photoPath;
    public String cropPath;

    /**
     * 照相Url
     */
    public Uri getCameraUri() {
        LogUtils.i("拍照Url：" + photoUri);
        return photoUri;
    }

    /**
     * 照相path
     */
    public String getCameraPath() {
        LogUtils.i("拍照Path：" + photoPath);
        return photoPath;
    }

    /**
     * 根据Uri解析图库路径
     */
    public String getImagePathFromIntent(Intent intent) {
        Uri imageFileUri = intent.getData();
        // The DATA column holds the file path behind a media content URI; getColumnIndexOrThrow
        // throws IllegalArgumentException when the provider has no such column.
        Cursor cursor = activity.getContentResolver().query(imageFileUri, null, null, null, null);
        String imagePath = "";
        if (cursor != null && cursor.moveToFirst()) {
            int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            imagePath = cursor.getString(pathIndex);
        }
        if (cursor != null) {
            cursor.close();
        }
        LogUtils.i("图库地址：" + imagePath);
        String type = getImageType(imagePath);
        // gif图片返回null
        if (type.equals("gif") || (imagePath.length() > 0 && imagePath.substring(imagePath.length() - 3, imagePath.length()).equals("gif"))) {
            return null;
        }
        return imagePath;
    }

    /**
     * 根据文件返回图片类型(png jpeg gif),如果无法识别返回"未能识别的图片"
     */
    public String getImageType(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so outMimeType is filled without decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        String mimeType = options.outMimeType;
        String type;
        if (TextUtils.isEmpty(mimeType)) {
            type = "未能识别的图片";
        } else {
            // Drops the six-character "image/" prefix, so "image/jpeg" becomes "jpeg".
            type = mimeType.substring(6, mimeType.length());
        }
        LogUtils.i("image type -> " + type);
        return type;
    }

    /**
     * 照相结果
     */
    public void handleCameraResult(boolean crop) {
        if (crop) {
            startCrop(getCameraUri());
        } else {
            compressImage(getCameraPath());
        }
    }

    /**
     * 图库结果
     */
    public void handlePickResult(boolean crop, Intent data) {
        if (crop) {
            startCrop(data.getData());
        } else {
            String resultPath = getImagePathFromIntent(data);
            // An empty path comes from a cursor with no row and null comes from a gif; both show
            // the toast and stop here.
            if (TextUtils.isEmpty(resultPath)) {
                ToastUtil.show(activity, "未能识别的图片");
                return;
            }
            compressImage(resultPath);
        }
    }

    public void startCrop(Uri photoUri) {
        try {
            // 创建临时目录
            File tempDir = new File(FileUtils2.tempDataDir);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            // 以时间+.JPEG为命名
            String fileName = TimeUtils.currentMillis() + ".JPEG";
            // The same fileName goes into this URI and into cropPath below, so getCropFile names
            // the file the crop screen writes.
            Uri cropPhotoUri = Uri.parse(FileUtils2.tempDataUrl + fileName);

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(photoUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 280);
            intent.putExtra("outputY", 280);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropPhotoUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", false);
            // With return-data false, the cropped image is written to EXTRA_OUTPUT instead of
            // coming back in the result Intent.
            intent.putExtra("return-data", false);
            activity.startActivityForResult(intent, 300);

            // This is set only after startActivityForResult returns, so a thrown exception leaves
            // cropPath as it was.
            cropPath = FileUtils2.tempDataDir + fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File getCropFile() {
        // Until startCrop has succeeded once, cropPath is null, and new File then throws
        // NullPointerException.
        return new File(cropPath);
    }

    public void compressImage(String path) {
        Luban.get(activity)
                .load(new File(path))
                .putGear(Luban.THIRD_GEAR)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // listener must be set before launch, as it is called here without a null
                        // check.
                        listener.onCompressStart();
                    }
                }).launch();
    }

    public interface CompressCallback {
        void onCompressStart();
    }
}
