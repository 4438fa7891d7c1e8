package com.ixvofen.upsave.helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * Formats an EditText as a money amount while typing: collapses leading zeros, inserts grouping
 * separators, keeps at most two decimals and reports the parsed value to an optional listener.
 */
public class MoneyTextWatcher implements TextWatcher {
    private DecimalFormat df;
    /**
     * Static so the static helpers can strip separators; every new instance overwrites them with
     * the default locale's symbols.
     */
    private static String thousandSeparator;
    private static String decimalMarker;
    private EditText editText;
    private int cursorPosition;
    //listener
    MoneyTextWatcher.ChangedListener changedListener;

    public interface ChangedListener {
        public void onChange(double newValue);
    }

    public void setChangedListener(ChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    public MoneyTextWatcher(EditText editText) {
        this.editText = editText;
        // Only this format's symbols are read; the grouping itself is done by hand in
        // getDecimalFormattedString.
        df = new DecimalFormat("#,###.##");
        df.setDecimalSeparatorAlwaysShown(true);
        thousandSeparator = Character.toString(df.getDecimalFormatSymbols().getGroupingSeparator());
        decimalMarker = Character.toString(df.getDecimalFormatSymbols().getDecimalSeparator());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
        // Stored as distance from the end so the cursor keeps its place after separators shift the
        // text, e.g. "1234" with the cursor after "2" gives 2.
        cursorPosition = editText.getText().toString().length() - editText.getSelectionStart();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        afterInput();

    }

    public void afterInput() {
        try {
            editText.removeTextChangedListener(this); // Prevent an infinite loop
            String str = editText.getText().toString();
            //remove first numbers if it starts with 0 unless it starts with 0.
            if (str != null && !str.equals("")) {
                // A leading decimal marker becomes "0" followed by the marker.
                if (str.startsWith(decimalMarker)) {
                    String newString = "0" + decimalMarker;
                    editText.setText(newString);
                }
                // Leading zeros are dropped, e.g. "0005" becomes "5"; one zero stays before the
                // marker ("00.5" becomes "0.5") or when all are zeros; "0" followed by the marker is
                // left alone.
                if (str.startsWith("0") && !str.startsWith("0" + decimalMarker)) {
                    int i = 0;
                    //find index of first from left to right which is not 0
                    for (; i < str.length(); i++) {
                        if (str.charAt(i) != '0') {
                            break;
                        }
                    }
                    String string = str.substring(i == str.length() || str.startsWith(decimalMarker, i) ? i - 1 : i);
                    editText.setText(string);// i = first index of a number that is not zero
                }

                //make amount decimal
                String unformatted = editText.getText().toString().replace(thousandSeparator, "");
                if (!str.equals(""))
                    editText.setText(getDecimalFormattedString(unformatted));

                //remove any text after 2 decimals
                str = editText.getText().toString();
                // One trailing character is dropped when more than two follow the decimal marker,
                // e.g. "1,234.567" becomes "1,234.56".
                if (str.contains(decimalMarker)) {
                    String after_dot = str.substring(str.indexOf(decimalMarker) + 1);
                    if (after_dot.length() > 2) {
                        editText.setText(str.substring(0, str.length() - 1));
                    }
                }
                //focus very right

                editText.setSelection(editText.getText().toString().length());


            }
            // Overrides the move to the end above and restores the distance saved in
            // beforeTextChanged; an out-of-range position throws and lands in the catch.
            editText.setSelection(editText.getText().toString().length() - cursorPosition);
            editText.addTextChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            // Re-attaches the watcher after a failure so later edits are still formatted.
            editText.addTextChangedListener(this);
        }
        //listener
        if (changedListener != null) {
            // Fires after every pass, including failed ones.
            changedListener.onChange(getValueFloat());
        }
    }

    /**
     * Groups the integer part in threes from the right, e.g. "1234567.5" becomes "1,234,567.5" in
     * the locale's symbols; the i > 0 check keeps a separator off the front.
     */
    private static String getDecimalFormattedString(String value) {

        String[] splitValue = value.split(Pattern.quote(decimalMarker));
        if (splitValue.length == 2)//there is a decimal point, format only the integer part
        {
            value = splitValue[0];

        }
        String text = "";
        int counter = 0;
        //loop from right to left adding thousand separators
        for (int i = value.length() - 1; i >= 0; i--) {
            text = value.charAt(i) + text;
            counter++;
            //reached 3rd digit, add a separator
            if (counter == 3 && i > 0) {
                text = thousandSeparator + text;
                counter = 0;
            }
        }
        //re-add the decimal point
        if (splitValue.length == 2)
        {
            text += decimalMarker + splitValue[1];
        }
        return text;
    }

    public static String getOriginalString(String input) {
        return input.replace(thousandSeparator, "");
    }

    /**
     * Empty input gives 0; anything else is parsed as a float after the locale's decimal marker
     * becomes '.', so non-numeric text throws NumberFormatException and precision is that of a
     * float.
     */
    public static double getValue(String input) {
        String str = getOriginalString(input);
        if (str.length()==0) return 0;
        return Float.parseFloat(str.replace(decimalMarker, "."));
    }

    public String getValue() {
        return getOriginalString(editText.getText().toString());
    }

    public double getValueFloat() {
        return getValue(getValue());
    }


}
