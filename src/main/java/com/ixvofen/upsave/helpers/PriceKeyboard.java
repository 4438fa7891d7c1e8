/*
 * Wires fourteen keys of an on-screen price keypad, found by id inside a given view, to a
 * ChangedListener and gives each key visual press feedback. Each key's array index is stored as
 * its tag, and one click handler turns that tag into a listener call: 0 to 9 send the digit, 10
 * sends a backspace, 11 a dot, 12 a clear and 13 the action. A touch handler on every key saves
 * its colors on press, paints the pressed colors, and restores the saved ones on release or
 * cancel. The listener must be set with setCallback before the first tap, since clicks call it
 * without a null check.
 */
package com.ixvofen.upsave.helpers;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixvofen.upsave.R;

public class PriceKeyboard {

    /**
     * The slot index becomes the key's tag and so decides what its click sends. Slot 13 must hold
     * a TextView for setActionText to work.
     */
    View[] keyboardBtn = new View[14];
    /**
     * There is one saved text and background color pair for the whole keyboard. It is filled on
     * ACTION_DOWN and read on UP or CANCEL, so it always holds the colors of the key pressed most
     * recently.
     */
    int tempTextColor = 0;
    int tempBackColor = 0;
    Context context;
    ViewGroup layout;
    ChangedListener callback;

    public PriceKeyboard(Context context, View v) {
        this.context = context;
        layout = v.findViewById(R.id.keyboardLayout);

        keyboardBtn[0] = v.findViewById(R.id.keyboard0);
        keyboardBtn[1] = v.findViewById(R.id.keyboard1);
        keyboardBtn[2] = v.findViewById(R.id.keyboard2);
        keyboardBtn[3] = v.findViewById(R.id.keyboard3);
        keyboardBtn[4] = v.findViewById(R.id.keyboard4);
        keyboardBtn[5] = v.findViewById(R.id.keyboard5);
        keyboardBtn[6] = v.findViewById(R.id.keyboard6);
        keyboardBtn[7] = v.findViewById(R.id.keyboard7);
        keyboardBtn[8] = v.findViewById(R.id.keyboard8);
        keyboardBtn[9] = v.findViewById(R.id.keyboard9);
        keyboardBtn[10] = v.findViewById(R.id.keyboard_back);
        keyboardBtn[11] = v.findViewById(R.id.keyboard_dot);
        keyboardBtn[12] = v.findViewById(R.id.x);
        keyboardBtn[13] = v.findViewById(R.id.action);

        // The tag lets the shared listeners below work out which key was hit from the view alone.
        for (int i = 0; i < 14; i++) {
            keyboardBtn[i].setTag(i);
            keyboardBtn[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    if (tag == 10) {
                        callback.onBackSpace();
                    } else if (tag == 11) {
                        callback.onInput(".");
                    } else if (tag == 12) {
                        callback.onClear();
                    } else if (tag == 13) {
                        callback.onAction();
                    } else {
                        // Digit keys send their tag as text, so the key with tag 7 sends "7".
                        callback.onInput(tag + "");
                    }
                }
            });
            keyboardBtn[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int tag = (int) v.getTag();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (v instanceof TextView){
                                tempTextColor = ((TextView) v).getCurrentTextColor();
                            }else if(v instanceof ImageView){
                                // For an ImageView, the saved color is the default color of its
                                // image tint list.
                                tempTextColor = ((ImageView) v).getImageTintList().getDefaultColor();
                            }
                            // A background that is not a plain color is saved as 0.
                            tempBackColor = getBackgroundColor(v);
                            if (v instanceof TextView){
                                ((TextView) v).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                            }else if(v instanceof ImageView){
                                ((ImageView) v).setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
                            }

                            v.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSecondaryLight));
                            break;
                        case MotionEvent.ACTION_UP:
                            if (v instanceof TextView){
                                ((TextView) v).setTextColor(tempTextColor);
                            }else if(v instanceof ImageView){
                                ((ImageView) v).setColorFilter(tempTextColor);
                            }
                            v.setBackgroundColor(tempBackColor);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if (v instanceof TextView){
                                ((TextView) v).setTextColor(tempTextColor);
                            }else if(v instanceof ImageView){
                                ((ImageView) v).setColorFilter(tempTextColor);
                            }
                            v.setBackgroundColor(tempBackColor);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the view still runs its
                    // normal click handling and the click listener above fires.
                    return false;
                }
            });
        }
    }

    public void setCallback(ChangedListener callback) {
        this.callback = callback;
    }

    /**
     * Takes a View visibility constant such as View.GONE and applies it to the whole keyboard
     * layout.
     */
    public void setVisibility(int v) {
        layout.setVisibility(v);
    }

    /**
     * The cast is unchecked, so this only works while the action key is a TextView.
     */
    public void setActionText(String text) {
        ((TextView) keyboardBtn[13]).setText(text);
    }

    // Only plain color backgrounds can be read back; anything else yields 0
    private static int getBackgroundColor(View view) {
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable)
            return ((ColorDrawable) background).getColor();
        return 0;
    }

    /**
     * Receives key presses. onInput gets either a single digit or ".".
     */
    public interface ChangedListener {
        void onInput(String text);

        void onBackSpace();

        void onAction();

        void onClear();
    }
}
