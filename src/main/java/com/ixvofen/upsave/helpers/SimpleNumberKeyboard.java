/*
 * Drives a digit keypad with a backspace key and an optional dot key, found by id inside a given
 * view, and reports presses to a ChangedListener. Each of the twelve keys carries its index as its
 * tag. Clicks map 0 to 9 to digit text, 10 to backspace, and 11 to a dot, but the dot only works
 * after enableDot. Touch feedback uses fixed resource colors rather than saved ones. The listener
 * must be set before the first tap, because clicks call it without a null check.
 */
package com.ixvofen.upsave.helpers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixvofen.upsave.R;

public class SimpleNumberKeyboard {

    ViewGroup layout;
    /**
     * Only slots 0 to 11 are filled and wired, since the loop below stops at 12.
     */
    View[] keyboardBtn = new View[15];
    Context context;
    ChangedListener changedListener;
    boolean enableDot = false;

    public SimpleNumberKeyboard(Context context, View v) {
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
        // INVISIBLE keeps the dot key's space in the layout, so the other keys do not move when
        // enableDot shows it.
        keyboardBtn[11].setVisibility(View.INVISIBLE);

        for (int i = 0; i < 12; i++) {
            keyboardBtn[i].setTag(i);
            keyboardBtn[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    if (tag == 10) {
                        changedListener.onBackSpace();
                    } else if (tag == 11) {
                        // While the dot is disabled, a tap on key 11 does nothing.
                        if (enableDot)
                            changedListener.onInput(".");
                    }else{
                        changedListener.onInput(tag + "");
                    }
                }
            });
            keyboardBtn[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int tag = (int) v.getTag();

                    // These are the colors a digit key returns to on release. The backspace key
                    // (tag 10) uses colorPrimary for its content instead.
                    int textColorNormal =ContextCompat.getColor(context, R.color.textOnSecondary);
                    int backColorNormal=ContextCompat.getColor(context, R.color.colorPrimary);
                    if(tag==10){
                        textColorNormal = ContextCompat.getColor(context, R.color.colorPrimary);
                        backColorNormal=ContextCompat.getColor(context, R.color.colorPrimary);
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A pressed key gets colorSecondary content on a colorPrimary
                            // background.
                            if (v instanceof TextView) {
                                ((TextView) v).setTextColor(ContextCompat.getColor(context, R.color.colorSecondary));
                            } else if (v instanceof ImageView) {
                                ((ImageView) v).setColorFilter(ContextCompat.getColor(context, R.color.colorSecondary));
                            }
                            // backColorNormal is colorPrimary for every key, so the tag 10 branch
                            // above only changes the release content color.
                            v.setBackgroundColor(backColorNormal);
                            break;
                        case MotionEvent.ACTION_UP:
                            if (v instanceof TextView) {
                                ((TextView) v).setTextColor(textColorNormal);
                            } else if (v instanceof ImageView) {
                                ((ImageView) v).setColorFilter(textColorNormal);
                            }
                            // A released key goes back to a colorSecondary background with its
                            // normal content color.
                            v.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSecondary));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if (v instanceof TextView) {
                                ((TextView) v).setTextColor(textColorNormal);
                            } else if (v instanceof ImageView) {
                                ((ImageView) v).setColorFilter(textColorNormal);
                            }
                            v.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSecondary));
                            break;
                    }
                    // Not consuming the event lets the click listener still fire.
                    return false;
                }
            });
        }

    }

    public void setChangedListener(ChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    /**
     * Shows the dot key and lets its clicks send ".". No method here turns it back off.
     */
    public void enableDot(){
        enableDot = true;
        keyboardBtn[11].setVisibility(View.VISIBLE);
    }

    /**
     * Takes a View visibility constant and applies it to the whole keypad layout.
     */
    public void setVisibility(int v){
        layout.setVisibility(v);
    }

    public interface ChangedListener {
        void onInput(String text);

        void onBackSpace();
    }
}
