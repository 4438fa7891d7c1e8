/*
 * Shows a one-button information dialog with a title, an optional subtitle and an icon, built on a
 * plain Android Dialog with a custom layout. The constructor builds and fills the whole dialog,
 * and show() only displays it and sizes its window. Closing it with the OK button, the back key or
 * a tap outside reports onCancel to the optional Callback with the stored tag object. After
 * destroy() clears the context and dialog, show() returns at once and dismiss() does nothing.
 */
package com.ixvofen.upsave.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.upsave.R;

public class InfoDialog {
    Context context;

    @Nullable
    Callback callback;
    Dialog dialog;
    /**
     * Null means the layout shows the default info drawable.
     */
    Integer imgRes;
    ImageView img;
    TextView titleView;
    TextView subtitleView;
    MaterialButton okBtn;
    /**
     * Caller-supplied value handed back unchanged in every Callback call, so one callback can tell
     * dialogs apart.
     */
    Object tagObj;



    /**
     * Each static helper builds a fresh instance and shows it, so the caller gets no reference
     * with which to dismiss it later.
     */
    public static void show(Context context, String title, String subtitle, Callback callback) {
        new InfoDialog(context, title, subtitle, null, callback, null).show();
    }
    public static void show(Context context, String title, String subtitle, int imgRes, Callback callback) {
        new InfoDialog(context, title, subtitle, imgRes, callback, null).show();
    }
    public static void show(Context context, String title, String subtitle) {
        new InfoDialog(context, title, subtitle).show();
    }
    public static void show(Context context, String title) {
        new InfoDialog(context, title,null).show();
    }
    public static void show(Context context,int titleRes) {
        new InfoDialog(context, context.getString(titleRes),null).show();
    }

    public InfoDialog(Context context, String title, String subtitle) {
        this(context, title, subtitle, null, null, null);
    }

    public InfoDialog(Context context, String title, String subtitle, Integer imgRes, @Nullable Callback callback, Object tagObj) {
        this.callback = callback;
        this.tagObj = tagObj;
        this.imgRes = imgRes;
        // With a null context only the callback, tag and image are stored; no dialog is built, and
        // show() then returns early because context stays null.
        if (context == null)
            return;
        this.context = context;

        dialog = new Dialog(context);
        // The title bar is removed so the layout's own title view is the only heading.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null)
                    callback.onCancel(InfoDialog.this.tagObj);
            }
        });
        dialog.setContentView(R.layout.dialog_info);
        img = dialog.findViewById(R.id.img);
        if (imgRes == null)
            img.setImageResource(R.drawable.ic_dialog_info);
        else
            img.setImageResource(imgRes);

        titleView = dialog.findViewById(R.id.title);
        titleView.setText(title);

        subtitleView = dialog.findViewById(R.id.subtitle);

        // A null subtitle collapses its view entirely (GONE), so it takes no space; an empty
        // string would still be VISIBLE.
        if (subtitle == null) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);

        }
        okBtn = dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The OK button reports through onCancel as well, so callers get the same signal
                // however the dialog closes.
                if (callback != null)
                    callback.onCancel(InfoDialog.this.tagObj);
                dismiss();
            }
        });
    }

    public void show() {
        try {
            if (context == null)
                return;
            // Calling show() on a dialog that is already visible is a no-op.
            if (dialog.isShowing()) return;
            dialog.show();
            // Window attributes are applied after dialog.show(), and only the width is changed:
            // 80% of the screen width, e.g. 1080 px wide gives 864 px, while the height wraps the
            // content.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            windowParams.copyFrom(dialog.getWindow().getAttributes());
            windowParams.width = (int) (width * 0.8f);
            windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(windowParams);
        } catch (Exception e) {

        }
    }

    public void dismiss() {
        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {

        }
    }

    public void destroy(){
        try {
            if (dialog != null)
                dialog.dismiss();
            // Clearing context makes any later show() return early; clearing dialog makes
            // dismiss() skip its call.
            context = null;
            dialog = null;
        } catch (Exception e) {

        }
    }

    /**
     * Single callback for every way the dialog closes.
     */
    public interface Callback {
        void onCancel(Object tagObj);
    }
}
