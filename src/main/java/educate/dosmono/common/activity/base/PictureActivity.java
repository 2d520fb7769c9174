/*
 * Sends camera, gallery and crop results on to a PhotoHelper, chosen by request code: 100 for a
 * photo taken, 200 for a picked image and 300 for a cropped file. It acts only when the result is
 * RESULT_OK. The enabled flag of pictureDialog is passed to the helper. The cropped file reaches
 * subclasses through onPictureFileReady. The subclass must assign both pictureDialog and
 * imagePicker before any of these results arrive.
 */
package educate.dosmono.common.activity.base;

import android.content.Intent;
import android.os.Bundle;

import educate.dosmono.common.util.PhotoHelper;
import educate.dosmono.common.widget.EnabledPopupWindow;

import java.io.File;

public class PictureActivity extends TitleBarActivity implements PhotoHelper.CompressCallback {

    public EnabledPopupWindow pictureDialog;
    public PhotoHelper imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100://拍照
                    // A null camera path means no capture file is known. A toast then points the
                    // user to the album, and nothing is passed to the helper.
                    if (imagePicker.getCameraPath() == null) {
                        showToast("拍照获取图片异常，请尝试使用相册");
                        return;
                    }
                    imagePicker.handleCameraResult(pictureDialog.enabled);
                    break;
                case 200://挑选照片
                    imagePicker.handlePickResult(pictureDialog.enabled, data);
                    break;
                case 300://裁剪
                    // The crop result skips the Intent data and reads the file the helper already
                    // knows about.
                    onPictureFileReady(imagePicker.getCropFile());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCompressStart() {
    }

    /**
     * 请在子类中实现此方法
     */
    public void onPictureFileReady(File file) {

    }
}
