/*
 * Stores a Jalali year, month and day plus a time of day. The Date constructors use the default
 * time zone through GregorianCalendar: they keep hours, minutes and seconds and convert the
 * Gregorian date with gregorianToJalali. toDate runs jalaliToGregorian and rebuilds a Date with
 * the kept time. Both conversions count days in whole calendar cycles and then place the remainder
 * in a month.
 */
package com.syvivia.persiandate;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A date in the Jalali (Persian) calendar, converted to and from the Gregorian one through the
 * day number of the Julian calendar.
 */
public class PersianDate {
    public int year;
    public int month;
    public int day;
    /**
     * Time of day, kept only so toDate returns the same moment; it is not part of toString.
     */
    private int hour;
    private int minute;
    private int second;

    public PersianDate() {
        this(new Date());
    }

    public PersianDate(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        // Calendar months run from 0, so one is added before conversion.
        int[] jalali = gregorianToJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        year = jalali[0];
        month = jalali[1];
        day = jalali[2];
    }

    public PersianDate initJalaliDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        // A date set this way is taken as midnight.
        hour = minute = second = 0;
        return this;
    }

    public Date toDate() {
        int[] g = jalaliToGregorian(year, month, day);
        // Month goes back to 0-based for GregorianCalendar.
        return new GregorianCalendar(g[0], g[1] - 1, g[2], hour, minute, second).getTime();
    }

    /**
     * The Jalali date as yyyy/MM/dd.
     */
    @Override
    public String toString() {
        // Locale.ROOT keeps Latin digits, and zero padding gives, for example, 1403/1/5 as
        // "1403/01/05".
        return String.format(Locale.ROOT, "%04d/%02d/%02d", year, month, day);
    }

    private static int[] gregorianToJalali(int gy, int gm, int gd) {
        int[] gDaysInMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        // The following year is used for the leap count from March on, so this year's 29 February
        // is counted only once it has passed.
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gDaysInMonth[gm - 1];
        // Cycles of 12053 days (33 years), then 1461 days (4 years). For example, 2024-03-20 gives
        // 1094997 days; 90 full cycles make jy 1375 with 10227 left, which is exactly 7 × 1461, so
        // jy is 1403 and days 0, giving 1403/01/01.
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // In each 1461-day block, the first year has 366 days here: days 0–365 stay in it, and
        // later days drop that extra day before dividing by 365.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // Months 1–6 have 31 days (days 0–185), and months 7 onward have 30; for example, day 186
        // is month 7, day 1.
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = 1 + (int) (days < 186 ? days % 31 : (days - 186) % 30);
        return new int[]{(int) jy, jm, jd};
    }

    private static int[] jalaliToGregorian(int jy, int jm, int jd) {
        jy += 1595;
        // Counts days through eight leap years per 33 and adds the days before the month. For
        // example, 1403/01/01 gives 739330.
        long days = -355668 + 365L * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        // 146097 days per 400 Gregorian years. The 739330 of 1403/01/01 gives gy 2000 with 8845
        // left; 6 blocks of 1461 give 2024 with 79 left, so gd is 80.
        long gy = 400 * (days / 146097);
        days %= 146097;
        // Past the first century of a 400-year block, the remainder is split into 36524-day
        // centuries; the decrement and the later increment shift the count by the day a century
        // year lacks.
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {0, 31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        // Subtracts month lengths until the day fits. In 2024, gd 80 minus 31 and 29 leaves March
        // 20.
        for (gm = 1; gm <= 12 && gd > monthDays[gm]; gm++)
            gd -= monthDays[gm];
        return new int[]{(int) gy, gm, (int) gd};
    }
}
