package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for flexbox's FlexboxLayoutManager (com.google.android:flexbox for the support library,
 * not served). Lays the items out in rows from left to right and, with wrap on, starts a new row
 * when the next item does not fit; the rows scroll vertically. Flex direction 0 is a row, wrap 1
 * wraps, and cross-axis alignment 4 stretches (items of a row take the row's height).
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Stored but never read: items always run in rows from left to right, while the library also
     * lays out columns and reversed directions.
     */
    private int flexDirection;
    private int flexWrap;
    private int alignItems;
    private final List<FlexLine> flexLines = new ArrayList<>();
    private int scrollOffset;
    private int contentHeight;

    /**
     * The Context is ignored and all settings start at 0, so wrap is off until setFlexWrap(1) is
     * called; the library's one-argument constructor turns wrap on.
     */
    public FlexboxLayoutManager(Context context) {
    }

    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        requestLayout();
    }

    public List<FlexLine> getFlexLines() {
        return flexLines;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        flexLines.clear();
        int count = state.getItemCount();
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        FlexLine line = null;
        List<View> lineViews = new ArrayList<>();
        List<Integer> lineXs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view) + margins(view, true);
            int h = getDecoratedMeasuredHeight(view) + margins(view, false);
            if (line != null && flexWrap == 1 && x + w > right && x > left) {
                y = finishLine(line, lineViews, lineXs, y);
                line = null;
                x = left;
            }
            if (line == null) {
                line = new FlexLine(i);
                flexLines.add(line);
                lineViews.clear();
                lineXs.clear();
            }
            line.itemCount++;
            line.crossSize = Math.max(line.crossSize, h);
            lineViews.add(view);
            lineXs.add(x);
            x += w;
        }
        if (line != null) {
            y = finishLine(line, lineViews, lineXs, y);
        }
        contentHeight = y + getPaddingBottom();
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        offsetChildrenVertical(-scrollOffset);
    }

    private int finishLine(FlexLine line, List<View> views, List<Integer> xs, int top) {
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int x = xs.get(i) + params.leftMargin;
            // Only 4 (stretch) is handled; any other value puts items at the row's top, where the
            // library can also centre or bottom-align them.
            int height = alignItems == 4 ? line.crossSize - margins(view, false) : getDecoratedMeasuredHeight(view);
            layoutDecorated(view, x, top + params.topMargin, x + getDecoratedMeasuredWidth(view), top + params.topMargin + height);
        }
        return top + line.crossSize;
    }

    private int margins(View view, boolean horizontal) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return horizontal ? params.leftMargin + params.rightMargin : params.topMargin + params.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - getHeight());
        int target = Math.max(0, Math.min(scrollOffset + dy, max));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    /** One row of items: the first adapter position, how many items and the row's height. */
    public static class FlexLine {
        final int firstIndex;
        int itemCount;
        int crossSize;

        FlexLine(int firstIndex) {
            this.firstIndex = firstIndex;
        }
    }
}
