/*
 * Stand-in for PersianCalendar of persianmaterialdatetimepicker 1.2.1 (not served here). Gives the
 * Jalali date of the time in Iran (Asia/Tehran), by the 33-year cycle of eight leap years.
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PersianCalendar extends GregorianCalendar {

    // 1 Farvardin 1387 (20 March 2008, epoch day 13958) starts a 33-year cycle of 12053 days.
    private static final int CYCLE_YEAR = 1387;
    private static final long CYCLE_EPOCH_DAY = 13958;
    private static final int CYCLE_DAYS = 33 * 365 + 8;

    public PersianCalendar(long millis) {
        super(TimeZone.getTimeZone("Asia/Tehran"));
        setTimeInMillis(millis);
    }

    public int getPersianYear() {
        return persianDate()[0];
    }

    /** 0-based: 0 is Farvardin. */
    public int getPersianMonth() {
        return persianDate()[1];
    }

    public int getPersianDay() {
        return persianDate()[2];
    }

    private static boolean isLeap(int year) {
        int r = Math.floorMod(year, 33);
        return r == 1 || r == 5 || r == 9 || r == 13 || r == 17 || r == 22 || r == 26 || r == 30;
    }

    private int[] persianDate() {
        long local = getTimeInMillis() + get(ZONE_OFFSET) + get(DST_OFFSET);
        long days = Math.floorDiv(local, 86400000L) - CYCLE_EPOCH_DAY;
        int year = CYCLE_YEAR + 33 * (int) Math.floorDiv(days, CYCLE_DAYS);
        int day = (int) Math.floorMod(days, CYCLE_DAYS);
        while (day >= (isLeap(year) ? 366 : 365)) {
            day -= isLeap(year) ? 366 : 365;
            year++;
        }
        int month = day < 186 ? day / 31 : 6 + (day - 186) / 30;
        int dayOfMonth = day < 186 ? day % 31 + 1 : (day - 186) % 30 + 1;
        return new int[]{year, month, dayOfMonth};
    }
}
