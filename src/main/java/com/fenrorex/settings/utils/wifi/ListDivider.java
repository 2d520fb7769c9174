/*
 * Paints a horizontal bar under each visible child of a RecyclerView during onDraw, using the
 * theme's listDivider drawable and, with the three-argument constructor, also a solid colour
 * rectangle. getItemOffsets is not overridden, so no extra space is set aside; the bar fills the
 * strip just below each child's bottom margin, and item views drawn afterwards appear above it.
 */
package com.fenrorex.settings.utils.wifi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 本类可以为RecyclerView添加分割线
 */

public class ListDivider extends RecyclerView.ItemDecoration {

    /**
     * Height of the bar in pixels; it stays at 2 unless the three-argument constructor sets it.
     */
    private int dividerHeight = 2;

    private Drawable divider;
    private Paint paint;

    public final int[] attrs = {android.R.attr.listDivider};

    public ListDivider(Context context){
        // Index 0 of the result matches the single listDivider attribute. The TypedArray is
        // recycled right after reading so it returns to the pool, and divider stays null if the
        // theme defines no such drawable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    public ListDivider(Context context, int height, int color){
        this(context);
        dividerHeight = height;
        // When both the drawable and this paint exist, the rectangle is drawn second on the same
        // bounds, so an opaque colour hides the drawable.
        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // 在RecyclerView中画分割线
        drawDividers(canvas, parent);
    }

    public void drawDividers(Canvas canvas, RecyclerView parent){
        // 获得左，右的padding值
        int left = parent.getPaddingLeft();
        // The bar spans from the parent's left padding to its measured width minus the right
        // padding.
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childSize = parent.getChildCount();
        for (int i = 0;i < childSize; i ++){
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // 获得上边界
            int top = child.getBottom() + layoutParams.bottomMargin;
            // 获取下边界
            int bottom = top + dividerHeight;
            // Each bar also stops short of that child's own right margin.
            int childRight = right - layoutParams.rightMargin;
            // 此时已经可以确定divider的高度
            if (divider != null){
                // 绘制矩形Drawable，该Drawable的高度就是我们所期望的分割线
                divider.setBounds(left, top, childRight , bottom);
                divider.draw(canvas);
            }
            if (paint != null){
                canvas.drawRect(left, top, childRight, bottom, paint);
            }
        }
    }
}
