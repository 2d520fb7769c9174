/*
 * Shows a small loading dialog with an optional message and an animated image. showLoading
 * configures the fields and shows the dialog under a fixed tag. Then the lifecycle works in order:
 * onCreateView sets the content and the cancel flag, onViewCreated binds the text and finds the
 * animation, and onActivityCreated places the window. onStart and onStop start and stop the
 * animation. The fields set by configure live only in memory and are not kept across recreation,
 * so onCreate dismisses any instance restored under the tag.
 */
package educate.dosmono.common.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import educate.dosmono.common.R;
import educate.fenrorex.common.util.DimenUtils;

/**
 * 加载窗口
 */
public class LoadingDialog extends AppCompatDialogFragment {
  
  /**
   * This one tag is used both to show the dialog and to find a restored instance in onCreate.
   */
  private static final String dialogTag = LoadingDialog.class.getSimpleName();
  
  private @StringRes int textResId = 0;
  
  private boolean cancelable = false;
  
  private AnimationDrawable animationDrawable;
  
  private void configure(@StringRes int textResId, boolean cancelable) {
    this.textResId = textResId;
    this.cancelable = cancelable;
  }
  
  /**
   * 显示Loading窗口
   */
  public static LoadingDialog showLoading(FragmentManager fm,
                                          @StringRes int textResId,
                                          boolean cancelable) {
    // If construction throws, this returns null. If only show throws, it returns a dialog that is
    // not on screen. Callers should check for null before dismissing.
    LoadingDialog dialog = null;
    try {
      dialog = new LoadingDialog();
      dialog.configure(textResId, cancelable);
      dialog.show(fm, dialogTag);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
    return dialog;
  }
  
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      LoadingDialog loadingDialog =
          (LoadingDialog)getFragmentManager().findFragmentByTag(dialogTag);
      if (loadingDialog != null) loadingDialog.dismissAllowingStateLoss();
    }
  }
  
  @Override
  public @Nullable View onCreateView(LayoutInflater inflater,
                                     @Nullable ViewGroup container,
                                     Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCancelable(cancelable);
    return inflater.inflate(R.layout.dialog_loading_layout, container);
  }
  
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Zero means no message. In that case the text keeps its layout default and animationDrawable
    // stays null, so onStart never starts the animation.
    if(textResId != 0) {
      TextView contentTXT = view.findViewById(R.id.tv_loading_content);
      contentTXT.setText(textResId);
      ImageView gifView = view.findViewById(R.id.iv_loading);
      animationDrawable = ((AnimationDrawable)gifView.getBackground());
    }
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    //在布局加载完成后,再进行参数的重新设定特效设置
    Window window = getDialog().getWindow();
    WindowManager.LayoutParams param = window.getAttributes();
    // With TOP gravity, the vertical margin is a fraction of the container height, so the dialog
    // sits about a third of the way down. A dimAmount of 0 leaves the screen behind undimmed.
    param.verticalMargin = 0.325F;
    param.dimAmount = 0f;
    param.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    // Integer division happens first. A 1080 px wide screen gives 360, and 1081 px also gives 360.
    param.width = DimenUtils.getScreenWidth(getContext())/3 * 1;
    param.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(param);
    window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_round_loading_bg));
  }
  
  public void dismissSafely() {
    // A plain dismiss throws once the host state has been saved. The state-loss variant is then
    // tried, and a second failure is only logged.
    try {
      dismiss();
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
      try {
        dismissAllowingStateLoss();
      } catch (Exception e1) {
        ThrowableExtension.printStackTrace(e1);
      }
    }
  }
  
  @Override public void onStart() {
    super.onStart();
    // The running checks mean the animation runs only while the dialog is visible, and a restart
    // after onStop resumes it.
    if(animationDrawable != null && !animationDrawable.isRunning()) {
      animationDrawable.start();
    }
  }
  
  @Override public void onStop() {
    super.onStop();
    if(animationDrawable != null && animationDrawable.isRunning()) {
      animationDrawable.stop();
    }
  }
}
