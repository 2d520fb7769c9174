package com.yanyusong.y_divideritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for Y_DividerItemDecoration (com.yanyusong.y_divideritemdecoration, not served). The
 * subclass says in getDivider(position) which lines an item gets; the item is moved in by each
 * shown line's width and the line is drawn in its colour beside it.
 */
public abstract class Y_DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final float density;
    private final Paint paint = new Paint();

    public Y_DividerItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract Y_Divider getDivider(int itemPosition);

    private int px(Y_Divider.SideLine line) {
        return line != null && line.visible ? (int) (line.widthDp * density) : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Y_Divider divider = getDivider(((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition());
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // The bottom offset is always 0 in this stub. The library's Y_Divider also has a bottom
        // side line, which is neither offset nor drawn here.
        outRect.set(px(divider.left), px(divider.top), px(divider.right), 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Y_Divider divider = getDivider(((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition());
            if (divider == null) continue;
            int l = child.getLeft(), t = child.getTop(), r = child.getRight(), b = child.getBottom();
            Y_Divider.SideLine line = divider.left;
            if (px(line) > 0) {
                paint.setColor(line.color);
                c.drawRect(l - px(line), t + line.startPaddingDp * density, l, b - line.endPaddingDp * density, paint);
            }
            line = divider.top;
            if (px(line) > 0) {
                paint.setColor(line.color);
                c.drawRect(l + line.startPaddingDp * density, t - px(line), r - line.endPaddingDp * density, t, paint);
            }
            line = divider.right;
            if (px(line) > 0) {
                paint.setColor(line.color);
                c.drawRect(r, t + line.startPaddingDp * density, r + px(line), b - line.endPaddingDp * density, paint);
            }
        }
    }
}
