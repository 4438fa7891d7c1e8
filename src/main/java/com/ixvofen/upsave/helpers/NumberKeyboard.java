/*
 * Drives a custom on-screen number pad that edits an amount shown in an EditText that cannot take
 * focus. Each key click edits a private string of typed characters (the buffer), checks the
 * result, and writes it back to the field with exactly two decimals. A text watcher on the field
 * then greys the part of the display the user has not typed and reports the new value to the
 * listener. A touch listener on each key only recolours it while pressed. The buffer must be
 * updated before the field text, because the watcher reads it during the change.
 */
package com.ixvofen.upsave.helpers;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixvofen.upsave.R;

import java.util.Locale;

public class NumberKeyboard {
    Context context;
    EditText chargeInput;
    /**
     * Characters typed so far, e.g. "12.5"; empty means nothing typed and is shown as 0.00. Key
     * checks keep it to at most two digits after the dot.
     */
    String chargeInputBuffer = "";
    LinearLayout layout;
    /**
     * Only slots 0 to 11 are filled: tags 0-9 are digit keys, 10 is back and 11 is the dot.
     */
    View[] keyboardBtn = new View[15];

    public NumberKeyboard(Context context, View rootView, EditText chargeInput) {
        this.context = context;
        this.chargeInput = chargeInput;
        layout = rootView.findViewById(R.id.keyboardLayout);

        // Set before the watcher is attached, so this first text gets no grey span and sends no
        // change.
        this.chargeInput.setText("0.00");
        // The field takes no focus, so its text is changed through the pad keys.
        this.chargeInput.setFocusable(false);

        this.chargeInput.addTextChangedListener(new TextWatcher() {
                                                    @Override
                                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                    }

                                                    @Override
                                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                        Spannable spannable = chargeInput.getText();
                                                        // With a dot in the buffer, the typed part is the
                                                        // first buffer-length characters of the display and
                                                        // the rest turns grey. Buffer "12.5" shows "12.50",
                                                        // so index 4 to 5 is greyed. Buffer "0." shows
                                                        // "0.00", so the last two zeros are greyed. The min
                                                        // keeps the start inside the text.
                                                        if (chargeInputBuffer.contains(".")) {
                                                            int bufferLength = Math.min(chargeInputBuffer.length(), spannable.length());

                                                            if (!TextUtils.isEmpty(s) && s.length() > 1) {
                                                                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.textOnSecondaryDisabled)), bufferLength, spannable.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                            }
                                                        } else {
                                                            // Without a dot, everything from the displayed "."
                                                            // onward was not typed: buffer "12" shows "12.00",
                                                            // and ".00" from index 2 is greyed.
                                                            for (int i = 0; i < spannable.toString().length(); i++) {
                                                                if (spannable.toString().substring(i, i + 1).equals(".") && !TextUtils.isEmpty(s) && s.length() > 1) {
                                                                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.textOnSecondaryDisabled)), i, spannable.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                                }
                                                            }
                                                        }
                                                        //listener
                                                        if (changedListener != null) {
                                                            // Runs on every text change, including each key
                                                            // press, and reports the value parsed from the
                                                            // display.
                                                            changedListener.onChange(getValue());
                                                        }


                                                    }

                                                    @Override
                                                    public void afterTextChanged(Editable s) {

                                                    }
                                                }
        );


        keyboardBtn[0] = rootView.findViewById(R.id.keyboard0);
        keyboardBtn[1] = rootView.findViewById(R.id.keyboard1);
        keyboardBtn[2] = rootView.findViewById(R.id.keyboard2);
        keyboardBtn[3] = rootView.findViewById(R.id.keyboard3);
        keyboardBtn[4] = rootView.findViewById(R.id.keyboard4);
        keyboardBtn[5] = rootView.findViewById(R.id.keyboard5);
        keyboardBtn[6] = rootView.findViewById(R.id.keyboard6);
        keyboardBtn[7] = rootView.findViewById(R.id.keyboard7);
        keyboardBtn[8] = rootView.findViewById(R.id.keyboard8);
        keyboardBtn[9] = rootView.findViewById(R.id.keyboard9);
        keyboardBtn[10] = rootView.findViewById(R.id.keyboard_back);
        keyboardBtn[11] = rootView.findViewById(R.id.keyboard_dot);

        // Each key's tag is its index, which the click and touch listeners read to tell keys
        // apart.
        for (int i = 0; i < 12; i++) {
            keyboardBtn[i].setTag(i);

            keyboardBtn[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int n = (int) view.getTag();
                    String newBuffer = chargeInputBuffer;
                    double newNumberF = 0;
                    if (n == 10) {//back

                        // Back on an empty buffer leaves it empty, and the field is still
                        // rewritten as 0.00.
                        if (chargeInputBuffer.length() > 0) {
                            newBuffer = chargeInputBuffer.substring(0, chargeInputBuffer.length() - 1);
                        }

                    } else if (n == 11) {//.
                        // A second dot is ignored. A dot on an empty buffer becomes "0.", so the
                        // buffer still parses.
                        if (!hasDot()) {

                            if (chargeInputBuffer.length() == 0) {
                                newBuffer = chargeInputBuffer + "0" + ".";
                            } else {
                                newBuffer = chargeInputBuffer + ".";
                            }
                        }

                    } else if (n == 0 && chargeInputBuffer.length() == 0) {//ignore a leading 0
                        // A zero on an empty buffer does nothing, not even a redraw.
                        return;
                    } else {
                        newBuffer = chargeInputBuffer + n;
                    }

                    // An empty buffer counts as 0. Any other buffer is digits with at most one dot
                    // and no sign, so this parse succeeds.
                    if (newBuffer.length() > 0) {
                        newNumberF = Double.parseDouble(newBuffer);
                    }
                    Log.v("newnumberF", newNumberF + "");
                    // A key that would push the value past 1,000,000,000 is rejected and the
                    // buffer stays as it was; exactly 1,000,000,000 is still allowed.
                    if (newNumberF > 1000000000) {
                        return;
                    }
                    if (newBuffer.contains(".")) {
                        // after_dot includes the dot, so a length over 3 means a third decimal:
                        // "1.234" gives ".234", length 4, and is rejected.
                        String after_dot = newBuffer.substring(newBuffer.indexOf("."));
                        if (after_dot.length() > 3) {
                            return;
                        }
                    }
                    // Stored before setText, because the watcher's grey span reads this buffer
                    // during the change.
                    chargeInputBuffer = newBuffer;
                    // Locale.US keeps "." as the separator whatever the device locale, which
                    // getValue's parse and the watcher's search for "." both need; e.g. buffer "7"
                    // shows "7.00".
                    chargeInput.setText(String.format(Locale.US, "%.2f", newNumberF));
                    Log.v("chargeInputBuffer", chargeInputBuffer);
                }
            });
            // Only recolours the pressed key. Returning false leaves the event unconsumed, so the
            // click listener above still fires.
            keyboardBtn[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int n = (int) view.getTag();
                    //change color
                    int textColor = ContextCompat.getColor(context, R.color.textOnSecondary);
                    int bgColor = ContextCompat.getColor(context, R.color.colorPrimary);
                    // The back key uses colorPrimary for both colours, so its icon returns to
                    // colorPrimary on release.
                    if (n == 10) {
                        bgColor = textColor = ContextCompat.getColor(context, R.color.colorPrimary);
                    }
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // While pressed, a key gets colorSecondary content on a bgColor
                            // background; release or cancel swaps these back.
                            if (view instanceof TextView) {
                                ((TextView) view).setTextColor(ContextCompat.getColor(context, R.color.colorSecondary));
                            } else if (view instanceof ImageView) {
                                ((ImageView) view).setColorFilter(ContextCompat.getColor(context, R.color.colorSecondary));
                            }
                            view.setBackgroundColor(bgColor);
                            break;
                        case MotionEvent.ACTION_UP:// reset color

                            if (view instanceof TextView) {
                                ((TextView) view).setTextColor(textColor);
                            } else if (view instanceof ImageView) {
                                ((ImageView) view).setColorFilter(textColor);
                            }
                            view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSecondary));
                            break;
                        case MotionEvent.ACTION_CANCEL://reset when scrolling up/down
                            if (view instanceof TextView) {
                                ((TextView) view).setTextColor(textColor);
                            } else if (view instanceof ImageView) {
                                ((ImageView) view).setColorFilter(textColor);
                            }
                            view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSecondary));
                            break;
                    }
                    return false;
                }
            });

        }
    }

    //listener
    MoneyTextWatcher.ChangedListener changedListener;

    public interface ChangedListener {
        public void onChange(double newValue);
    }

    /**
     * Takes the listener type from MoneyTextWatcher, so one implementation can be passed to both
     * inputs.
     */
    public void setChangedListener(MoneyTextWatcher.ChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    //========================== get value
    public double getValue() {
        // Parses the displayed text, so the result is the two-decimal value shown, or 0 when the
        // field is empty.
        if (chargeInput.getText().length() == 0) return 0;
        return Double.parseDouble(chargeInput.getText().toString());
    }

    //=========================Utility
    private boolean hasDot() {
        return this.chargeInputBuffer.contains(".");
    }

    //=========================UI

    public void setVisibility(int visibility) {
        // Shows or hides only the key layout; the amount field keeps its own visibility.
        layout.setVisibility(visibility);
    }
}
