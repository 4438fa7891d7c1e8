/*
 * Wraps an AlertDialog that lists the entries of R.array.remind_me_days and reports the tapped
 * entry's position through Callback. A null context leaves it without a dialog, and show then
 * returns early.
 */
package com.ixvofen.upsave.ui.newgoal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvofen.upsave.R;

public class DaySelectDialog {
    Context context;
    Callback callback;
    AlertDialog dialog;

    public DaySelectDialog(Context context, String title, Callback callback) {
        this.callback = callback;
        if (context == null) {
            return;
        }
        this.context = context;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        String[] days = context.getResources().getStringArray(R.array.remind_me_days);
        builder.setItems(days, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into remind_me_days, so the caller must read it against that
                // array's order.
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
            dialog.show();
        } catch (Exception e) {

        }

    }

    public void dismiss() {
        try {
            if(dialog!=null)
                dialog.dismiss();
            // Both references are cleared, so after dismiss the wrapper cannot be shown again and
            // no longer holds the context.
            context = null;
            dialog= null;
        } catch (Exception e) {

        }
    }

    public interface Callback {
        public void onSelected(int selected);
    }
}
