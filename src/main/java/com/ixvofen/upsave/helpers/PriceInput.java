/*
 * A non-focusable text view that shows a price as the currency symbol plus an amount with two
 * decimals, built from a string of typed characters. Callers drive it with addCharacter, backSpace
 * and clear, and each hands a candidate buffer to setValue. setValue checks the bound and the
 * number of decimals and, if both pass, stores the buffer and then rewrites the text. A watcher
 * attached in init greys the untyped trailing part of each new text, reading the buffer setValue
 * has just stored. getValue reads the buffer, not the displayed text.
 */
package com.ixvofen.upsave.helpers;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.ixvofen.upsave.R;

public class PriceInput extends AppCompatTextView {

    public PriceInput(Context context) {
        super(context);
        init(context);
    }

    public PriceInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    TextView self;
    /**
     * Upper bound on the amount; setValue rejects any buffer that parses above it.
     */
    final int MAX = 100000000;
    /**
     * Raw typed characters such as "12.5". The buffer may begin with zeros, since addCharacter
     * accepts "0" on an empty buffer.
     */
    String chargeInputBuffer = "";
    String currencySymbol = "€";

    public void init(Context context) {
        self = this;
        setFocusable(false);

        this.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                                            Spannable spannable = (Spannable) self.getText();
                                            if (chargeInputBuffer.contains(".")) {
                                                // Offsets include the currency symbol: buffer "12.5"
                                                // shows "€12.50", so the grey span runs from 5 to 6.
                                                // Leading zeros are not shown, so they are not counted.
                                                int bufferLength = Math.min(chargeInputBuffer.replaceFirst("^0+(?=\\d)", "").length() + currencySymbol.length(), spannable.length());

                                                if (!TextUtils.isEmpty(s) && s.length() + currencySymbol.length() > 1) {
                                                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.textOnSecondaryDisabled)), bufferLength, spannable.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                }
                                            } else {
                                                // With no dot typed, everything from the displayed
                                                // "." on is greyed: "€12.00" greys ".00" from index
                                                // 3.
                                                for (int i = 0; i < spannable.toString().length(); i++) {
                                                    if (spannable.toString().substring(i, i + 1).equals(".") && !TextUtils.isEmpty(s) && s.length() + currencySymbol.length() > 1) {
                                                        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.textOnSecondaryDisabled)), i, spannable.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    }
                                                }
                                            }

                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {

                                        }
                                    }
        );
        // Set after the watcher is attached, so the first text already shows ".00" greyed.
        setText(currencySymbol + "0.00");
    }

    //=========================Utility
    private boolean hasDot() {
        return this.chargeInputBuffer.contains(".");
    }

    //===============================actions
    public void addCharacter(String v) {
        // A dot is refused on an empty buffer, unlike a digit, so the buffer never starts with
        // one; a second dot is refused too.
        if (v.equals(".") && (hasDot() || chargeInputBuffer.length() == 0)) {
            return;
        }
        setValue(chargeInputBuffer + v);
    }

    public void backSpace() {
        if (chargeInputBuffer.length() <= 0) {
            return;
        }
        setValue(chargeInputBuffer.substring(0, chargeInputBuffer.length() - 1));
    }

    public void clear() {
        setValue("");
    }

    //setter
    private void setValue(String v) {
        double newNumberF = 0;

        if (v.length() > 0) {
            // The buffer holds only digits and at most one dot, never in first place, so parsing
            // succeeds; "5." parses as 5.
            newNumberF = Double.parseDouble(v);
        }
        if (newNumberF > MAX) {
            return;
        }
        if (v.contains(".")) {
            // after_dot keeps the dot, so more than two decimals gives a length over 3 and the
            // change is dropped, leaving buffer and text as they were.
            String after_dot = v.substring(v.indexOf("."));
            if (after_dot.length() > 3) {
                return;
            }
        }
        // Stored before setText, so the watcher sees the new buffer.
        chargeInputBuffer = v;
        setText(currencySymbol + String.format("%.2f", newNumberF));
    }

    //getter
    public double getValue() {
        try {
            // Reads the buffer, not the display; an empty buffer fails to parse and yields 0.
            return Double.parseDouble(chargeInputBuffer);
        } catch (Exception e) {
            return 0;
        }
    }
}
