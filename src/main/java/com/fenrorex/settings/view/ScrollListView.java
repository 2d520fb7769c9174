/*
 * ListView that measures its height as at most a very large size, so it grows to fit all its rows
 * instead of scrolling them inside a fixed height.
 */
package com.fenrorex.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollListView extends ListView {

    public ScrollListView(Context context) {
        super(context);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // MAX_VALUE shifted right by 2 keeps the size within the bits a MeasureSpec has for size,
        // since its top two bits hold the mode.
        int Height = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, Height);
    }
}
