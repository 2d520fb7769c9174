/*
 * Reserves height pixels under each list child in getItemOffsets and fills that gap in onDraw with
 * the drawable or a rect in paint. Both use the same height field, so the reserved space and the
 * drawn band match.
 */
package com.fenrorex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider under each row of a vertical list: the given drawable, or else a line of the given
 * height (px) and color, inset by leftPadding (px).
 */
public class ItemDecoration extends RecyclerView.ItemDecoration {

    private final int leftPadding;
    private final int height;
    private final Paint paint = new Paint();
    private final Drawable divider;

    public ItemDecoration(Context context, int leftPadding, int height, int color, Drawable divider) {
        this.leftPadding = leftPadding;
        this.divider = divider;
        // A drawable with positive intrinsic height overrides the argument: a 2 px drawable with
        // height 1 gives 2; one reporting -1 falls back to the argument.
        this.height = divider != null && divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : height;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Band spans from the list's left padding plus leftPadding to its right padding edge;
        // width 1080, no padding and leftPadding 48 gives 48 to 1080.
        int left = parent.getPaddingLeft() + leftPadding;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // getBottom is the child's laid-out edge, without translation, so the band starts
            // right under the view's bounds.
            int top = child.getBottom();
            int bottom = top + height;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            } else {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
