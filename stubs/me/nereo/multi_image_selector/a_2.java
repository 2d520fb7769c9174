package me.nereo.multi_image_selector;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Stand-in for MultiImageSelector under the names some callers write it: a() creates it,
 * a(boolean) shows the camera or not, b() picks one image, a(list) preselects, a(activity, code)
 * starts the picker.
 */
public class a_2 extends MultiImageSelector {

    public static a_2 a() {
        return new a_2();
    }

    public a_2 a(boolean show) {
        showCamera(show);
        return this;
    }

    public a_2 b() {
        single();
        return this;
    }

    public a_2 a(ArrayList<String> images) {
        origin(images);
        return this;
    }

    public void a(Activity activity, int requestCode) {
        start(activity, requestCode);
    }
}
