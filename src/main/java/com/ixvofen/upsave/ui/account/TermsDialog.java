/*
 * Shows a yes/no dialog whose body is the same terms text as the sign-up screen, and reports the
 * user's answer through Callback.
 */
package com.ixvofen.upsave.ui.account;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvofen.upsave.R;

/**
 * Asks a user who signs in without the sign-up form to accept the terms and the privacy policy,
 * both linked to WebActivity: the sign-up screen's text.
 */
public class TermsDialog {

    /**
     * The Yes and No buttons go to onYes and onNo, and a cancel of the dialog goes to onCancel.
     */
    public static void show(Context context, Callback callback) {
        // MaterialDialog makes the links of its content clickable.
        new MaterialDialog.Builder(context)
                .title(R.string.terms_dialog_title)
                .content(CreateAccountActivity.getTermsText(context))
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive((dialog, which) -> callback.onYes(null))
                .onNegative((dialog, which) -> callback.onNo(null))
                .cancelListener(dialog -> callback.onCancel(null))
                .show();
    }

    /**
     * show always passes null as the tag to each method.
     */
    public interface Callback {
        void onYes(Object tag);

        void onNo(Object tag);

        void onCancel(Object tag);
    }
}
