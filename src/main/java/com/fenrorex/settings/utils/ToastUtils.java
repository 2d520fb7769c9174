/*
 * Shows text messages in one reused Toast built from a custom layout. The message TextView gets a
 * fixed width and padding once, when the single instance is built. Each show call swaps in new
 * text and a new duration on that same Toast.
 */
package com.fenrorex.settings.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrorex.settings.R;

/**
 * Toast Utils
 */
public class ToastUtils {
    private static ToastUtils instance;
    private Toast toast;
    private TextView messageView;
    private Context context;

    /**
     * The first call's context is used to inflate the layout and build the Toast; later context
     * arguments are ignored.
     */
    public static ToastUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtils(context);
        }

        return instance;
    }

    private ToastUtils(Context context) {
        this.context = context;
        toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        messageView = view.findViewById(R.id.toast_msg_tv);
        toast.setView(view);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // 200 and the padding of 18 below are raw pixel values; the height wraps the text.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageView.setPadding(18, 18, 18, 18);
        messageView.setLayoutParams(params);
    }

    public void show(String message) {
        // Uses Toast.LENGTH_LONG when no duration is given.
        show(message, Toast.LENGTH_LONG);
    }

    public void show(String message, int duration) {
        // The text and duration are set on the shared Toast before it is shown.
        messageView.setText(message);
        toast.setDuration(duration);
        toast.show();
    }
}
