/*
 * Keeps the calendar state as plain ints: months as year * 12 + month - 1 and days as year * 10000
 * + month * 100 + day keys. refresh() rebuilds all 42 cells from that state. Each cell carries its
 * index as a tag, so a tap looks up the DateBean that refresh last stored at the same index in
 * mDates. The chained setters only store values; init() clamps the shown month and redraws. turnTo
 * is the path that lastMonth, nextMonth, swipes and neighbour-day taps use to change the month and
 * notify the pager listener.
 */
package com.privaria.calendarview.weiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaria.calendarview.bean.DateBean;
import com.privaria.calendarview.listener.OnPagerChangeListener;
import com.privaria.calendarview.listener.OnSingleChooseListener;
import com.privaria.calendarview.utils.CalendarUtil;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Month calendar: a row of weekday names (Sunday first) over six rows of seven day cells. Set up
 * in a chain, setStartEndDate("y.m", "y.m").setDisableStartEndDate("y.m.d", "y.m.d")
 * .setInitDate("y.m").setSingleDate("y.m.d").init(); lastMonth()/nextMonth() or a horizontal swipe
 * turn the month within the start/end range. Days given to setAvailableDay ("yyyy-MM-dd") are
 * marked; the chosen day is highlighted; days outside the disable range can't be tapped.
 */
public class CalendarView extends LinearLayout {
    private static final int ROWS = 6;
    /**
     * Six rows of seven always fit a month: at most 6 leading days plus 31 days is 37 cells.
     */
    private static final int COLS = 7;
    private static final int COLOR_TEXT = Color.BLACK;
    private static final int COLOR_OTHER_MONTH = Color.LTGRAY;
    private static final int COLOR_AVAILABLE = 0xFF1E88E5;
    private static final int COLOR_SELECTED = 0xFF1E88E5;

    private final TextView[] mCells = new TextView[ROWS * COLS];
    /**
     * Parallel to mCells by index r * COLS + c; refresh replaces every entry.
     */
    private final DateBean[] mDates = new DateBean[ROWS * COLS];
    private final Set<Integer> mAvailable = new HashSet<Integer>();
    private final GestureDetector mSwipe;

    // months as year * 12 + (month - 1)
    private int mStartMonth = 1970 * 12;
    /**
     * Month keys step by one across years: month 12 of year Y is Y * 12 + 11, and the next key, Y
     * * 12 + 12, is month 1 of Y + 1.
     */
    private int mEndMonth = 2049 * 12 + 11;
    private int mShownMonth;
    // days as year * 10000 + month * 100 + day
    private int mDisableBefore = 0;
    /**
     * Both bounds are inclusive, and these defaults enable every day.
     */
    private int mDisableAfter = Integer.MAX_VALUE;
    /**
     * -1 matches no real day key, so nothing is selected until setSingleDate is called or a day is
     * tapped.
     */
    private int mSelectedDay = -1;

    private OnSingleChooseListener mChooseListener;
    private OnPagerChangeListener mPagerListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int[] today = CalendarUtil.getCurrentDate();
        // Today's month, which setInitDate may replace and init clamps.
        mShownMonth = today[0] * 12 + today[1] - 1;

        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        LinearLayout header = newRow(context);
        for (int c = 0; c < COLS; c++) {
            TextView tv = newCell(context);
            // getShortWeekdays is indexed by the Calendar day constants, with SUNDAY being 1 and
            // SATURDAY 7, so SUNDAY + c walks from Sunday to Saturday.
            tv.setText(names[Calendar.SUNDAY + c]);
            tv.setTextColor(Color.GRAY);
            header.addView(tv);
        }
        addView(header);

        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the cell's index, set in the loop below.
                onCellClick(v, (Integer) v.getTag());
            }
        };
        for (int r = 0; r < ROWS; r++) {
            LinearLayout row = newRow(context);
            for (int c = 0; c < COLS; c++) {
                TextView tv = newCell(context);
                tv.setTag(r * COLS + c);
                tv.setOnClickListener(click);
                mCells[r * COLS + c] = tv;
                row.addView(tv);
            }
            addView(row);
        }

        mSwipe = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // e1 may be null if the gesture's down event wasn't seen. Only flings at least
                // twice as fast sideways as vertically count: vx -900 with vy 400 turns forward,
                // while vx -900 with vy 500 does nothing.
                if (e1 == null || Math.abs(vx) < Math.abs(vy) * 2) {
                    return false;
                }
                // Swiping left (negative vx) shows the next month.
                if (vx < 0) {
                    nextMonth();
                } else {
                    lastMonth();
                }
                return true;
            }
        });
        // Draws today's month at once; the chained setters redraw nothing until init().
        refresh();
    }

    public CalendarView setStartEndDate(String start, String end) {
        int[] s = parse(start);
        int[] e = parse(end);
        // Expects "y.m"; a string with too few parts, or with non-digit parts, throws from parse.
        mStartMonth = s[0] * 12 + s[1] - 1;
        mEndMonth = e[0] * 12 + e[1] - 1;
        return this;
    }

    public CalendarView setDisableStartEndDate(String start, String end) {
        int[] s = parse(start);
        int[] e = parse(end);
        mDisableBefore = dayKey(s[0], s[1], s[2]);
        mDisableAfter = dayKey(e[0], e[1], e[2]);
        return this;
    }

    public CalendarView setInitDate(String month) {
        int[] m = parse(month);
        mShownMonth = m[0] * 12 + m[1] - 1;
        return this;
    }

    public CalendarView setSingleDate(String day) {
        int[] d = parse(day);
        mSelectedDay = dayKey(d[0], d[1], d[2]);
        return this;
    }

    /** Shows the initial month (kept inside the start/end range) with the settings made so far. */
    public void init() {
        // Clamps into [mStartMonth, mEndMonth], so a shown month after the end becomes the end
        // month.
        mShownMonth = Math.max(mStartMonth, Math.min(mEndMonth, mShownMonth));
        refresh();
    }

    /** Marks these days ("yyyy-MM-dd"); null clears the marks. */
    public void setAvailableDay(List<String> days) {
        mAvailable.clear();
        if (days != null) {
            for (String day : days) {
                try {
                    // Dashes become dots so parse can read the day. A null or malformed entry
                    // throws a RuntimeException and is skipped.
                    int[] d = parse(day.replace('-', '.'));
                    mAvailable.add(dayKey(d[0], d[1], d[2]));
                } catch (RuntimeException e) {
                    // not a "yyyy-MM-dd" day: nothing to mark
                }
            }
        }
        refresh();
    }

    public void lastMonth() {
        turnTo(mShownMonth - 1);
    }

    public void nextMonth() {
        turnTo(mShownMonth + 1);
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        mChooseListener = listener;
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        mPagerListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A swipe turns the month; the touch still reaches the cells for taps.
        mSwipe.onTouchEvent(ev);
        // The detector's verdict is ignored, and the event is always passed on.
        return super.dispatchTouchEvent(ev);
    }

    private void turnTo(int month) {
        // Out-of-range or unchanged months are dropped without notifying the listener.
        if (month < mStartMonth || month > mEndMonth || month == mShownMonth) {
            return;
        }
        mShownMonth = month;
        refresh();
        if (mPagerListener != null) {
            // Decodes the key; for example, Y * 12 + 6 gives year Y and month 7.
            mPagerListener.onPagerChanged(new int[]{month / 12, month % 12 + 1});
        }
    }

    private void onCellClick(View v, int index) {
        DateBean date = mDates[index];
        int[] d = date.getSolar();
        int key = dayKey(d[0], d[1], d[2]);
        // A day outside the range does nothing: it is neither selected nor reported to the
        // listener.
        if (key < mDisableBefore || key > mDisableAfter) {
            return;
        }
        // Only days of the shown month are selected. A neighbour-month tap still notifies the
        // listener and turns the page, which turnTo may refuse at the edge of the range.
        if (date.getType() == DateBean.TYPE_THIS_MONTH) {
            mSelectedDay = key;
            refresh();
        }
        if (mChooseListener != null) {
            mChooseListener.onSingleChoose(v, date);
        }
        // A day of the previous or next month turns the page to it.
        if (date.getType() == DateBean.TYPE_LAST_MONTH) {
            lastMonth();
        } else if (date.getType() == DateBean.TYPE_NEXT_MONTH) {
            nextMonth();
        }
    }

    private void refresh() {
        int year = mShownMonth / 12;
        int month = mShownMonth % 12 + 1;
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so only the date set next counts.
        c.clear();
        c.set(year, month - 1, 1);
        // The number of blank leading cells before day 1. A month starting on Wednesday
        // (DAY_OF_WEEK 4) has lead 3, so cells 0 to 2 show the previous month's last days.
        int lead = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Steps back into the previous month so the loop can walk one day per cell from cell 0.
        c.add(Calendar.DAY_OF_MONTH, -lead);
        for (int i = 0; i < mCells.length; i++) {
            int y = c.get(Calendar.YEAR);
            int m = c.get(Calendar.MONTH) + 1;
            int d = c.get(Calendar.DAY_OF_MONTH);
            int type = i < lead ? DateBean.TYPE_LAST_MONTH
                    : i < lead + daysInMonth ? DateBean.TYPE_THIS_MONTH : DateBean.TYPE_NEXT_MONTH;
            mDates[i] = new DateBean(y, m, d, type);
            int key = dayKey(y, m, d);
            boolean enabled = key >= mDisableBefore && key <= mDisableAfter;
            // Neighbour-month cells are never highlighted, even when their key equals
            // mSelectedDay.
            boolean selected = type == DateBean.TYPE_THIS_MONTH && key == mSelectedDay;
            boolean available = mAvailable.contains(key);

            TextView tv = mCells[i];
            tv.setText(String.valueOf(d));
            tv.setEnabled(enabled);
            tv.setSelected(selected);
            tv.setTypeface(null, available ? Typeface.BOLD : Typeface.NORMAL);
            if (selected) {
                GradientDrawable bg = new GradientDrawable();
                bg.setShape(GradientDrawable.OVAL);
                bg.setColor(COLOR_SELECTED);
                tv.setBackground(bg);
                tv.setTextColor(Color.WHITE);
            } else {
                tv.setBackground(null);
                // Neighbour-month and disabled days are grey, marked days are blue, and the rest
                // are black.
                tv.setTextColor(type != DateBean.TYPE_THIS_MONTH || !enabled ? COLOR_OTHER_MONTH
                        : available ? COLOR_AVAILABLE : COLOR_TEXT);
            }
            // Calendar.add carries into the next month and year as needed.
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private static LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static TextView newCell(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 8 dp converted to pixels, e.g. 16 px at density 2.0.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        // Zero width with weight 1 splits each row into seven equal columns.
        tv.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return tv;
    }

    /** "2019.7", "2019.7.15" or "2019.07.15" to {2019, 7[, 15]}. */
    private static int[] parse(String s) {
        // Splits on a literal dot. Integer.parseInt accepts leading zeros but throws
        // NumberFormatException on any part that isn't a number.
        String[] parts = s.trim().split("\\.");
        int[] out = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = Integer.parseInt(parts[i].trim());
        }
        return out;
    }

    private static int dayKey(int y, int m, int d) {
        // Keys sort in date order because month * 100 + day stays below 10000, so the range checks
        // are plain int comparisons.
        return y * 10000 + m * 100 + d;
    }

}
