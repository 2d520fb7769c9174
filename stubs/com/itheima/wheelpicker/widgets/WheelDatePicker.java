/*
 * Stand-in for AigeStudio's WheelDatePicker (see com.itheima.wheelpicker.WheelPicker): year, month and
 * day wheels, each with its label (ids wheel_date_picker_year_tv, _month_tv, _day_tv), starting at
 * today; the day wheel follows the month's length.
 */
package com.itheima.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.settings.R;
import com.itheima.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WheelDatePicker extends LinearLayout {

    private final WheelYearPicker yearPicker;
    private final WheelPicker monthPicker;
    private final WheelPicker dayPicker;
    private OnDateSelectedListener listener;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Calendar today = Calendar.getInstance();
        yearPicker = new WheelYearPicker(context);
        monthPicker = new WheelPicker(context);
        dayPicker = new WheelPicker(context);
        monthPicker.setData(numbers(1, 12));
        addWheel(yearPicker, R.id.wheel_date_picker_year_tv, "Y");
        addWheel(monthPicker, R.id.wheel_date_picker_month_tv, "M");
        addWheel(dayPicker, R.id.wheel_date_picker_day_tv, "D");
        yearPicker.setSelectedYear(today.get(Calendar.YEAR));
        monthPicker.setSelectedItemPosition(today.get(Calendar.MONTH));
        updateDays();
        dayPicker.setSelectedItemPosition(today.get(Calendar.DAY_OF_MONTH) - 1);
        WheelPicker.OnItemSelectedListener changed = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (picker != dayPicker) {
                    updateDays();
                }
                if (listener != null) {
                    listener.onDateSelected(WheelDatePicker.this, getCurrentDate());
                }
            }
        };
        yearPicker.setOnItemSelectedListener(changed);
        monthPicker.setOnItemSelectedListener(changed);
        dayPicker.setOnItemSelectedListener(changed);
    }

    private void addWheel(WheelPicker wheel, int labelId, String label) {
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView labelView = new TextView(getContext());
        labelView.setId(labelId);
        labelView.setText(label);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void updateDays() {
        int day = dayPicker.getData().isEmpty() ? 1 : getCurrentDay();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getCurrentYear(), getCurrentMonth() - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayPicker.setData(numbers(1, days));
        dayPicker.setSelectedItemPosition(Math.min(day, days) - 1);
    }

    private static List<Integer> numbers(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    public WheelYearPicker getWheelYearPicker() {
        return yearPicker;
    }

    public int getCurrentYear() {
        return yearPicker.getCurrentYear();
    }

    /** 1 to 12. */
    public int getCurrentMonth() {
        return monthPicker.getCurrentItemPosition() + 1;
    }

    public int getCurrentDay() {
        return dayPicker.getCurrentItemPosition() + 1;
    }

    public Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getCurrentYear(), getCurrentMonth() - 1, getCurrentDay());
        return calendar.getTime();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurved(boolean curved) {
        yearPicker.setCurved(curved);
        monthPicker.setCurved(curved);
        dayPicker.setCurved(curved);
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

    /** OnDateSelectedListener: the date now selected. */
    public interface OnDateSelectedListener {
        void onDateSelected(WheelDatePicker picker, Date date);
    }
}
