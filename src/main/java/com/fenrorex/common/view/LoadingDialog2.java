/*
 * Wraps a ProgressDialog that displays a custom loading layout in place of its default content.
 * The constructor already shows the dialog and sizes it. After that, show and dismiss toggle it,
 * with show doing nothing while the dialog is visible, and the cancel setters pass straight
 * through to the wrapped dialog. Methods that return this allow chained calls such as
 * setCancelable(false).show().
 */
package com.fenrorex.common.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrorex.common.R;
import com.fenrorex.logger.Logger2;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class LoadingDialog2 {
    private Context context;
    private TextView messageView;
    private LinearLayout layout;
    private ProgressBar progressBar;
    private ProgressDialog dialog ;
    private View view;
    private Window window;
    private WindowManager.LayoutParams params;

    @SuppressLint("InflateParams")
    public LoadingDialog2(Context context) {
        this.context = context;

        view = LayoutInflater.from(context).inflate(R.layout.layout_progress_view, null);
        layout = view.findViewById(R.id.lLayout_mainProgressView);
        messageView = view.findViewById(R.id.tv_loadingProgressView);
        progressBar = view.findViewById(R.id.pb_mainProgressView);
        dialog =new ProgressDialog(context,R.style.ProgressViewDialogStyle);
        // show() runs before setContentView so the dialog is created first and the inflated view
        // then replaces its content; the dialog is therefore on screen as soon as this object is
        // built.
        dialog.show();
        dialog.setContentView(view);
        window = dialog.getWindow();
        params = window.getAttributes();
        // Wrap content in both directions so the window shrinks to the loading view, placed in the
        // middle of the screen.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
    }


    public void setOnCancelLinstener(DialogInterface.OnCancelListener listener){
        dialog.setOnCancelListener(listener);
    }

    public LoadingDialog2 setCancelable(boolean isCancelable){
        dialog.setCancelable(isCancelable);
        return this;
    }

    public LoadingDialog2 dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        return  this;
    }

    public LoadingDialog2 show() {
        if (!dialog.isShowing()) {
            Logger2.log((Object) "showprogress");
            dialog.show();
        }
        return this;
    }
}
