/*
 * Formats millisecond or second timestamps with shared or fresh SimpleDateFormat instances, and
 * reads the second, minute or hour of a Date. Each field reader builds a new default-locale
 * Calendar, stores it in the public static calendar field, and reads one field in the default time
 * zone. The class cannot be instantiated.
 */
package com.privaria.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {
    /**
     * Holds the Calendar from the most recent getSecond, getMinute or getHour call; each call
     * replaces it.
     */
    public static Calendar calendar;

    /**
     * SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
     */
    public final static SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * SimpleDateFormat("yyyy-MM-dd")
     */
    public final static SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Throwing here means that even reflective construction fails.
     */
    private DateTimeUtils() {
        throw new AssertionError();
    }



    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    public static String getCurrentTimeInString(SimpleDateFormat sdf) {
        // Formats the current wall-clock time with the caller's format.
        return getTime(getCurrentTimeInLong(), sdf);
    }

    public static String getCurrentTimeInString() {
        return getTime(getCurrentTimeInLong());
    }

    /**
     * format a time in milliseconds with the given format
     *
     * @return
     */

    public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
        // The caller's format decides the pattern and the time zone of the output.
        return dateFormat.format(new Date(timeInMillis));
    }

    /**
     * format a time in milliseconds with DEFAULT_DATE_FORMAT
     *
     * @return
     */
    public static String getTime(long timeInMillis) {
        // Uses the shared "yyyy-MM-dd HH:mm:ss" format.
        return getTime(timeInMillis, DEFAULT_DATE_FORMAT);
    }


    /**
     * Takes seconds, not milliseconds, and multiplies by 1000 before formatting, so 60 means one
     * minute after the epoch, shown in the default time zone. Each call builds its own formatter.
     */
    public static String getLocalTime(long tsl){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(tsl*1000));
    }

    public static String getDateString(SimpleDateFormat format,Date date){
        // Formats the date with whatever pattern the given format holds.
        return format.format(date);
    }

    public static int getSecond(Date date){
        calendar=Calendar.getInstance();
        calendar.setTime(date);
       // Calendar.SECOND ranges from 0 to 59 and is read in the default time zone.
       return calendar.get(Calendar.SECOND);
    }

    public static int getMinute(Date date){
        calendar=Calendar.getInstance();
        calendar.setTime(date);
       return calendar.get(Calendar.MINUTE);
    }

    public static int getHour(Date date){
        calendar=Calendar.getInstance();
        calendar.setTime(date);
       // HOUR_OF_DAY gives the 24-hour value (0 to 23), so 3 PM returns 15.
       return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
