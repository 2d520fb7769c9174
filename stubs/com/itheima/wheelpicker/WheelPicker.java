package com.itheima.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WheelPicker (com.itheima.wheelpicker, not served): a scrolling list of items, one
 * selected, over the platform's NumberPicker; the listener hears each new selection.
 */
public class WheelPicker extends FrameLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    protected final NumberPicker wheel;
    private final List<Object> data = new ArrayList<>();
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        addView(wheel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onSelected(newVal);
            }
        });
    }

    /** Called when the user picks another item. */
    protected void onSelected(int position) {
        if (listener != null && position < data.size()) {
            listener.onItemSelected(this, data.get(position), position);
        }
    }

    public void setData(List data) {
        this.data.clear();
        if (data != null) this.data.addAll(data);
        String[] shown = new String[Math.max(1, this.data.size())];
        for (int i = 0; i < this.data.size(); i++) shown[i] = String.valueOf(this.data.get(i));
        if (this.data.isEmpty()) shown[0] = "";
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(shown.length - 1);
        wheel.setDisplayedValues(shown);
    }

    public List getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        if (position >= wheel.getMinValue() && position <= wheel.getMaxValue()) wheel.setValue(position);
    }

    public int getCurrentItemPosition() {
        return wheel.getValue();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurved(boolean curved) {
    }

    public void setVisibleItemCount(int count) {
    }

    public void setItemSpace(int space) {
    }

    public void setSelectedItemTextColor(int color) {
        if (android.os.Build.VERSION.SDK_INT >= 29) wheel.setTextColor(color);
    }

    public void setItemTextColor(int color) {
    }

    public void setItemTextSize(int size) {
        if (android.os.Build.VERSION.SDK_INT >= 29) wheel.setTextSize(size);
    }
}
