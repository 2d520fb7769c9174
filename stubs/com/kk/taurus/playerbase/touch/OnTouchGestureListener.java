package com.kk.taurus.playerbase.touch;

import android.view.MotionEvent;

/**
 * Stand-in for PlayerBase's OnTouchGestureListener (com.kk.taurus.playerbase, not served), under
 * the names its callers write: a single tap up, b double tap, c down; then scroll and the end of
 * a gesture.
 */
public interface OnTouchGestureListener {

    void a(MotionEvent event);

    void b(MotionEvent event);

    void c(MotionEvent event);

    void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onEndGesture();
}
