package educate.dosmono.common.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import educate.dosmono.common.constant.IntentConstant;

/**
 * Opens the system album and the app's crop screen for a result.
 */
public class PhotoUtil {

    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** The crop screen reads the picture from params_source and writes into params_data. */
    public static void startCrop(Activity activity, String sourcePath, String outPath, int requestCode) {
        Intent intent = new Intent(IntentConstant.ACTION_MAIN_CROP);
        intent.putExtra("params_source", sourcePath);
        intent.putExtra("params_data", outPath);
        activity.startActivityForResult(intent, requestCode);
    }
}
