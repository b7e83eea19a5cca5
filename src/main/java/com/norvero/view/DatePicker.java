/*
 * A bottom-anchored dialog with three LoopView wheels for year, month and day that edits the
 * selectTime Calendar in place. setMinTime, setMaxTime and setSelectTime must all be called before
 * show, because onCreate builds the year list from the range and positions each wheel from
 * selectTime. Each wheel's listener changes one field of selectTime and rebuilds the day list for
 * the new month length. It then calls adjustSelectCalendar, which pulls the date back inside the
 * range and scrolls the month and day wheels to match. OK and Cancel call two empty hooks, where a
 * subclass can read getSelectTime.
 */
package com.norvero.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.norvero.R;
import com.norvero.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 *日期选择器
 */
public class DatePicker extends Dialog implements View.OnClickListener {

    private Context context;
    LoopView yearLoopView, monthLoopView, dayLoopView;
    /**
     * All three calendars are held by reference, and the setters zero the time of day so
     * before/after compare whole dates.
     */
    private Calendar selectTime, minTime, maxTime;
    /**
     * The list is cleared and refilled in place by refreshDay, so the day listener's index lookup
     * always uses the current month's days.
     */
    private ArrayList<String> dayValues = new ArrayList<String>();

    public void setMinTime(Calendar minTime) {
        // The Calendar passed in is changed in place and kept by reference, so the caller's object
        // is altered too. Only the date is kept.
        minTime.set(Calendar.HOUR_OF_DAY, 0);
        minTime.set(Calendar.MINUTE, 0);
        minTime.set(Calendar.SECOND, 0);
        minTime.set(Calendar.MILLISECOND, 0);
        this.minTime = minTime;
    }

    /**
     * Like setMinTime, this mutates the caller's Calendar and keeps a reference to it.
     */
    public void setMaxTime(Calendar maxTime) {
        maxTime.set(Calendar.HOUR_OF_DAY, 0);
        maxTime.set(Calendar.MINUTE, 0);
        maxTime.set(Calendar.SECOND, 0);
        maxTime.set(Calendar.MILLISECOND, 0);
        this.maxTime = maxTime;
    }

    public void setSelectTime(Calendar selectTime) {
        selectTime.set(Calendar.HOUR_OF_DAY, 0);
        selectTime.set(Calendar.MINUTE, 0);
        selectTime.set(Calendar.SECOND, 0);
        selectTime.set(Calendar.MILLISECOND, 0);
        this.selectTime = selectTime;
    }

    /**
     * Returns the live object, so later wheel changes also change what the caller holds.
     */
    public Calendar getSelectTime() {
        return selectTime;
    }

    public DatePicker(Context context) {
        super(context, 2131231069);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.ct_dialog_datepicker, null);
        root.findViewById(R.id.btnCancle).setOnClickListener(this);
        root.findViewById(R.id.btnOk).setOnClickListener(this);
        yearLoopView = (LoopView) root.findViewById(R.id.yearloop);
        yearLoopView.setScaleWidth(2.0f);
        int color = getContext().getResources().getColor(R.color.theme_blue);
        yearLoopView.setCurrentColor(color);
        monthLoopView = (LoopView) root.findViewById(R.id.monthloop);
        monthLoopView.setScaleWidth(2.0f);
        monthLoopView.setCurrentColor(color);
        dayLoopView = (LoopView) root.findViewById(R.id.dayloop);
        dayLoopView.setScaleWidth(2.0f);
        dayLoopView.setCurrentColor(color);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Utils.getScreenSmallSize(context), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root, params);
        // This must run after setContentView because the wheels it fills were found in the
        // inflated root above.
        initDateAndTime();
        setCanceledOnTouchOutside(true);
    }

    /**
     * 初始化年、月、日
     */
    private void initDateAndTime() {
        initYear();
        refreshMonth();
        // The day list runs after the month list because its length depends on selectTime's month.
        initDay();
    }

    private void refreshDay() {
        // For example, February 2024 has a maximum of 29, giving "01" to "29".
        int max = selectTime.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayValues.clear();
        for (int i = 1; i < max + 1; i++) {
            if (i < 10) {
                dayValues.add("0" + i);
            } else {
                dayValues.add("" + i);
            }
        }
        System.out.println(selectTime.get(Calendar.MONTH) + " " + dayValues);
        dayLoopView.setValues(dayValues);
    }

    int defaultDayIndex;

    private void initDay() {
        refreshDay();
        int day = selectTime.get(Calendar.DAY_OF_MONTH);
        // The day is found by its zero-padded string, so day 7 looks up "07" and gets index 6.
        defaultDayIndex = dayValues.indexOf(day < 10 ? "0" + day : "" + day);
        System.out.println("defaultDayIndex " + defaultDayIndex);
        dayLoopView.setInitIndex(defaultDayIndex);
        dayLoopView.setOnChangeListener(new LoopView.OnChangeListener() {

            @Override
            public void onChange(int index, String item) {
                // The selected string is parsed back to a number, so "09" becomes 9.
                selectTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayValues.get(index)));
                adjustSelectCalendar();
            }
        });
    }

    protected void adjustSelectCalendar() {
        // Moves selectTime back into the min–max range one month or one day at a time. It counts
        // the steps, then scrolls the month and day wheels by the same amounts. Each of the three
        // wheels calls this after a change.
        if (selectTime.before(minTime) || selectTime.after(maxTime)) {
            // These are the offsets to apply to the month and day wheels, counted one per step
            // taken.
            int indexOfMonth = 0, indexOfDay = 0;
            if (selectTime.after(maxTime)) {
                while (selectTime.after(maxTime)) {
                    // For example, with maxTime June 10 and selectTime August 15 of the same year,
                    // two month steps reach June 15 (offset -2) and five day steps reach June 10
                    // (offset -5).
                    if (selectTime.get(Calendar.MONTH) > maxTime.get(Calendar.MONTH)) {
                        selectTime.add(Calendar.MONTH, -1);
                        indexOfMonth--;
                    } else if (selectTime.get(Calendar.DATE) > maxTime.get(Calendar.DATE)) {
                        selectTime.add(Calendar.DATE, -1);
                        indexOfDay--;
                    }
                }
            }
            if (selectTime.before(minTime)) {
                while (selectTime.before(minTime)) {
                    if (minTime.get(Calendar.MONTH) > selectTime.get(Calendar.MONTH)) {
                        selectTime.add(Calendar.MONTH, 1);
                        indexOfMonth++;
                    } else if (minTime.get(Calendar.DATE) > selectTime.get(Calendar.DATE)) {
                        selectTime.add(Calendar.DATE, 1);
                        indexOfDay++;
                    }
                }
            }
            monthLoopView.scrollToIndex(monthLoopView.getCurrentIndex() + indexOfMonth);
            dayLoopView.scrollToIndex(dayLoopView.getCurrentIndex() + indexOfDay);
        }
    }

    int defaultMonthIndex;

    private void refreshMonth() {
        ArrayList<String> values = new ArrayList<String>();
        // Gives "01" to "12", so list index 0 is January.
        for (int i = 1; i < 13; i++) {
            if (i < 10) {
                values.add("0" + i);
            } else {
                values.add("" + i);
            }
        }
        // Calendar.MONTH counts from 0, hence the +1 before the padded lookup.
        int month = selectTime.get(Calendar.MONTH) + 1;
        defaultMonthIndex = values.indexOf(month < 10 ? "0" + month : "" + month);
        monthLoopView.setValues(values);
        monthLoopView.setInitIndex(defaultMonthIndex);

        monthLoopView.setOnChangeListener(new LoopView.OnChangeListener() {

            @Override
            public void onChange(int index, String item) {
                // Index and Calendar.MONTH match because the list starts at "01". A day past the
                // new month's end becomes its last day.
                int day = selectTime.get(Calendar.DAY_OF_MONTH);
                // Calendar is lenient by default, so setting February on January 31 would overflow
                // into March. Moving to day 1 first and then clamping gives February 28 or 29
                // instead.
                selectTime.set(Calendar.DAY_OF_MONTH, 1);
                selectTime.set(Calendar.MONTH, index);
                selectTime.set(Calendar.DAY_OF_MONTH, Math.min(day, selectTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
                // The day list is rebuilt for the new month's length before the range check runs.
                refreshDay();
                adjustSelectCalendar();
            }
        });
    }

    int defaultYearIndex;

    /**
     * Lists one year per step from January 1 of minTime's year while the step is not after maxTime,
     * so the year of maxTime is always listed. The year of selectTime must be in this list, or
     * indexOf gives -1.
     */
    private void initYear() {
        // Works on a copy so that stepping through the years leaves minTime untouched.
        final Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTimeInMillis(minTime.getTimeInMillis());
        // For example, with min 2020-06-01 and max 2022-03-01, the steps are Jan 1 of 2020, 2021
        // and 2022, so three years are listed and 2023-01-01 stops the loop.
        minCalendar.set(Calendar.DAY_OF_YEAR, 1);
        ArrayList<String> values = new ArrayList<String>();
        // Kept parallel to values, so a wheel index picks the Calendar for the same year.
        final ArrayList<Calendar> calendars = new ArrayList<Calendar>();
        // The pattern formats with the default locale and time zone, both for the list and for the
        // selectTime lookup below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        while (!minCalendar.after(maxTime)) {
            values.add(sdf.format(new Date(minCalendar.getTimeInMillis())));
            Calendar copyCal = Calendar.getInstance();
            copyCal.setTimeInMillis(minCalendar.getTimeInMillis());
            calendars.add(copyCal);
            minCalendar.add(Calendar.YEAR, 1);
        }
        String selectYearStr = sdf.format(new Date(selectTime.getTimeInMillis()));
        defaultYearIndex = values.indexOf(selectYearStr);
        yearLoopView.setValues(values);
        yearLoopView.setInitIndex(defaultYearIndex);
        yearLoopView.setOnChangeListener(new LoopView.OnChangeListener() {
            @Override
            public void onChange(int index, String item) {
                Calendar selectCal = calendars.get(index);
                // Only the year is taken from the list entry; month and day stay as selected, but
                // February 29 becomes February 28 in a common year.
                int day = selectTime.get(Calendar.DAY_OF_MONTH);
                selectTime.set(Calendar.DAY_OF_MONTH, 1);
                selectTime.set(Calendar.YEAR, selectCal.get(Calendar.YEAR));
                selectTime.set(Calendar.DAY_OF_MONTH, Math.min(day, selectTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
                refreshDay();
                adjustSelectCalendar();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                onOkButtonClicked(this);
                break;
            case R.id.btnCancle:
                onCancleButtonClicked(this);
                break;
        }
    }

    /**
     * Empty hooks; the dialog stays open unless an override closes it.
     */
    protected void onOkButtonClicked(DatePicker ctDialog) {
    }

    protected void onCancleButtonClicked(DatePicker ctDialog) {
    }
}
