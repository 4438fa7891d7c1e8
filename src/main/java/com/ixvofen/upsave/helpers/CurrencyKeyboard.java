/*
 * Wraps a SimpleNumberKeyboard with the dot enabled and keeps a running double built from key
 * presses. After each input or backspace it reports the value and its text to a ChangedListener.
 * setChangedListener must be called before the first key press, since both callbacks call the
 * listener without a null check.
 */
package com.ixvofen.upsave.helpers;

import android.content.Context;
import android.view.View;

import java.text.DecimalFormat;

/**
 * Api for the Number keyboard view.
 */
public class CurrencyKeyboard {

    SimpleNumberKeyboard numberKeyboard;
    Context context;
    private DecimalFormat df;
    ChangedListener changedListener;
    double value = 0; // the entered value

    public CurrencyKeyboard(Context context, View container) {
        this.context = context;

        df = new DecimalFormat ( "#,###.##" ) ;
        df.setDecimalSeparatorAlwaysShown( true );


        numberKeyboard = new SimpleNumberKeyboard(this.context,container);

        numberKeyboard.enableDot();
        numberKeyboard.setChangedListener(new SimpleNumberKeyboard.ChangedListener() {
            @Override
            public void onInput(String input) {
                try {
                    // At 0 the input replaces the value; otherwise it is appended to the value's
                    // decimal text. So 5.0 followed by 3 forms "5.03". Text that fails to parse
                    // leaves value unchanged.
                    if (value == 0) value = Double.parseDouble(input);
                    else value = Double.parseDouble(value + input);
                } catch (Exception e) {

                }
                changedListener.onChanged(value, formatValue(value));//return current value
            }

            @Override
            public void onBackSpace() {
                // Backspace removes the last character of the decimal text, so 5.03 becomes 5.0; a
                // whole number loses its ".0" with it, so 5.0 becomes 0.
                if ((""+value).length() <= 0) return;
                String text = ("" + value).replaceAll("\\.0$", "");
                value = text.length() > 1 ? Double.parseDouble(text.substring(0, text.length() - 1)) : 0;
                changedListener.onChanged(value, formatValue(value));//return current value
            }
        });
    }


    public void setChangedListener(ChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    private String formatValue(double value) {
        // Returns the default double text, such as "5.0" or "5.03".
        return value+"";
    }

    public void setVisibility(int visibility) {
        numberKeyboard.setVisibility(visibility);
    }

    public interface ChangedListener {
        void onChanged(double value, String valueWithSymbol);
    }
}
