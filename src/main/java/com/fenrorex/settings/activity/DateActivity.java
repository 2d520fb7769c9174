/*
 * Lets the user pick a date and a time of day on wheel pickers and writes them to the system clock
 * when save is pressed. The listeners keep the selected year, month, day, hour and minute in
 * fields, seeded from what the pickers show when the screen opens. Saving calls setDate first,
 * which changes only the date part of the clock. Then setTime2 sets the hour and minute on the
 * clock as it stands after that step. When both have run, the activity returns RESULT_OK and
 * closes.
 */
package com.fenrorex.settings.activity;

import android.app.AlarmManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.base.BaseSettingsActivity;
import com.fenrorex.settings.utils.NetworkUtils2;
import com.itheima.wheelpicker.WheelPicker;
import com.itheima.wheelpicker.widgets.WheelDatePicker;

import educate.fenrorex.common.util.DimenUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Description:设置日期和时间Activity
 */
public class DateActivity extends BaseSettingsActivity implements View.OnClickListener {

    private WheelDatePicker datePicker;
    private WheelPicker hourPicker;
    private WheelPicker minutePicker;
    /**
     * Last values from the wheels; saveDateTime reads them, and setDate treats selectedMonth as
     * one-based.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int selectedHour;
    private int selectedMinute;
    private TextView currentTimeView;
    /**
     * Set to true by the date listener and read nowhere in this class.
     */
    private boolean dateChanged;
    private boolean timeChanged;
    /**
     * Zero-padded labels; index i holds the text for i, so an hour or minute is also its wheel
     * position.
     */
    private List<String> hourItems;
    private List<String> minuteItems;

    public DateActivity() {
        dateChanged = false;
        timeChanged = false;
    }

    @Override
    public int initContextView(Bundle bundle) {
        return R.layout.activity_date;
    }

    @Override
    public int initTitleRes() {
        return R.string.settings_data_time;
    }

    @Override
    public void setupActivityComponent() {
        initDatePicker();
        initTimePickers();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private void initTimePickers(){
        hourPicker = this.findViewById(R.id.hour);
        minutePicker = this.findViewById(R.id.miniute);

        hourItems = new ArrayList<>();
        minuteItems = new ArrayList<>();
        // Pads to two digits, so 7 becomes "07" and 15 stays "15"; the listeners parse these back,
        // so "07" gives 7.
        for(int i = 0;i<24;i++){
            if(i<10){
                hourItems.add("0"+i);
            }else{
                hourItems.add(String.valueOf(i));
            }
        }
        for(int i = 0;i<60;i++){
            if(i<10){
                minuteItems.add("0"+i);
            }else{
                minuteItems.add(String.valueOf(i));
            }
        }
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        hourPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {

                if(data instanceof String){

                    selectedHour = Integer.parseInt((String)data);

                }

            }
        });
        minutePicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if(data instanceof String){
                    selectedMinute = Integer.parseInt((String)data);
                }

            }
        });

        // Starts both wheels at the current time, so a save with no wheel moved keeps the present
        // hour and minute.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        selectedMinute = calendar.get(Calendar.MINUTE);

        // This works as a position because hourItems index 5 is "05", and the same holds for
        // minutes.
        hourPicker.setSelectedItemPosition(selectedHour);
        minutePicker.setSelectedItemPosition(selectedMinute);

    }

    /**
     * Styles the date wheel and its year, month and day labels, seeds the selected date, wires the
     * save button and shows the current time.
     */
    private void initDatePicker() {
        datePicker = findViewById(R.id.date);
        datePicker.setCurved(false);
        datePicker.setSelected(true);
        datePicker.setSelectedItemTextColor(ContextCompat.getColor(this,R.color.settings_white_80));
        datePicker.setItemTextColor(ContextCompat.getColor(this,R.color.settings_brown_40));
        datePicker.setItemTextSize(DimenUtils.toPx(this,18));
        datePicker.setVisibleItemCount(5);
        datePicker.setItemSpace(DimenUtils.toPx(this,48.0F));
        datePicker.setOnDateSelectedListener(new WheelDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(WheelDatePicker picker, Date date) {
                dateChanged = true;
                selectedYear = picker.getCurrentYear();
                selectedMonth = picker.getCurrentMonth();
                selectedDay = picker.getCurrentDay();
                Log.i("",picker.getCurrentYear()+"--"+picker.getCurrentMonth()+"--"+picker.getCurrentDay());
            }
        });
        // Until a wheel moves, the date to save is the one the picker shows.
        selectedYear = datePicker.getCurrentYear();
        selectedMonth = datePicker.getCurrentMonth();
        selectedDay = datePicker.getCurrentDay();
        TextView tvYear = datePicker.findViewById(R.id.wheel_date_picker_year_tv);
        TextView tvMonth = datePicker.findViewById(R.id.wheel_date_picker_month_tv);
        TextView tvDay = datePicker.findViewById(R.id.wheel_date_picker_day_tv);
        tvYear.setTextColor(ContextCompat.getColor(this,R.color.settings_white_80));
        tvMonth.setTextColor(ContextCompat.getColor(this,R.color.settings_white_80));
        tvDay.setTextColor(ContextCompat.getColor(this,R.color.settings_white_80));
        tvYear.setTextSize(13);
        tvMonth.setTextSize(13);
        tvDay.setTextSize(13);
        findViewById(R.id.save).setOnClickListener(this);

        currentTimeView = findViewById(R.id.curr_time);
        String currentTime = NetworkUtils2.formatNowTime(true);
        currentTimeView.setText(currentTime);
        // Limits years to 1970 through 2037, which keeps the seconds inside the signed 32-bit
        // range that setDate and setTime2 check for.
        datePicker.getWheelYearPicker().setYearFrame(1970,2037);

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.save){
            saveDateTime();
        }
    }

    /**
     * The date goes first, because setTime2 builds on whatever clock setDate left. A failure in
     * setTime2 is only printed, and RESULT_OK is returned either way.
     */
    private void saveDateTime(){
       setDate(selectedYear,selectedMonth,selectedDay);
        try {
            setTime2(selectedHour,selectedMinute);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK);
        finish();
    }
    /**
     * Starts from the current moment and replaces year, month and day, so the hour, minute and
     * second stay as they are. The month is made zero-based for Calendar, so 3 becomes Calendar
     * index 2.
     */
    public void setDate(int year, int month, int day) {
        Calendar  calendar=Calendar.getInstance(); //得到日历
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,month-1);
        calendar.set(Calendar.DAY_OF_MONTH,day);

        long when = calendar.getTimeInMillis();
        // Applies the time only when its seconds fit below Integer.MAX_VALUE; otherwise nothing is
        // changed and no error is raised.
        if (when / 1000 < Integer.MAX_VALUE) {
            ((AlarmManager) getSystemService(ALARM_SERVICE)).setTime(when);
        }
    }


    /**
     * Keeps the current date and seconds and replaces hour and minute. After setting the clock, it
     * reads the time again and throws IOException if that reading is more than a second past the
     * requested time.
     */
    public static void setTime2(int hourOfDay, int minute)
            throws IOException, InterruptedException {
        long when;
        Calendar  calendar=Calendar.getInstance(); //得到日历
        calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
        calendar.set(Calendar.MINUTE,minute);
        when = calendar.getTimeInMillis();

        if (when / 1000 < Integer.MAX_VALUE) {
            SystemClock.setCurrentTimeMillis(when);
        }
        // If the requested time was 10:00:00 and the clock still reads 10:05:00, the difference of
        // 300000 ms is over 1000, so the call throws.
        long now = Calendar.getInstance().getTimeInMillis();
        if (now - when > 1000)
            throw new IOException("failed to set Time.");
    }
}
