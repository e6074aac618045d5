package com.privaria.calendarview.bean;

/**
 * One cell of the month grid: the date as {year, month (1-12), day} and its type, 0 for a day of
 * the previous month, 1 for a day of the shown month, 2 for a day of the next month.
 */
public class DateBean {
    public static final int TYPE_LAST_MONTH = 0;
    public static final int TYPE_THIS_MONTH = 1;
    public static final int TYPE_NEXT_MONTH = 2;

    private final int[] solar;
    private final int type;

    public DateBean(int year, int month, int day, int type) {
        this.solar = new int[]{year, month, day};
        this.type = type;
    }

    public int[] getSolar() {
        return solar;
    }

    public int getType() {
        return type;
    }
}
