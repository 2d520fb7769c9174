/*
 * Stand-in for AigeStudio's WheelYearPicker (see com.itheima.wheelpicker.WheelPicker): the years
 * from a first to a last one.
 */
package com.itheima.wheelpicker.widgets;

import android.content.Context;

import com.itheima.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelYearPicker extends WheelPicker {

    private int yearStart = 1900;

    public WheelYearPicker(Context context) {
        super(context);
        setYearFrame(1900, 2100);
    }

    public void setYearFrame(int start, int end) {
        int current = getCurrentYear();
        yearStart = start;
        List<Integer> years = new ArrayList<>();
        for (int year = start; year <= end; year++) {
            years.add(year);
        }
        setData(years);
        setSelectedYear(current);
    }

    public void setSelectedYear(int year) {
        int position = year - yearStart;
        if (position >= 0 && position < getData().size()) {
            setSelectedItemPosition(position);
        }
    }

    public int getCurrentYear() {
        List data = getData();
        return data.isEmpty() ? 1900 : (Integer) data.get(getCurrentItemPosition());
    }
}
