/*
 * Lays out a row whose first child fills the view and whose later children form a menu placed past
 * its right edge, revealed by scrolling the whole layout horizontally. onMeasure sizes the view
 * from the first child and adds the other children's widths into the maximum scroll distance.
 * dispatchTouchEvent scrolls with the finger and, on release, animates fully open or fully closed.
 * A static reference to the one open instance lets a touch on another instance close it first.
 */
package educate.dosmono.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public class SwipMenuLayout extends ViewGroup {

    private boolean swipeEnable = true;
    /**
     * Total width of every visible child after the first, which is both the menu width and the
     * farthest the layout can scroll.
     */
    private int maxScrollX;
    private float downX;
    /**
     * 60% of maxScrollX; a release that has dragged farther left than this opens the menu.
     */
    private int swipeThreshold;
    private ValueAnimator open;
    private ValueAnimator close;
    private float lastX;
    private float lastY;
    private VelocityTracker velocityTracker;
    /**
     * Shared by all instances so that a touch on another row can close the one left open. open()
     * sets it and close() clears it; detaching from the window also clears it.
     */
    private static SwipMenuLayout openedLayout;
    private int touchSlop;
    private int maxFlingVelocity;

    public SwipMenuLayout(Context context) {
        this(context, null);
    }

    public SwipMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // measure and layout cast each child's params to MarginLayoutParams, so inflated children
        // must get this type.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With an exact height the spec size is used; otherwise the height is the tallest visible
        // child.
        boolean spaceMode = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
        int spaceHeight = 0;

        if (!spaceMode) {
            spaceHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        int viewWidth = 0;
        this.maxScrollX = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // Every child, even a GONE one, is made clickable before the visibility check.
            childView.setClickable(true);

            if (childView.getVisibility() == GONE) {
                continue;
            }

            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
            if (spaceMode) {
                spaceHeight = Math.max(spaceHeight, childView.getMeasuredHeight());
            }
            // Only the first child adds to the view's own width; the others add to the scroll
            // range. Example: menu children 120 and 80 px wide give maxScrollX 200 and
            // swipeThreshold 120.
            if (i == 0) {
                viewWidth += getPaddingLeft() + getPaddingRight() + childView.getMeasuredWidth();
            } else {
                maxScrollX += childView.getMeasuredWidth();
            }
        }
        swipeThreshold = maxScrollX * 6 / 10;
        setMeasuredDimension(viewWidth, spaceHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A layout that is still scrolled open when reattached registers itself again, since
        // detaching cleared the shared reference.
        if (getScrollX() > 0) {
            openedLayout = this;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (openedLayout == this) {
            openedLayout = null;
        }
        super.onDetachedFromWindow();
    }


    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final
    int b) {
        // Children go side by side from the left padding, each shifted by its left margin, so menu
        // children lie beyond the right edge until the view is scrolled.
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != GONE) {
                MarginLayoutParams childParams = (MarginLayoutParams) childView.getLayoutParams();
                childLeft += childParams.leftMargin;
                int top = childTop + childParams.topMargin;
                childView.layout(childLeft, top, childLeft + childView.getMeasuredWidth(),
                        top + childView.getMeasuredHeight());
                childLeft += childView.getMeasuredWidth();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean retValue = false;
        if (swipeEnable) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);

            VelocityTracker vt = velocityTracker;

            float rawX = event.getRawX();
            float rawY = event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = rawX;
                    lastX = rawX;
                    lastY = rawY;
                    // Touching any row while one is open closes the other row and keeps the parent
                    // from intercepting this gesture, even when the open row is this one.
                    if(openedLayout != null){
                        if(openedLayout != this){
                            openedLayout.close();
                        }
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    vt.computeCurrentVelocity(1000, maxFlingVelocity);
                    // The decision uses only this gesture's total drag from the down point, not
                    // the current scroll. Example: with threshold 120, a down at x 500 and an up
                    // at 360 give 140, so the menu opens; a tap on an open row gives about 0 and
                    // closes it.
                    if (downX - rawX > swipeThreshold) {
                        open();
                    } else {
                        close();
                    }
                    // The tracker is recycled after each gesture, and a new one is obtained on the
                    // next event.
                    releaseVelocityTracker();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // upward movement past the touch slop is not dispatched to children
                    if(lastY - rawY >= touchSlop){
                        // Positions still advance, so the next horizontal step is measured from
                        // here.
                        lastX = rawX;
                        lastY = rawY;
                        return retValue;
                    }
                    // Positive when the finger moves left, which scrolls the content left and
                    // reveals the menu.
                    float offsetX = lastX - rawX;
                    // Once a horizontal step exceeds 10 px, the parent is kept from taking over
                    // the gesture.
                    if(Math.abs(offsetX) > 10) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    scrollBy((int) offsetX, 0);
                    // The scroll is clamped to 0..maxScrollX, so dragging cannot go past either
                    // end.
                    if (getScrollX() < 0) {
                        scrollTo(0, 0);
                    }
                    if (getScrollX() > maxScrollX) {
                        scrollTo(maxScrollX, 0);
                    }

                    lastX = rawX;
                    lastY = rawY;
                    break;
            }
        }
        // Children still receive every event except the upward moves returned above; with swipe
        // disabled, this is the only step taken.
        retValue = super.dispatchTouchEvent(event);
        return retValue;
    }

    private void open() {
        openedLayout = SwipMenuLayout.this;
        // Stopping any running animator first keeps two animators from setting the scroll at once.
        cancelAnimations();
        // Starts from the current scroll, so a partly dragged row covers the remaining distance in
        // 300 ms. The overshoot interpolator briefly goes past maxScrollX before settling.
        open = ValueAnimator.ofInt(getScrollX(), maxScrollX);
        open.setInterpolator(new OvershootInterpolator());
        open.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        open.setDuration(300).start();
    }

    private void close() {
        // Clears the shared reference at once, before the animation finishes.
        openedLayout = null;
        cancelAnimations();
        close = ValueAnimator.ofInt(getScrollX(), 0);
        close.setInterpolator(new AccelerateInterpolator());
        close.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        close.setDuration(300).start();
    }

    private void cancelAnimations() {
        if (close != null && close.isRunning()) {
            close.cancel();
            close = null;
        }
        if (open != null && open.isRunning()) {
            open.cancel();
            open = null;
        }
    }

    private void releaseVelocityTracker() {
        if (null != velocityTracker) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Disabling only stops touch handling; an open menu stays open.
     */
    public void setSwipeEnable(boolean enable) {
        this.swipeEnable = enable;
    }
}
