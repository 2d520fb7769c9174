/*
 * Sets the spacing around each RecyclerView item by filling outRect. Under a GridLayoutManager it
 * splits the gap between adjacent columns, half on each side, and adds space below every row
 * except the last. Under a LinearLayoutManager it adds space below every item except the last. The
 * three private helpers classify a position by column and row from spanCount, and their arithmetic
 * treats every item as taking one span. Any other layout manager gets only the offsets the
 * superclass sets.
 */
package com.fenrorex.educate.children.curriculum.weight;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * item分割频线
 */
public class TranslateItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The initial 50 is always overwritten, since the only constructor assigns space.
     */
    private int space = 50;

    public TranslateItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager is tested first because it extends LinearLayoutManager, so the linear
        // branch would otherwise catch grids too.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            int spanCount = gridLayoutManager.getSpanCount();
            int currentPosition = gridLayoutManager.getPosition(view);
            int itemCount = gridLayoutManager.getItemCount();
            boolean isLastColumn = isLastColumn(spanCount, currentPosition);
            boolean isLastRow = isLastRow(spanCount, itemCount, currentPosition);
            boolean isStartColumn = isFirstColumn(spanCount, currentPosition);
            // In this order, a one-column grid is both first and last column and takes a
            // start-column branch, getting space/2 on its right.
            if (isStartColumn && isLastRow) {
                // With space 50, the first column gets 25 on its right and the next column 25 on
                // its left, giving a 50 gap. An odd space such as 51 yields 25 + 25, a 50 gap.
                outRect.set(0, 0, space / 2, 0);
            } else if (isStartColumn && !isLastRow) {
                outRect.set(0, 0, space / 2, space);
            } else if (isLastColumn && isLastRow) {
                outRect.set(space / 2, 0, 0, 0);
            } else if (isLastColumn && !isLastRow) {
                outRect.set(space / 2, 0, 0, space);
            } else {
                if (!isLastRow) {
                    outRect.set(space / 2, 0, space / 2, space);
                } else {
                    outRect.set(space / 2, 0, space / 2, 0);
                }
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int pos = linearLayoutManager.getPosition(view);
            // Only the final item (pos equal to itemCount - 1) gets no bottom space.
            outRect.set(0, 0, 0, pos < linearLayoutManager.getItemCount() - 1 ? space : 0);
        }

    }

    /**
     * 判断是否是开始支列
     *
     * @param spanCount       每行个数
     * @param currentPosition 当前位置
     * @return 是否是开始列
     */
    private boolean isFirstColumn(int spanCount, int currentPosition) {
        // With spanCount 3, positions 0, 3 and 6 are first-column items.
        return currentPosition % spanCount == 0;
    }

    /**
     * 当前是否已经是最后一列了
     *
     * @param spanCount       当前列数
     * @param currentPosition 当前位置
     * @return 是否是最后一列
     */
    private boolean isLastColumn(int spanCount, int currentPosition) {
        // With spanCount 3, positions 2, 5 and 8 are last-column items.
        return currentPosition % spanCount == (spanCount - 1);
    }

    /**
     * 当前是否已经是最后一行了
     *
     * @param spanCount       当前列数
     * @param itemCount       通行总条目
     * @param currentPosition 当前索引
     * @return 判断给定条目是否是最后一行
     */
    private boolean isLastRow(int spanCount, int itemCount, int currentPosition) {
        // With spanCount 3 and itemCount 7, lastCount is 1, so only position 6 is in the last row.
        // With itemCount 6, positions 3 to 5 are.
        int lastCount = itemCount % spanCount;
        //如果剩余item数量为0，说明共有多少行整除开，现在已经在最后一行
        return currentPosition >= itemCount - (lastCount != 0 ? lastCount : spanCount);
    }
}
