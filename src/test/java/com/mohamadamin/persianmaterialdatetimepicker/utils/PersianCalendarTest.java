package com.mohamadamin.persianmaterialdatetimepicker.utils;

import static org.junit.Assert.assertEquals;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.Test;

public class PersianCalendarTest {

    private static String jalali(int year, int month, int day, int hour, int minute) {
        long millis = ZonedDateTime.of(year, month, day, hour, minute, 0, 0, ZoneId.of("Asia/Tehran"))
                .toInstant().toEpochMilli();
        PersianCalendar c = new PersianCalendar(millis);
        return c.getPersianYear() + "/" + (c.getPersianMonth() + 1) + "/" + c.getPersianDay();
    }

    @Test
    public void nowruz() {
        assertEquals("1403/1/1", jalali(2024, 3, 20, 0, 30));
        assertEquals("1402/12/29", jalali(2024, 3, 19, 23, 59));
        assertEquals("1387/1/1", jalali(2008, 3, 20, 12, 0));
        assertEquals("1354/1/1", jalali(1975, 3, 21, 12, 0));
    }

    @Test
    public void leapYearEsfand30AndNextDay() {
        assertEquals("1403/12/30", jalali(2025, 3, 20, 12, 0));
        assertEquals("1404/1/1", jalali(2025, 3, 21, 0, 0));
        assertEquals("1399/12/30", jalali(2021, 3, 20, 12, 0));
        assertEquals("1400/1/1", jalali(2021, 3, 21, 12, 0));
    }

    @Test
    public void monthBoundaries() {
        assertEquals("1403/6/31", jalali(2024, 9, 21, 12, 0));
        assertEquals("1403/7/1", jalali(2024, 9, 22, 12, 0));
        assertEquals("1402/7/15", jalali(2023, 10, 7, 14, 5));
    }
}
