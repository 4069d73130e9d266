/*
 * Static helpers that convert between Date values, Gregorian text in "yyyy-MM-dd HH:mm:ss" or
 * "yyyy-MM-dd" form, and Jalali dates through PersianDate. Each call builds its own
 * SimpleDateFormat, which uses the default locale and time zone.
 */
package com.syvivia.common.utility;

import com.syvivia.persiandate.PersianDate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {


    /**
     * Divides the millisecond difference by 86,400,000 using integer division, which truncates
     * toward zero: 36 hours gives 1, and minus 36 hours gives -1. The result is positive when
     * fullDate is later than targetDate.
     */
    public static long DayDateDiff(Date fullDate,Date targetDate)
    {
        long diff = fullDate.getTime() - targetDate.getTime();
        long diffDays = diff / (24 * 60 * 60 * 1000);
        return  diffDays;
    }
    public static String GetCurrentDate()
    {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return  dateFormat.format(date);
    }
    public static Date GetCurrentDateTime()
    {
        Date date = new Date();
        return   date;
    }

    public static String GetGregorianDate(Date date)
    {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }
    /**
     * Returns null when the text does not start with a date in "yyyy-MM-dd HH:mm:ss" form.
     */
    public static Date ToGregorianDate(String date)
    {

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try
        {
            Date moment = dateFormat.parse(date);

            return moment;
        }catch (ParseException e)
        {
            return  null;
        }
    }

    /**
     * Returns an empty string instead of null when parsing fails.
     */
    public static String ToJalaliStr(String date)
    {

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try
        {
            Date moment = dateFormat.parse(date);
            PersianDate presentDate = new PersianDate(moment);
            return presentDate.toString();
        }catch (ParseException e)
        {
            return  "";
        }
    }

    /**
     * Expects a Jalali date as year/month/day, such as "1399/5/20". Fewer than three parts throw
     * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    public static String toGregorian(String date)
    {
        String[] parts = date.split("/");
        int yy = Integer.valueOf(parts[0]);
        int mm = Integer.valueOf(parts[1]);
        int dd = Integer.valueOf(parts[2]);

        PersianDate persianDate = new PersianDate();
        Date gregorianDate = persianDate.initJalaliDate(yy,mm,dd).toDate();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return  dateFormat.format(gregorianDate);

    }

    /**
     * Parses the same way as toGregorian, but returns the Date itself rather than formatted text.
     */
    public static Date toGregorianDateTime(String date)
    {
        String[] parts = date.split("/");
        int yy = Integer.valueOf(parts[0]);
        int mm = Integer.valueOf(parts[1]);
        int dd = Integer.valueOf(parts[2]);

        return new PersianDate().initJalaliDate(yy,mm,dd).toDate();

    }
}
