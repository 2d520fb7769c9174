/*
 * Turns touches on one chosen child, picked by the down_index attribute, into press, release,
 * move-in and move-out callbacks. onLayout copies that child's bounds into hitRect. onTouchEvent
 * starts a press only when a down lands inside it, then reports moves relative to it until the
 * tracked pointer lifts or the gesture is cancelled. With no listener set, or while isLocked
 * returns true, the layout ignores touches.
 */
package com.fenrorex.educate.children.risk.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenrorex.educate.children.risk.R;

@Deprecated
public class RecordLinearLayout extends LinearLayout {


    private Rect hitRect;
    private RecordListener listener;
    /**
     * A value of -1 (the attribute default) or an index past the child count leaves hitRect at -1
     * on every side, so down events practically never match.
     */
    private int downIndex;
    /**
     * Taken from ACTION_DOWN, where the action index is 0, so a release only counts for the
     * pointer at index 0.
     */
    private int activePointer;
    /**
     * Guards against a second press and blocks up and move handling when no press started.
     */
    private boolean pressed;

    public RecordLinearLayout(Context context) {
        this(context, null);
    }

    public RecordLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pressed = false;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RecordLinearLayout);
        downIndex = array.getInteger(R.styleable.RecordLinearLayout_down_index, -1);
        array.recycle();
        hitRect = new Rect(-1, -1, -1, -1);
    }


    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (downIndex == -1) return;
        if (getChildCount() <= downIndex) return;

        View down = getChildAt(downIndex);
        // Child bounds are in this layout's coordinates, the same frame as event.getX and getY in
        // isInsideHitRect.
        hitRect.left = down.getLeft();
        hitRect.top = down.getTop();
        hitRect.right = down.getRight();
        hitRect.bottom = down.getBottom();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) return false;
        if (listener.isLocked()) return false;

        int actionMasked = event.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                if (pressed) return false;
                activePointer = event.getActionIndex();

                if (isInsideHitRect(event)) {
                    listener.onPress();
                    pressed = true;
                    // Returning true keeps the rest of the gesture coming to this view.
                    return true;
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pressed) return false;
                // A lifted pointer at another index leaves the press active.
                if (event.getActionIndex() != activePointer) break;
                pressed = false;
                listener.onRelease();

                break;

            case MotionEvent.ACTION_MOVE:
                if (!pressed) return false;
                if (isInsideHitRect(event)) {
                    listener.onMoveIn();
                } else {
                    listener.onMoveOut();
                }

                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }



    private boolean isInsideHitRect(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // The edges are inclusive, so a touch exactly on the child's right or bottom edge counts
        // as inside.
        return x >= hitRect.left && x <= hitRect.right
                && y >= hitRect.top && y <= hitRect.bottom;
    }

    public interface RecordListener {
        void onPress();

        void onRelease();

        void onMoveIn();

        void onMoveOut();

        boolean isLocked();
    }
}
