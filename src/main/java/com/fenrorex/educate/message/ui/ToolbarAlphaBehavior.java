/*
 * Fades a Toolbar's background in as nested content scrolls, from fully transparent to opaque over
 * a distance derived from the status bar and toolbar heights. CoordinatorLayout calls
 * onStartNestedScroll, which accepts every scroll, and then onNestedScroll, which adds the
 * consumed vertical distance to a running total and maps that total to an alpha.
 */
package com.fenrorex.educate.message.ui;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

/**
 * ToolBar 背景透明度渐变
 */
public class ToolbarAlphaBehavior extends CoordinatorLayout.Behavior {

    // 记录滚动的距离
    private int totalScroll = 0;

    // 头部渐变从多少高度开始
    private int startOffset = 0;

    // 头部渐变到多少高度结束
    private int endOffset = 0;

    /**
     * Kept from construction for the resource lookups in applyScrollAlpha.
     */
    private Context context;

    public ToolbarAlphaBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Because of this cast, the behavior must be attached to a Toolbar child.
        applyScrollAlpha(coordinatorLayout, (Toolbar) child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {

        return acceptsNestedScroll(coordinatorLayout, (Toolbar) child, directTargetChild, target, nestedScrollAxes);
    }

    /**
     * 始终接受嵌套滚动
     */
    public boolean acceptsNestedScroll(CoordinatorLayout coordinatorLayout, Toolbar toolbar, View child, View target, int nestedScrollAxes) {
        return true;
    }

    /**
     * 根据滚动距离设置透明度
     */
    public void applyScrollAlpha(CoordinatorLayout coordinatorLayout,
                                 Toolbar toolbar, View child,
                                 int dxConsumed, int dyConsumed,
                                 int dxUnconsumed, int dyUnconsumed) {
        startOffset = 0;
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // endOffset is recomputed on every scroll as the absolute gap between the status bar
        // height and the toolbar height; for 72 and 168 px it is 96.
        endOffset = Math.abs(context.getResources().getDimensionPixelOffset(statusBarHeightId) - toolbar.getHeight());

        // Only consumed vertical distance counts, and the total is never reset, so it tracks the
        // net scroll since this behavior was created.
        totalScroll += dyConsumed;

        if (totalScroll <= startOffset) {
            toolbar.getBackground().setAlpha(0);
        } else if (totalScroll > startOffset && totalScroll < endOffset) {
            // Since startOffset is 0, the ratio is the total over endOffset: with endOffset 96, a
            // total of 48 gives 48 / 96 × 255 = 127.5, which rounds to 128.
            int alpha = Math.round(((float) (totalScroll - startOffset) / endOffset) * 255);
            toolbar.getBackground().setAlpha(alpha);
        } else if (totalScroll >= endOffset) {
            toolbar.getBackground().setAlpha(255);
        }
    }

}
