/*
 * Builds the grid's child views from a list and places them as centred rows inside a square.
 * setImagesData rebuilds the children, asking the adapter to create and fill each one, so
 * setAdapter has to come first: a later setAdapter rebuilds nothing. columns() derives the grid
 * width from the current child count. onMeasure and onLayout both use it with the same cell
 * formula, so the cells sized in measure match the slots given in layout.
 */
package com.fenrorex.educate.message.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrorex.educate.message.chat.adapter.NineGridImageAdapter;

import java.util.List;

/**
 * A square of up to nine images, as a group's avatar: one image fills it, two to four make a 2x2
 * grid, five to nine a 3x3 grid. The adapter creates the image views and loads each image.
 */
public class NineGridImageView extends ViewGroup {

    private static final int MAX_COUNT = 9;
    /**
     * Spacing around and between cells: 2 dp in pixels, truncated, so density 1.5 gives 3 and
     * density 1.33 gives 2.
     */
    private final int gap;
    private NineGridImageAdapter adapter;
    private List imagesData;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridImageAdapter adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public void setImagesData(List data) {
        imagesData = data;
        // Old children go first, so a second call replaces the grid rather than adding to it. A
        // null list or a missing adapter leaves the grid empty.
        removeAllViews();
        if (data == null || adapter == null) {
            requestLayout();
            return;
        }
        // Items past the ninth are skipped; the list itself is not trimmed.
        int count = Math.min(data.size(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            ImageView imageView = adapter.createImageView(getContext());
            addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            adapter.displayImage(getContext(), imageView, data.get(i));
        }
        requestLayout();
    }

    private int columns() {
        int count = getChildCount();
        // Zero children also gives one column, so the divisions in onMeasure and onLayout never
        // divide by zero.
        return count <= 1 ? 1 : count <= 4 ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With an unbounded height the width alone sets the side; otherwise the smaller of the two
        // does, so the measured view is square.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        // The side minus a gap before, between and after the columns, split evenly: side 100, gap
        // 2 and three columns give (100 - 8) / 3 = 30.
        int cell = (size - gap * (columns() + 1)) / columns();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int columns = columns();
        // Ceiling division: 5 images over 3 columns give 2 rows.
        int rows = (count + columns - 1) / columns;
        // Taken from the granted bounds rather than the measured size, so a non-square area still
        // gets a square grid fitted to its shorter side.
        int size = Math.min(r - l, b - t);
        int cell = (size - gap * (columns + 1)) / columns;
        // Rows are centred vertically, and a short first row horizontally, as in a group avatar.
        int top = (size - rows * cell - (rows - 1) * gap) / 2;
        // The first row takes the images that do not fill whole rows. For example, 3 images in 2
        // columns give 1 on top and 2 below, 7 in 3 columns give 1 and then two rows of 3, and 9
        // give a full first row.
        int firstRow = count - (rows - 1) * columns;
        for (int i = 0; i < count; i++) {
            int row, column, inRow;
            if (i < firstRow) {
                row = 0;
                column = i;
                inRow = firstRow;
            } else {
                row = 1 + (i - firstRow) / columns;
                column = (i - firstRow) % columns;
                inRow = columns;
            }
            // Each row is centred on its own count. With side 100, gap 2 and cell 30, a full row
            // of 3 is 94 wide and starts at 3, while a lone top image starts at (100 - 30) / 2 =
            // 35.
            int left = (size - inRow * cell - (inRow - 1) * gap) / 2 + column * (cell + gap);
            int y = top + row * (cell + gap);
            getChildAt(i).layout(left, y, left + cell, y + cell);
        }
    }
}
