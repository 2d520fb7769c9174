package com.yanyusong.y_divideritemdecoration;

/**
 * Stand-in for Y_DividerItemDecoration's Y_Divider (com.yanyusong.y_divideritemdecoration, not
 * served): the lines drawn on the left, top and right side of one item.
 */
public class Y_Divider {

    final SideLine left;
    final SideLine top;
    final SideLine right;

    Y_Divider(SideLine left, SideLine top, SideLine right) {
        this.left = left;
        this.top = top;
        this.right = right;
    }

    /** One side's line: whether it shows, its colour, width and the space left at its two ends (dp). */
    static class SideLine {
        final boolean visible;
        final int color;
        final float widthDp;
        final float startPaddingDp;
        final float endPaddingDp;

        SideLine(boolean visible, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
            this.visible = visible;
            this.color = color;
            this.widthDp = widthDp;
            this.startPaddingDp = startPaddingDp;
            this.endPaddingDp = endPaddingDp;
        }
    }
}
