package com.itheima.wheelpicker.widgets;

import android.content.Context;

import com.itheima.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WheelPicker's year wheel (not served): the years from start to end.
 */
public class WheelYearPicker extends WheelPicker {

    private int start = 1000;
    private int end = 3000;

    public WheelYearPicker(Context context) {
        super(context);
        setYearFrame(start, end);
    }

    public void setYearFrame(int start, int end) {
        int current = getCurrentYear();
        this.start = start;
        this.end = end;
        List<Integer> years = new ArrayList<>();
        for (int year = start; year <= end; year++) years.add(year);
        setData(years);
        setSelectedYear(current);
    }

    public void setSelectedYear(int year) {
        setSelectedItemPosition(Math.max(start, Math.min(end, year)) - start);
    }

    public int getCurrentYear() {
        return start + getCurrentItemPosition();
    }
}
