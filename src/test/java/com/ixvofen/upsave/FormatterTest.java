/*
 * Checks Formatter's money and date text and the period counts in Utils. Every test runs under the
 * US locale, and the default locale and the saved date format are restored afterwards, so the
 * tests do not affect each other.
 */
package com.ixvofen.upsave;

import android.content.Context;

import com.ixvofen.upsave.pref.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FormatterTest {
    /**
     * Locale.setDefault changes the whole JVM, so the locale in effect before the test is kept
     * here and put back in tearDown.
     */
    private final Locale locale = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A fixed afternoon time in the default time zone. The period tests count from it.
     */
    private final Date date = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30).getTime();

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        // Removes the saved pattern, so the next test starts with the default date format.
        Pref.clearPref(context, "date_format");
    }

    @Test
    public void moneyShowsCentsOnlyWhenThereAreAny() {
        // Whole amounts drop their decimals, thousands are grouped with commas, and the currency
        // code is matched regardless of case.
        assertEquals("€1,234", Formatter.formatPriceCurrencyShort(1234, "EUR"));
        assertEquals("$12.50", Formatter.formatPriceCurrencyShort(12.5, "usd"));
        // A float amount scaled from cents (0.01f * 1999) keeps its two decimals.
        assertEquals("€19.99", Formatter.formatPriceCurrencyShort(0.01f * 1999, "eur"));
        assertEquals("1,234,567", Formatter.formatPriceNoCurrency(1234567));
        assertEquals("0.05", Formatter.formatPriceNoCurrency(0.05));
    }

    @Test
    public void dateFollowsTheChosenFormat() {
        // With no saved pattern, the default format applies. After savePref, the saved pattern is
        // used, and a null date gives an empty string.
        assertEquals("05 Mar 2024", Formatter.formatDate(date, context));
        Pref.savePref(context, "yyyy-MM-dd", "date_format");
        assertEquals("2024-03-05", Formatter.formatDate(date, context));
        assertEquals("", Formatter.formatDate(null, context));
        assertEquals("March 2024", Formatter.getMonthYear(date, context));
    }

    @Test
    public void periodsAreSignedWholeCalendarUnits() {
        Date later = new GregorianCalendar(2024, Calendar.MAY, 4, 9, 0).getTime();
        // The two dates are 60 calendar days apart, which is 8 whole weeks (56 days). Only 1 whole
        // month passes, because the later day of the month is one lower. Swapping the arguments
        // flips the sign.
        assertEquals(60, Utils.daysBetween(date, later));
        assertEquals(-60, Utils.daysBetween(later, date));
        assertEquals(8, Utils.weeksBetween(date, later));
        assertEquals(1, Utils.monthsBetween(date, later));
        assertEquals(-1, Utils.monthsBetween(later, date));
        // A time earlier on the same calendar day counts as 0 days, so days are counted by date,
        // not by 24-hour spans.
        assertEquals(0, Utils.daysBetween(date, new GregorianCalendar(2024, Calendar.MARCH, 5, 0, 1).getTime()));
    }
}
