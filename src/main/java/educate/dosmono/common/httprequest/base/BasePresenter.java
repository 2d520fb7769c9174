/*
 * Base for presenters that show a modal waiting dialog and toasts around network calls, and home
 * of PostCallback, the typed result callback. init stores the context, loads the default error
 * text and builds the dialog, so it must run before any other method. The dialogShow flag gates
 * showDialog and cancelProgress, while showMyDialog and cancelMyProgress ignore it. PostCallback
 * captures its concrete type argument at construction so replies can be parsed into that type.
 */
package educate.dosmono.common.httprequest.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.$Gson$Types;

import educate.dosmono.common.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 接口base类
 */
public class BasePresenter {
    public Context mContext;

    /**
     * Generic network error text, shown by PostPresenter when a request fails.
     */
    public String error;

    public Dialog dialog;

    /**
     * When false, showDialog and cancelProgress do nothing; init resets it to true.
     */
    public boolean dialogShow;


    public void init(Context context) {
        mContext = context;
        error = mContext.getResources().getString(R.string.network_not_to_force);
        dialogShow = true;
        initDialog();
    }

    public void setDialogShow(boolean dialogShow) {
        this.dialogShow = dialogShow;
    }

    public void initDialog() {
        // Uses mContext, so init must have set it first.
        dialog = new Dialog(mContext, R.style.dialog);

        View inflate = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_waiting, null);
        dialog.setContentView(inflate);
        // Not cancelable, so the back key doesn't close it by itself; the key listener decides.
        dialog.setCancelable(false);
        setOnKeyListener();
    }

    public void setOnKeyListener() {
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Fires for both key down and key up; on the second event cancelProgress finds the
                // dialog already closed. Returning false leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancelProgress();
                }
                return false;
            }
        });
    }

    /**
     * 显示dialog
     */
    public void showMyDialog() {
        // Shows even when dialogShow is false.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showDialog() {
        if (dialog != null && !dialog.isShowing() && dialogShow) {
            dialog.show();
        }
    }

    /**
     * 取消dialog显示
     */
    public void cancelMyProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 取消dialog显示
     */
    public void cancelProgress() {
        if (dialog != null && dialog.isShowing() && dialogShow) {
            dialog.dismiss();
        }
    }

    /**
     * 显示toast提示
     */
    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 去掉空格的文字
     */
    public String getText(TextView textView) {
        return textView.getText().toString().trim();
    }

    /**
     * 数据返回回调接口
     */
    public static abstract class PostCallback<T> {

        /**
         * Must be created through a subclass that fixes T, such as new PostCallback<Foo>() {...},
         * which sets mType to Foo.
         */
        public PostCallback() {
            mType = getSuperclassTypeParameter(getClass());
        }

        static Type getSuperclassTypeParameter(Class<?> subclass) {
            // Only the direct superclass is read: a raw subclass, or a subclass of a subclass that
            // fixed T, sees a plain Class and throws.
            Type superclass = subclass.getGenericSuperclass();
            if (superclass instanceof Class) {
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parameterized = (ParameterizedType) superclass;
            // First type argument, normalized by Gson into its own Type form.
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }

        public abstract void onSuccess(T t);

        /**
         * Does nothing by default; called on request errors, non-success codes and read failures.
         */
        public void onFailed() {
        }

        /**
         * Package-private so PostPresenter, in the same package, can parse replies into it.
         */
        Type mType;
    }
}
