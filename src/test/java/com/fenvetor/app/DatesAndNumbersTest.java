/*
 * Checks that the date helpers convert between Jalali and Gregorian dates in both directions, and
 * that the number helpers and the Persian text views swap Latin and Persian digits. Each test
 * calls the helpers directly and compares their output with fixed strings.
 */
package com.fenvetor.app;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.syvivia.common.model.PersianEditText;
import com.syvivia.common.model.PersianTextView;
import com.syvivia.common.utility.DateHelper;
import com.syvivia.common.utility.FormatHelper;
import com.syvivia.persiandate.PersianDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

public class DatesAndNumbersTest extends AppTestBase {
    @Test
    public void jalaliAndGregorianConvertBothWays() {
        // toGregorian returns a Gregorian date with a midnight time part, and ToJalaliStr drops
        // whatever time it is given.
        assertEquals("2020-04-03 00:00:00", DateHelper.toGregorian("1399/01/15"));
        assertEquals("1399/01/15", DateHelper.ToJalaliStr("2020-04-03 10:30:00"));
        // Each pair maps a Jalali date to a Gregorian one, including the last day of years 1399
        // and 1403 and the first day of 1400; each pair is checked in both directions.
        String[][] pairs = {{"1399/12/30", "2021-03-20"}, {"1403/12/30", "2025-03-20"}, {"1400/01/01", "2021-03-21"},
                {"1367/06/31", "1988-09-22"}, {"1402/07/01", "2023-09-23"}, {"1379/10/11", "2000-12-31"}};
        for (String[] pair : pairs) {
            assertEquals(pair[1] + " 00:00:00", DateHelper.toGregorian(pair[0]));
            assertEquals(pair[0], DateHelper.ToJalaliStr(pair[1] + " 00:00:00"));
        }
        // GregorianCalendar months start at zero, so month 3 here is April.
        assertEquals(new GregorianCalendar(2020, 3, 3).getTime(), DateHelper.toGregorianDateTime("1399/01/15"));
        // A time of 23:59 still gives the same Jalali day, so the time of day does not push the
        // date forward.
        assertEquals("1399/01/15", new PersianDate(new GregorianCalendar(2020, 3, 3, 23, 59).getTime()).toString());
        // Text that cannot be parsed gives an empty string instead of an exception.
        assertEquals("", DateHelper.ToJalaliStr("not a date"));
    }

    @Test
    public void digitsConvertBothWaysAndPersianViewsShowPersianDigits() {
        assertEquals("سال ۱۴۰۳ کلاس ۲", FormatHelper.toPersianNumber("سال 1403 کلاس 2"));
        // The input mixes two digit scripts ("۱۴۰۳" and "١٢"), and both are turned into Latin
        // digits.
        assertEquals("1403-12", FormatHelper.toGeorgianNumber("۱۴۰۳-١٢"));
        TextView text = new PersianTextView(RuntimeEnvironment.getApplication());
        text.setText("نمره 20");
        assertEquals("نمره ۲۰", text.getText().toString());
        TextView edit = new PersianEditText(RuntimeEnvironment.getApplication());
        edit.setText("09121234567");
        // The edit view converts every digit of a phone number, including the leading zero.
        assertEquals("۰۹۱۲۱۲۳۴۵۶۷", edit.getText().toString());
    }
}
