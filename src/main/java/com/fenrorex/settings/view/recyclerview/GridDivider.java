/*
 * Reserves a gap of dividerSize pixels to the right of and below items in a grid-style
 * RecyclerView, and paints those gaps in a solid colour. getItemOffsets calls isBottomEdge and
 * isRightEdge to decide whether an item sits in the last row or column, and drops the matching gap
 * there. Both checks use the span count from getSpanCount2 and the adapter's item count. onDraw
 * then paints a band under each attached child through drawHorizontal and a band to its right
 * through drawVertical. All of these read the dividerSize and dividerPaint that the constructor
 * fixes.
 */
package com.fenrorex.settings.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.LogUtils;

public class GridDivider extends RecyclerView.ItemDecoration {
    private static final int[] dividerAttrs = {
            android.R.attr.listDivider
    };
    private Drawable divider;
    /**
     * Gap thickness in pixels; the initial 2 never survives, because the only constructor
     * overwrites it.
     */
    private int dividerSize = 2;
    private Paint dividerPaint;

    /**
     * dividerSize is passed through DimenUtils.dp2px before being stored, and dividerColorRes is a
     * colour resource id resolved against the given context.
     */
    public GridDivider(Context context, int dividerSize, int dividerColorRes) {
        this.dividerSize = DimenUtils.dp2px(context, (float) dividerSize);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(ContextCompat.getColor(context, dividerColorRes));
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both passes walk every attached child without edge checks; only getItemOffsets treats
        // last rows and columns differently.
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    /**
     * Returns -1 for any layout manager that is neither grid kind; isBottomEdge and isRightEdge
     * then take no branch and answer false, so such items get both gaps.
     */
    private int getSpanCount2(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {

            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The band starts below the child's bottom margin and runs dividerSize past its right
            // margin, covering the corner where it meets the right-hand band; for left 0, right
            // 100, bottom 50, no margins and dividerSize 4 the rect is (0, 50, 104, 54).
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin + dividerSize;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The right-hand band spans the child's height including its margins; for top 0,
            // bottom 50, right 100 and dividerSize 4 it is (100, 0, 104, 50).
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    /**
     * With a GridLayoutManager an item is on the right edge when it is the last of each group of
     * spanCount positions, e.g. positions 2, 5 and 8 with 3 spans.
     */
    private boolean isRightEdge(RecyclerView parent, int pos, int spanCount,
                                int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                LogUtils.i("右边不绘制:" + pos);
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0)// 如果是最后一列，则不需要绘制右边
                {
                    return true;
                }
            } else {
                // First position of the last column: 10 items and 3 spans give 9, so only
                // position 9 counts.
                childCount = (childCount - 1) / spanCount * spanCount;
                if (pos >= childCount)// 如果是最后一列，则不需要绘制右边
                    return true;
            }
        }
        return false;
    }

    private boolean isBottomEdge(RecyclerView parent, int pos, int spanCount,
                                 int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Positions in the last row count as the bottom row; with 9 items and 3 spans that
            // is 6, 7 and 8.
            if (pos >= (childCount - 1) / spanCount * spanCount) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = (childCount - 1) / spanCount * spanCount;
                // 如果是最后一行，则不需要绘制底部
                if (pos >= childCount){
                    return true;
                }
            } else {
                // 如果是最后一行，则不需要绘制底部
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int itemPosition = lp.getViewLayoutPosition();
        int spanCount = getSpanCount2(parent);
        // Counts every adapter item, not just attached children, so the edge tests compare against
        // the full data set; a RecyclerView with no adapter would throw here.
        int itemCount = parent.getAdapter().getItemCount();
        LogUtils.i("itemPosition:" + itemPosition + "  spanCount：" + spanCount + "  childCount:" + itemCount);
        boolean bottomEdge = isBottomEdge(parent, itemPosition, spanCount,
                itemCount);
        boolean rightEdge = isRightEdge(parent, itemPosition, spanCount,
                itemCount);

        // Only right and bottom offsets are ever set, so each gap belongs to the item left of or
        // above it. With 7 items in 3 spans, position 5 is a right edge but not bottom (5 < 6),
        // giving (0, 0, 0, size); position 6 is bottom but not right, giving (0, 0, size, 0).
        if (bottomEdge && !rightEdge) {// 如果是最后一行，则不需要绘制底部
            outRect.set(0, 0, dividerSize, 0);
        } else if (bottomEdge && rightEdge) {// 最后一行且最后一列，不绘制底部和右边
            outRect.set(0, 0, 0, 0);
        } else if (!bottomEdge && rightEdge) {// 如果是最后一列，则不需要绘制右边
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, dividerSize);
        }
    }
}
