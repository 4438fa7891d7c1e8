/*
 * An amount field whose digits are grouped by MoneyTextWatcher. setCurrency widens the start
 * padding by the symbol's width, and onDraw then paints the symbol into that gap.
 */
package com.ixvofen.upsave.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Money input: MoneyTextWatcher groups the digits while typing, and the currency symbol is drawn
 * in front of the text, outside the Editable, so getText() holds only the amount.
 */
public class CurrencyEditText extends AppCompatEditText {
    String currencySymbol = "";
    int startPadding;

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The padding is captured before any setCurrency call, so repeated calls replace the added
        // width rather than stacking it.
        startPadding = getPaddingLeft();
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        addTextChangedListener(new MoneyTextWatcher(this));
    }

    public void setCurrency(String currencySymbol) {
        // The trailing space separates the symbol from the digits.
        this.currencySymbol = currencySymbol + " ";
        // The text starts after the symbol, so the symbol's width is added to the layout padding.
        setPadding(startPadding + (int) getPaint().measureText(this.currencySymbol), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /**
     * The amount without grouping separators, e.g. "1,234.5" gives 1234.5; empty text gives 0.
     */
    public double getCleanDoubleValue() {
        return MoneyTextWatcher.getValue(getText().toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint still holds the text colour that super.onDraw drew the amount with.
        canvas.drawText(currencySymbol, getScrollX() + startPadding, getBaseline(), getPaint());
    }
}
