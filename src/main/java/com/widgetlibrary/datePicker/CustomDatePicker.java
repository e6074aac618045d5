/*
 * The range bounds are parsed once, at construction. show() clamps the opening time into that
 * range and builds five wheels in a row. After any change to year, month, day or hour, limit()
 * narrows the wheels below it, so only times inside the range can be picked. OK formats the five
 * wheel values; Cancel does nothing.
 */
package com.widgetlibrary.datePicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date (and optionally hour:minute) picker limited to the range [start, end], both given as
 * "yyyy-MM-dd HH:mm". show(time) opens it on that time ("yyyy-MM-dd HH:mm" or "yyyy-MM-dd"),
 * clamped into the range; OK hands back the picked time as "yyyy-MM-dd HH:mm".
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FULL = "yyyy-MM-dd HH:mm";

    private final Context mContext;
    private final ResultHandler mHandler;
    private final Calendar mStart;
    private final Calendar mEnd;
    private boolean mShowTime = true;
    private boolean mLoop = true;
    private NumberPicker mYear, mMonth, mDay, mHour, mMinute;

    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        mContext = context;
        mHandler = handler;
        mStart = parse(startDate);
        mEnd = parse(endDate);
    }

    /** Whether the hour and minute wheels are shown. */
    public void showSpecificTime(boolean show) {
        mShowTime = show;
    }

    /** Whether the wheels wrap around at their ends. */
    public void setIsLoop(boolean loop) {
        mLoop = loop;
    }

    public void show(String time) {
        Calendar now = parse(time);
        // A time outside the range opens on the nearest bound, e.g. a start of "2019-03-10 08:30"
        // replaces anything earlier.
        if (now.before(mStart)) {
            now = (Calendar) mStart.clone();
        } else if (now.after(mEnd)) {
            now = (Calendar) mEnd.clone();
        }
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        mYear = wheel(row, now.get(Calendar.YEAR));
        mMonth = wheel(row, now.get(Calendar.MONTH) + 1);
        mDay = wheel(row, now.get(Calendar.DAY_OF_MONTH));
        mHour = wheel(row, now.get(Calendar.HOUR_OF_DAY));
        mMinute = wheel(row, now.get(Calendar.MINUTE));
        // Hidden wheels keep their values and still go into the result, so a date-only pick hands
        // back the clamped opening time, e.g. "2019-07-15 00:00".
        if (!mShowTime) {
            mHour.setVisibility(View.GONE);
            mMinute.setVisibility(View.GONE);
        }
        range(mYear, mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR));
        // wheel() clamped the year into its initial 0-59 range, so 2019 became 59; the value is
        // set again now that the range holds real years.
        mYear.setValue(now.get(Calendar.YEAR));
        NumberPicker.OnValueChangeListener relimit = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                limit();
            }
        };
        // The minute wheel gets no listener because no wheel below it depends on it.
        mYear.setOnValueChangedListener(relimit);
        mMonth.setOnValueChangedListener(relimit);
        mDay.setOnValueChangedListener(relimit);
        mHour.setOnValueChangedListener(relimit);
        // Runs once before the dialog shows so the opening values already sit inside the allowed
        // ranges.
        limit();
        new AlertDialog.Builder(mContext)
                .setView(row)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mHandler != null) {
                            // Locale.US keeps ASCII digits, and the padding yields the same
                            // "yyyy-MM-dd HH:mm" form as the range strings.
                            mHandler.handle(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", mYear.getValue(),
                                    mMonth.getValue(), mDay.getValue(), mHour.getValue(), mMinute.getValue()));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private NumberPicker wheel(LinearLayout row, int value) {
        NumberPicker picker = new NumberPicker(mContext);
        // 0-59 covers every month, day, hour and minute value, so those start values survive until
        // limit() sets their real ranges.
        picker.setMinValue(0);
        picker.setMaxValue(59);
        picker.setValue(value);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        row.addView(picker);
        return picker;
    }

    /** Narrows month, day, hour and minute to what the range allows for the wheels above them. */
    private void limit() {
        int y = mYear.getValue();
        // first and last stay true only while every wheel above sits on the start or end bound.
        // For 2019-03-10 08:30 to 2020-01-05, year 2019 gives months 3-12; month 3 then gives days
        // 10-31, but month 4 gives days 1-30.
        boolean first = y == mStart.get(Calendar.YEAR);
        boolean last = y == mEnd.get(Calendar.YEAR);
        range(mMonth, first ? mStart.get(Calendar.MONTH) + 1 : 1, last ? mEnd.get(Calendar.MONTH) + 1 : 12);
        int m = mMonth.getValue();
        first = first && m == mStart.get(Calendar.MONTH) + 1;
        last = last && m == mEnd.get(Calendar.MONTH) + 1;
        Calendar month = Calendar.getInstance();
        // clear() removes the time fields the instance was created with; getActualMaximum then
        // uses just year and month, e.g. February 2020 gives 29.
        month.clear();
        month.set(y, m - 1, 1);
        range(mDay, first ? mStart.get(Calendar.DAY_OF_MONTH) : 1,
                last ? mEnd.get(Calendar.DAY_OF_MONTH) : month.getActualMaximum(Calendar.DAY_OF_MONTH));
        int d = mDay.getValue();
        first = first && d == mStart.get(Calendar.DAY_OF_MONTH);
        last = last && d == mEnd.get(Calendar.DAY_OF_MONTH);
        range(mHour, first ? mStart.get(Calendar.HOUR_OF_DAY) : 0, last ? mEnd.get(Calendar.HOUR_OF_DAY) : 23);
        int h = mHour.getValue();
        first = first && h == mStart.get(Calendar.HOUR_OF_DAY);
        last = last && h == mEnd.get(Calendar.HOUR_OF_DAY);
        range(mMinute, first ? mStart.get(Calendar.MINUTE) : 0, last ? mEnd.get(Calendar.MINUTE) : 59);
        // Applied after all the narrowing so the chosen loop setting holds for the new ranges.
        for (NumberPicker p : new NumberPicker[]{mYear, mMonth, mDay, mHour, mMinute}) {
            p.setWrapSelectorWheel(mLoop);
        }
    }

    private static void range(NumberPicker picker, int min, int max) {
        // The order keeps min from ever going above max: moving 0-10 to 30-59 raises max first,
        // while moving 1-12 to 3-5 sets min first.
        if (min > picker.getMaxValue()) {
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
    }

    private static Calendar parse(String time) {
        Calendar calendar = Calendar.getInstance();
        if (time != null) {
            // The full pattern is tried first, so a date-only string falls through to "yyyy-MM-dd"
            // and gets 00:00. Null, or a string matching neither pattern, leaves the current time.
            for (String pattern : new String[]{FULL, "yyyy-MM-dd"}) {
                try {
                    calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(time.trim()));
                    break;
                } catch (ParseException e) {
                    // try the next pattern
                }
            }
        }
        // Seconds are zeroed so before/after compare whole minutes; otherwise 10:15:42 would count
        // as after an end of 10:15.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
