package com.kk.taurus.playerbase.touch;

import android.view.MotionEvent;

/**
 * Stand-in for PlayerBase's OnTouchGestureListener (com.kk.taurus.playerbase, not served): a
 * single tap up, a double tap, a touch down, a scroll and the end of a gesture.
 */
public interface OnTouchGestureListener {

    void onSingleTapUp(MotionEvent event);

    void onDoubleTap(MotionEvent event);

    void onDown(MotionEvent event);

    void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onEndGesture();
}
