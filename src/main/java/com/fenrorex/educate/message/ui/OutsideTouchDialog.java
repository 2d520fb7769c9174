/*
 * Shows a dialog whose size is given in dp and which is centred on screen. Taps that land beyond
 * the window's edges go to the onOutsideTouch hook instead of the Dialog's own touch handling, and
 * the Back key is swallowed.
 */
package com.fenrorex.educate.message.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

/**
 * 触摸窗口外部，dialog响应
 */
public class OutsideTouchDialog extends Dialog {

  public OutsideTouchDialog(Context context, int width, int height, View layout, int style) {
    super(context, style);
    setContentView(layout);

    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    float density = getDensity(context);

    // Sizes are converted from dp, with the fraction dropped by the int cast; for example, 300 at
    // density 2.0 gives 600 px.
    params.width = (int) (width * density);
    params.height = (int) (height * density);
    params.gravity = Gravity.CENTER;
    window.setAttributes(params);
  }

  public float getDensity(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return metrics.density;
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning true for Back without calling super keeps that key from the Dialog's default Back
    // handling; other keys still go to super.
    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
  }

  @Override public boolean onTouchEvent(@NonNull MotionEvent event) {

    // Outside touches return early, so super.onTouchEvent, including any cancel-on-outside-touch
    // it performs, only sees touches inside the window.
    if (isOutsideTouch(getContext(), event)) {
      onOutsideTouch();
      return true;
    }

    return super.onTouchEvent(event);
  }

  /**
   * 触摸到 dialog 窗口外时执行
   */
  protected void onOutsideTouch() {

  }

  private boolean isOutsideTouch(Context context, MotionEvent event) {
    final int x = (int) event.getX();
    final int y = (int) event.getY();
    // The slop widens the bounds on every side: with a decor width of 600 and slop 16, x = 610
    // counts as inside and x = 620 as outside.
    final int slop =
        ViewConfiguration.get(context).getScaledWindowTouchSlop();

    final View decorView = getWindow().getDecorView();
    return (x < -slop) || (y < -slop)
        || (x > (decorView.getWidth() + slop))
        || (y > (decorView.getHeight() + slop));
  }

}
