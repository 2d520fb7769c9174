/*
 * Shows a cancelable dialog fragment with no title, whose message comes from a string resource.
 * The dialog sits near the top centre over a transparent window background. The static show builds
 * the instance with the resource id, attaches it under the class-name TAG and returns it, so the
 * caller can then register a DismissListener. onDestroy calls that listener. After state
 * restoration, onCreate looks the fragment up by TAG and dismisses it.
 */
package com.fenrorex.educate.children.curriculum.weight;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrorex.educate.children.curriculum.R;

public class GuideExamDialog extends AppCompatDialogFragment {
    /**
     * Used as the fragment tag both when showing and when looking the dialog up again in onCreate.
     */
    private static final String TAG = GuideExamDialog.class.getSimpleName();
    private @StringRes
    int messageRes;
    private DismissListener dismissListener;

    public GuideExamDialog() {
    }

    /**
     * The system recreates fragments through the no-arg constructor, so a restored instance has
     * messageRes left at 0. Only the instance built here carries the message.
     */
    @SuppressLint("ValidFragment")
    public GuideExamDialog(int messageRes) {
        this.messageRes = messageRes;
    }

    public static GuideExamDialog show(FragmentManager fragmentManager,
                                       @StringRes int messageRes) {
        // The instance must be shown through a FragmentManager before its lifecycle callbacks run,
        // which is why show returns it only after attaching.
        GuideExamDialog MultiChoiceDialog = new GuideExamDialog(messageRes);
        MultiChoiceDialog.show(fragmentManager, TAG);
        return MultiChoiceDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means this is a recreation, where messageRes has been lost. The
        // restored dialog is therefore dismissed, allowing state loss, instead of showing the
        // layout's default text.
        if (savedInstanceState != null) {
            GuideExamDialog fragment = (GuideExamDialog) getFragmentManager().findFragmentByTag(TAG);
            if (fragment != null) {
                fragment.dismissAllowingStateLoss();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Must run before any content is set on the dialog window, which is why it comes ahead of
        // inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        return inflater.inflate(R.layout.curriculum_dialog_exam_guide, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvGuide = view.findViewById(R.id.curriculum_tv_guide);
        // 0 means no resource was supplied, and then the layout's own text is kept.
        if (messageRes != 0) {
            tvGuide.setText(messageRes);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Margins are fractions of the screen. With TOP gravity, 0.25 moves the dialog a quarter
        // of the screen height down, and 0.1 keeps a tenth of the width as horizontal margin.
        lp.verticalMargin = 0.25f;
        lp.horizontalMargin = 0.1f;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        window.setAttributes(lp);
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background is
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Fires on any destruction, not only a user dismissal. A restored instance never had a
        // listener set, so it skips this.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }


    public interface DismissListener {
        void onDismiss();
    }
}
