/*
 * Shows a full-width dialog at the top of the screen that offers three scene buttons and a back
 * icon, and reports the choice through OnSceneChooseListener. The layout is inflated in
 * onCreateView, click handlers are wired in onViewCreated, and the window is sized, animated and
 * made transparent in onActivityCreated, after the dialog and its window exist. Every click first
 * dismisses the dialog and then calls the listener, if one is set, with back or a scene number
 * from 1 to 3.
 */
package com.fenrorex.educate.children.learning.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fenrorex.educate.children.learning.R;

/**
 * <PRE>
 *     @desc : 场景选择对话框
 * </PRE>
 */
public class SceneChooseDialog extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Set by the host through setOnSceneChooseListener; it may be null, and then clicks still
     * dismiss the dialog. It is not part of saved state.
     */
    private OnSceneChooseListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is being recreated from saved state, the fragment tagged with the
        // class's simple name is dismissed. State loss is allowed because this runs during
        // restore.
        if (savedInstanceState != null) {
            SceneChooseDialog fragment = (SceneChooseDialog) getFragmentManager().findFragmentByTag(SceneChooseDialog.class.getSimpleName());
            if (fragment != null) {
                fragment.dismissAllowingStateLoss();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before any content is added, so this comes before
        // inflation. Because the dialog is not cancelable, back presses and outside touches do
        // nothing, and only the buttons close it.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        setCancelable(false);
        return inflater.inflate(R.layout.learn_dialog_sence_choose, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.learn_btn_scene).setOnClickListener(this);
        view.findViewById(R.id.learn_btn_chinese).setOnClickListener(this);
        view.findViewById(R.id.learn_btn_english).setOnClickListener(this);
        view.findViewById(R.id.learn_iv_back).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Full width, content height and top gravity pin the dialog to the top edge. The
        // transparent background lets the layout's own shape show.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.LearnDialogAnimation);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback, so a listener that opens another screen
        // never finds this dialog still showing.
        dismiss();
        if (listener != null) {
            if (v.getId() == R.id.learn_iv_back) {
                listener.onBackClick();
            } else if (v.getId() == R.id.learn_btn_scene) {
                // Scene buttons map to fixed modes: scene is 1, chinese is 2 and english is 3.
                listener.onSceneSelected(1);
            } else if (v.getId() == R.id.learn_btn_chinese) {
                listener.onSceneSelected(2);
            } else if (v.getId() == R.id.learn_btn_english) {
                listener.onSceneSelected(3);
            }
        }
    }

    public void setOnSceneChooseListener(OnSceneChooseListener listener) {
        this.listener = listener;
    }

    public interface OnSceneChooseListener {
        /**
         * 点击返回
         */
        void onBackClick();

        /**
         * 点击某一场景
         *
         * @param mode 场景
         */
        void onSceneSelected(int mode);

    }
}
