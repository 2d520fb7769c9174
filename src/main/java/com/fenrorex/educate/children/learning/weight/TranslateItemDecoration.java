/*
 * Adds spacing between RecyclerView items. In a grid, the horizontal gap between columns is split
 * in half between neighbours, and every row except the last gets a bottom gap. In a linear list,
 * every item except the last gets a bottom gap. The row and column helpers work only from the
 * adapter position, the span count and the item count.
 */
package com.fenrorex.educate.children.learning.weight;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TranslateItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap size in pixels. It is always replaced by the constructor argument.
     */
    private int spacing = 50;

    public TranslateItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // GridLayoutManager is tested first because it is a subclass of LinearLayoutManager and
        // would otherwise take the linear branch.
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) manager;
            int columns = layoutManager.getSpanCount();
            int position = layoutManager.getPosition(view);
            int itemCount = layoutManager.getItemCount();

            boolean isLastColumn = isLastColumn(columns, position);
            boolean isLastRaw = isLastRow(columns, itemCount, position);
            boolean isFirstColumn = isFirstColumn(columns, position);
            // With 3 columns and spacing 50, the first column gets 25 on the right, the middle
            // column 25 on each side and the last column 25 on the left, so every gap adds up to
            // 50. With one column the first-column branches win and give a right offset of 25.
            if (isFirstColumn && isLastRaw) {//左下角
                outRect.set(0, 0, spacing / 2, 0);
            } else if (isFirstColumn && !isLastRaw) {//左列
                outRect.set(0, 0, spacing / 2, spacing);
            } else if (isLastColumn && isLastRaw) {//右下角
                outRect.set(spacing / 2, 0, 0, 0);
            } else if (isLastColumn && !isLastRaw) {//右列
                outRect.set(spacing / 2, 0, 0, spacing);
            } else if (isLastRaw) {//底排
                outRect.set(spacing / 2, 0, spacing / 2, 0);
            } else {//中间区域
                outRect.set(spacing / 2, 0, spacing / 2, spacing);
            }
        } else if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
            int position = layoutManager.getPosition(view);
            // The gap always goes on the bottom edge, whatever the list's orientation.
            boolean hasNext = position < (layoutManager.getItemCount() - 1);
            outRect.set(0, 0, 0, hasNext ? spacing : 0);
        }
    }

    /**
     * 是否第一列
     *
     * @param columns  列数
     * @param position 位置索引
     * @return true：第一列；false：非第一列
     */
    private boolean isFirstColumn(int columns, int position) {
        // The column tests assume every item occupies exactly one span.
        return (position % columns == 0);
    }

    /**
     * 是否最后一列
     *
     * @param columns  列数
     * @param position 位置索引
     * @return true：最后一列；false：非最后一列
     */
    private boolean isLastColumn(int columns, int position) {
        return (position % columns == (columns - 1));
    }

    /**
     * 是否最后一行
     *
     * @param columns   列数
     * @param itemCount 总数
     * @param position  位置索引
     * @return true：最后一行；false：非最后一行
     */
    private boolean isLastRow(int columns, int itemCount, int position) {
        // The last row holds the remainder, or a full row when the count divides evenly. With 7
        // items in 3 columns, last = 1 and only position 6 qualifies. With 6 items, last = 3 and
        // positions 3 to 5 qualify.
        int remainder = itemCount % columns;
        int last = (remainder == 0) ? columns : remainder;
        return position >= (itemCount - last);
    }
}
