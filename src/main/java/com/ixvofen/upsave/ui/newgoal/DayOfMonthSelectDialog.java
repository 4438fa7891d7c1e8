/*
 * Wraps an AlertDialog that lists the days 1 to 31 and reports the tapped one through Callback. A
 * null context leaves the wrapper without a dialog, and show then does nothing.
 */
package com.ixvofen.upsave.ui.newgoal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvofen.upsave.R;

public class DayOfMonthSelectDialog {
    Context context;
    Callback callback;
    AlertDialog dialog;

    public DayOfMonthSelectDialog(Context context, String title, Callback callback) {
        this.callback = callback;
        if (context == null) {
            return;
        }
        this.context = context;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        String[] days = new String[31];
        for (int i = 0; i < 31; i++) {
            // Each entry is formatted with R.string.day_of_month and i + 1, so the list runs from
            // day 1 to day 31.
            days[i] = context.getString(R.string.day_of_month, i + 1);
        }
        builder.setItems(days, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is zero-based: tapping the first entry (day 1) passes 0, and tapping day
                // 31 passes 30.
                callback.onSelected(which);

            }
        });

        dialog = builder.create();

    }

    public void show() {
        try {
            if (context == null) {
                return;
            }
            // Any exception thrown while showing is caught and ignored.
            dialog.show();
        } catch (Exception e) {

        }

    }

    public void dismiss() {
        try {
            if(dialog!=null)
                dialog.dismiss();
            // Clearing context makes any later show call return early.
            context = null;
        } catch (Exception e) {

        }
    }

    public interface Callback {
        public void onSelected(int selected);
    }
}
