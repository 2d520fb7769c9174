/*
 * Shows a full-screen guide overlay with an arrow and a hand that slide back and forth together.
 * showNavigation shows it under a literal tag. A tap on the root layout dismisses it, and the Back
 * button can dismiss it too because it is cancelable. The same tag string is used in onCreate to
 * dismiss an instance restored after recreation. Both views share one animation, which is cleared
 * in onDestroy.
 */
package educate.dosmono.common.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import educate.dosmono.common.R;

/**
 * 引导窗口
 */
public class NavigationDialog extends AppCompatDialogFragment {
  
  private ImageView arrowView;
  private ImageView handView;
  
  public static NavigationDialog showNavigation(FragmentManager fm) {
    // Unlike the other dialogs here, show is not wrapped in a try, so an exception from show
    // reaches the caller.
    NavigationDialog dialog = new NavigationDialog();
    dialog.show(fm, "NavigationDialog");
    return dialog;
  }
  
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      // This tag literal must match the one passed to show above, or the restored instance is not
      // found.
      NavigationDialog dialog =
          (NavigationDialog) getFragmentManager().findFragmentByTag("NavigationDialog");
      if (dialog != null) dialog.dismissAllowingStateLoss();
    }
  }
  
  @Override
  public @Nullable
  View onCreateView(LayoutInflater inflater,
                                     @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCancelable(true);
    return inflater.inflate(R.layout.dialog_navigation_layout, container);
  }
  
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  
    view.findViewById(R.id.nav_rl_layout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    arrowView = view.findViewById(R.id.nav_iv_arrow);
    handView = view.findViewById(R.id.nav_iv_hand);
    
    // The arguments are absolute pixel deltas: X goes from 0 to 150 and Y stays fixed. Each pass
    // takes 300 ms and REVERSE plays it back, so one full out-and-back cycle takes 600 ms and
    // repeats without end.
    TranslateAnimation animation =
        new TranslateAnimation(0, 150, 0, 0);
    animation.setInterpolator(new LinearInterpolator());
    animation.setRepeatMode(Animation.REVERSE);
    animation.setRepeatCount(Animation.INFINITE);
    animation.setDuration(300);
    // Giving one instance to both views keeps the arrow and the hand moving in step.
    arrowView.setAnimation(animation);
    handView.setAnimation(animation);
    animation.start();
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    //在布局加载完成后,再进行参数的重新设定特效设置
    Window window = getDialog().getWindow();
    WindowManager.LayoutParams param = window.getAttributes();
    // The window fills the screen, so the tap listener on the root layout catches taps anywhere.
    param.width = ViewGroup.LayoutParams.MATCH_PARENT;
    param.height = ViewGroup.LayoutParams.MATCH_PARENT;
    window.setAttributes(param);
    window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_round_loading_bg));
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // The null checks cover a destroy that happens before onViewCreated has assigned the views.
    if(arrowView != null) arrowView.clearAnimation();
    if(handView != null) handView.clearAnimation();
  }
}
