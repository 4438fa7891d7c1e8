/*
 * Formats money and dates as text for the device locale. Both price methods share formatShort,
 * which shows two decimals only when the amount has a cents part. Date text follows the pattern
 * chosen in settings.
 */
package com.ixvofen.upsave;

import android.content.Context;

import com.ixvofen.upsave.pref.PrefDao;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Money and date texts in the device locale. Amounts are in currency units (the entities have
 * already scaled the server's cents).
 */
public class Formatter {

    /**
     * With the currency symbol, and decimals only when there are cents: 1234 in EUR gives
     * "€1,234" and 12.5 gives "€12.50" in an English locale. The code may be lower case ("eur").
     */
    public static String formatPriceCurrencyShort(double amount, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        // Uppercased with the root locale, so "eur" resolves the same way on any device language.
        format.setCurrency(Currency.getInstance(currencyCode.toUpperCase(Locale.ROOT)));
        return formatShort(format, amount);
    }

    /**
     * The same number without the currency, as put into a CurrencyEditText: "1,234", "12.50".
     */
    public static String formatPriceNoCurrency(double amount) {
        return formatShort(NumberFormat.getNumberInstance(), amount);
    }

    private static String formatShort(NumberFormat format, double amount) {
        // The amount is rounded to cents first. 12.5 gives 1250, remainder 50, so 2 decimals.
        // 1234.0 gives 0 decimals. 12.999 rounds to 1300, so 0 decimals and the text "13".
        int decimals = Math.round(amount * 100) % 100 == 0 ? 0 : 2;
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        return format.format(amount);
    }

    /**
     * In the pattern chosen in the settings (PrefDao.getDateFormat); a null date gives "".
     */
    public static String formatDate(Date date, Context context) {
        if (date == null) {
            return "";
        }
        // A new formatter is built per call because the pattern can change in settings.
        return new SimpleDateFormat(PrefDao.getDateFormat(context), Locale.getDefault()).format(date);
    }

    /**
     * Month title such as "March 2024".
     */
    public static String getMonthYear(Date date, Context context) {
        // "LLLL" is the stand-alone month name, the form used when the month stands without a day.
        return new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(date);
    }
}
