package com.itheima.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.educate.R;
import com.itheima.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for WheelPicker's date picker (not served): year, month and day wheels, each with its
 * label (ids wheel_date_picker_year_tv, _month_tv, _day_tv); the days follow the month.
 */
public class WheelDatePicker extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(WheelDatePicker picker, Date date);
    }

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
        setGravity(Gravity.CENTER);
        Calendar today = Calendar.getInstance();
        yearPicker = new WheelYearPicker(context);
        yearPicker.setYearFrame(1970, 2037);
        yearPicker.setSelectedYear(today.get(Calendar.YEAR));
        monthPicker = new WheelPicker(context);
        List<Integer> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) months.add(month);
        monthPicker.setData(months);
        monthPicker.setSelectedItemPosition(today.get(Calendar.MONTH));
        dayPicker = new WheelPicker(context);
        updateDays(today.get(Calendar.DAY_OF_MONTH));
        WheelPicker.OnItemSelectedListener changed = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (picker != dayPicker) updateDays(getCurrentDay());
                if (listener != null) listener.onDateSelected(WheelDatePicker.this, getCurrentDate());
            }
        };
        yearPicker.setOnItemSelectedListener(changed);
        monthPicker.setOnItemSelectedListener(changed);
        dayPicker.setOnItemSelectedListener(changed);
        addWheel(yearPicker, R.id.wheel_date_picker_year_tv, "年");
        addWheel(monthPicker, R.id.wheel_date_picker_month_tv, "月");
        addWheel(dayPicker, R.id.wheel_date_picker_day_tv, "日");
    }

    private void addWheel(WheelPicker wheel, int labelId, String label) {
        addView(wheel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(getContext());
        text.setId(labelId);
        text.setText(label);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void updateDays(int day) {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(getCurrentYear(), getCurrentMonth() - 1, 1);
        int max = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<Integer> days = new ArrayList<>();
        for (int d = 1; d <= max; d++) days.add(d);
        dayPicker.setData(days);
        dayPicker.setSelectedItemPosition(Math.min(day, max) - 1);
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
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(getCurrentYear(), getCurrentMonth() - 1, getCurrentDay());
        return date.getTime();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurved(boolean curved) {
        for (WheelPicker wheel : new WheelPicker[]{yearPicker, monthPicker, dayPicker}) wheel.setCurved(curved);
    }

    public void setVisibleItemCount(int count) {
        for (WheelPicker wheel : new WheelPicker[]{yearPicker, monthPicker, dayPicker}) wheel.setVisibleItemCount(count);
    }

    public void setItemSpace(int space) {
        for (WheelPicker wheel : new WheelPicker[]{yearPicker, monthPicker, dayPicker}) wheel.setItemSpace(space);
    }

    public void setSelectedItemTextColor(int color) {
        for (WheelPicker wheel : new WheelPicker[]{yearPicker, monthPicker, dayPicker}) wheel.setSelectedItemTextColor(color);
    }

    public void setItemTextColor(int color) {
        for (WheelPicker wheel : new WheelPicker[]{yearPicker, monthPicker, dayPicker}) wheel.setItemTextColor(color);
    }

    public void setItemTextSize(int size) {
        for (WheelPicker wheel : new WheelPicker[]{yearPicker, monthPicker, dayPicker}) wheel.setItemTextSize(size);
    }
}
