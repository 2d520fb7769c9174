/*
 * Draws a horizontal divider line below each list item except the last. getItemOffsets reserves
 * the divider's height under those items, and onDraw paints a rectangle into that same gap. Both
 * methods must skip the same positions, or a line would be drawn over content or a gap left empty.
 */
package educate.dosmono.common.widget.recyclerview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import educate.fenrorex.common.util.DimenUtils;

/**
 * Vertical list divider: a line dividerDp high, in the given colour, below every item but the
 * last.
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Converted from dp once, in the constructor. For example, 1 dp at density 1.5 gives (int)(1.5
     * + 0.5) = 2 px.
     */
    private final int dividerHeight;
    private final Paint paint = new Paint();

    public LinearItemDecoration(Context context, int dividerDp, int colorRes) {
        dividerHeight = DimenUtils.dp2px(context, dividerDp);
        paint.setColor(ContextCompat.getColor(context, colorRes));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION comes back for a view whose adapter position is unknown, such as one being
        // removed. Such a view gets no offset.
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get the bottom gap and position 4 gets none. With 0 or 1
        // items, no item gets a gap.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line spans the inner width, between the left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // This must match the test in getItemOffsets, so a line is drawn only where a gap was
            // reserved.
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            // The rectangle starts at the child's bottom edge, which is where the reserved gap
            // begins.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + dividerHeight, paint);
        }
    }
}
