/*
 * Stand-in for AigeStudio's WheelPicker 1.1.x, repackaged as com.itheima.wheelpicker (not served
 * by any registry). A scrolling list of items on the platform's NumberPicker; the
 * drawing options the code sets (curve, spacing, text size and colours) are not drawn.
 */
package com.itheima.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends NumberPicker {

    private List<?> data = new ArrayList<>();
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null && newVal < data.size()) {
                    listener.onItemSelected(WheelPicker.this, data.get(newVal), newVal);
                }
            }
        });
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList<>() : data;
        String[] shown = new String[Math.max(1, this.data.size())];
        for (int i = 0; i < this.data.size(); i++) {
            shown[i] = String.valueOf(this.data.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(shown.length - 1);
        setDisplayedValues(this.data.isEmpty() ? null : shown);
    }

    public List getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurved(boolean curved) {
    }

    public void setItemSpace(int space) {
    }

    public void setItemTextSize(int size) {
    }

    public void setItemTextColor(int color) {
    }

    public void setSelectedItemTextColor(int color) {
    }

    public void setVisibleItemCount(int count) {
    }

    /** OnItemSelectedListener: the item now selected and its position. */
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
