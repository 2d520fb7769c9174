/*
 * A ScrollView that takes a gesture away from its children once the finger has moved vertically
 * beyond the system touch slop, measured from where the press began. Below that distance,
 * ScrollView's own interception logic decides.
 */
package educate.dosmono.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class RecyclerScrollView extends ScrollView {

    private int lastY;
    private int touchSlop;

    public RecyclerScrollView(Context context) {
        super(context);
        setSlop(context);
    }

    public RecyclerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSlop(context);
    }

    public RecyclerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSlop(context);
    }

    private void setSlop(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the down point, not from the previous move.
                // Example: with a 16 px slop, a 20 px drag up or down makes the scroll view take
                // the gesture.
                int dy = (int) event.getRawY() - lastY;

                if (Math.abs(dy) > touchSlop) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Stores the start point that later moves are compared against.
                lastY = (int) event.getRawY();
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
