/*
 * Shows a two-choice confirmation dialog through the MaterialDialog builder, with a custom view
 * holding an icon, a title and an optional subtitle. The constructor inflates and fills the view,
 * wires the button handlers to the optional Callback and builds the dialog, so show() and
 * dismiss() only forward to it. Every Callback method receives the tag object given to the
 * constructor. Button labels fall back to the platform's OK and Cancel strings when none are
 * passed.
 */
package com.ixvofen.upsave.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvofen.upsave.R;

public class YesNoDialog {
    MaterialDialog dialog;
    Context context;

    @Nullable
    Callback callback;


    /**
     * Null selects the default info drawable.
     */
    Integer imgRes;
    ImageView img;
    TextView titleView;
    TextView subtitleView;
    /**
     * Returned unchanged to every Callback method so one listener can tell dialogs apart.
     */
    Object tagObj;


    /**
     * Each static helper builds a new instance and shows it at once; the tag object is always null
     * on these paths.
     */
    public static void show(Context context, String title, String subtitle, String yes, String no, int imgRes, Callback callback) {
        new YesNoDialog(context, title, subtitle, imgRes, callback, null, yes, no).show();
    }

    public static void show(Context context, String title, String subtitle, Callback callback) {
        new YesNoDialog(context, title, subtitle, null, callback, null, null, null).show();
    }

    public static void show(Context context, String title, String subtitle, int imgRes, Callback callback) {
        new YesNoDialog(context, title, subtitle, imgRes, callback, null, null, null).show();
    }

    public static void show(Context context, String title, String subtitle) {
        new YesNoDialog(context, title, subtitle).show();
    }

    public static void show(Context context, String title) {
        new YesNoDialog(context, title, null).show();
    }

    public static void show(Context context, int titleRes) {
        new YesNoDialog(context, context.getString(titleRes), null).show();
    }

    public YesNoDialog(Context context, String title, String subtitle) {
        this(context, title, subtitle, null, null, null, null, null);
    }

    public YesNoDialog(Context context, String title, String subtitle, Integer imgRes,
                       @Nullable Callback callback, Object tagObj, String yesBtnText, String noBtnText) {
        this.callback = callback;
        this.tagObj = tagObj;
        this.imgRes = imgRes;
        // With a null context only the callback, tag and image are stored, the dialog is never
        // built, and the dialog field stays null.
        if (context == null)
            return;
        this.context = context;
        // Inflated without a parent because the builder attaches the view itself; the true
        // argument to customView wraps it in a scroll view.
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_no_yes, null);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .customView(customView, true).cancelable(true)
                .canceledOnTouchOutside(true).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (callback != null)
                            callback.onYes(YesNoDialog.this.tagObj);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (callback != null)
                            callback.onNo(YesNoDialog.this.tagObj);
                    }
                }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (callback != null)
                            callback.onCancel(YesNoDialog.this.tagObj);
                    }
                }).dismissListener(new DialogInterface.OnDismissListener() {
                    // Fires whenever the dialog goes away, including through dismiss(), and
                    // reports it as onCancel.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (callback != null)
                            callback.onCancel(YesNoDialog.this.tagObj);
                    }
                });
        // Null button text falls back to the framework strings android.R.string.ok and
        // android.R.string.cancel.
        if (yesBtnText == null)
            builder.positiveText(android.R.string.ok);
        else
            builder.positiveText(yesBtnText);

        if (noBtnText == null)
            builder.negativeText(android.R.string.cancel);
        else
            builder.negativeText(noBtnText);




        img = customView.findViewById(R.id.img);
        if (imgRes == null)
            img.setImageResource(R.drawable.ic_dialog_info);
        else
            img.setImageResource(imgRes);

        titleView = customView.findViewById(R.id.title);
        titleView.setText(title);

        subtitleView = customView.findViewById(R.id.subtitle);

        // A null subtitle hides its view with GONE so it takes no space; any non-null string, even
        // empty, is shown.
        if (subtitle == null) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);

        }

        // Built here after every view is filled, so show() needs no further setup.
        this.dialog = builder.build();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }


    /**
     * onYes and onNo match the positive and negative buttons; onCancel covers the neutral button
     * and any dismissal.
     */
    public interface Callback {
        void onCancel(Object tagObj);

        void onYes(Object tagObj);

        void onNo(Object tagObj);
    }
}
