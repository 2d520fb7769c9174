/*
 * Draws a centred row of filled circles as a page indicator, with the dot at the current index in
 * the selected colour. Radius and colours come from XML attributes. setCountAndIndex stores the
 * state and redraws, and onDraw lays the row out from the size recorded in onSizeChanged. Count
 * and index are kept across configuration changes in a Bundle that wraps the superclass state.
 */
package com.fenrorex.educate.children.learning.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.fenrorex.educate.children.learning.R;

import educate.fenrorex.common.util.DimenUtils;

/**
 * <PRE>
 * @desc : 圆点标记
 * </PRE>
 */
public class DotView extends View {

    /**
     * Gap between dots in raw pixels, not dp, so it does not scale with screen density.
     */
    private final int spacing = 10;
    private Paint paint;

    private int count;
    private int index;

    private int selectedColor;
    private int unselectedColor;
    private float radius;

    private int viewWidth;
    private int viewHeight;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LearnDotView);
        // Defaults to a radius of 20dp when the attribute is absent.
        radius = a.getDimensionPixelSize(R.styleable.LearnDotView_learnDotRadius, DimenUtils.dp2px(getContext(), 20.0F));
        selectedColor = a.getColor(R.styleable.LearnDotView_learnDotSelColor, Color.BLACK);
        unselectedColor = a.getColor(R.styleable.LearnDotView_learnDotUnSelColor, Color.WHITE);
        a.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A count of 0 draws nothing. A restored count of -1 also draws nothing, because the loop
        // never runs.
        if (count == 0) {
            return;
        }

        float y = viewHeight / 2;
        // The total row width is centred. For count 3, radius 10 and spacing 10, width = 60 + 20 =
        // 80. In a 200-pixel view the first centre is 60 + 10 = 70, followed by 100 and 130.
        float width = count * radius * 2 + (count - 1) * spacing;
        for (int i = 0; i < count; i++) {
            float x = (viewWidth - width) / 2 + radius + i * (radius * 2 + spacing);
            paint.setColor(index == i ? selectedColor : unselectedColor);
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    /**
     * 设置总数及当前位置
     *
     * @param count 总数
     * @param index 当前位置
     */
    public void setCountAndIndex(int count, int index) {
        // Rejects a negative count and an index above count. An index equal to count, or a
        // negative index, is accepted and highlights no dot. Repeating the current values returns
        // early, so no redraw happens.
        if (count < 0 || count < index || (count == this.count && index == this.index)) {
            return;
        }
        this.count = count;
        this.index = index;
        invalidate();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state being the Bundle built by onSaveInstanceState.
        Bundle bundle = (Bundle) state;
        Parcelable parcelable = bundle.getParcelable("super_data");
        // Missing keys fall back to -1, which draws no dots.
        count = bundle.getInt("size", -1);
        index = bundle.getInt("index", -1);
        super.onRestoreInstanceState(parcelable);
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under its own key so that the View base class can still
        // restore it.
        bundle.putParcelable("super_data", super.onSaveInstanceState());
        bundle.putInt("size", count);
        bundle.putInt("index", index);
        return bundle;
    }
}
