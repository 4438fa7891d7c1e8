package com.ixvofen.upsave.ui.account;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ui.WebActivity;

/**
 * Asks a user who signs in without the sign-up form to accept the terms and the privacy policy,
 * both linked to WebActivity as on the sign-up screen.
 */
public class TermsDialog {

    public static void show(Context context, Callback callback) {
        String terms1 = context.getString(R.string.register_accept_terms1);
        String terms2 = context.getString(R.string.register_accept_terms2);
        String terms3 = context.getString(R.string.register_accept_terms3);
        String terms4 = context.getString(R.string.register_accept_terms4);
        SpannableString text = new SpannableString(terms1 + terms2 + terms3 + terms4);
        int termsStart = terms1.length();
        int privacyStart = termsStart + terms2.length() + terms3.length();
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebActivity.openActivity(context, "https://app.example/terms", context.getString(R.string.terms));
            }
        }, termsStart, termsStart + terms2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebActivity.openActivity(context, "https://app.example/privacy", context.getString(R.string.privacy_policy));
            }
        }, privacyStart, privacyStart + terms4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // MaterialDialog makes the links of its content clickable.
        new MaterialDialog.Builder(context)
                .title(R.string.terms_dialog_title)
                .content(text)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive((dialog, which) -> callback.onYes(null))
                .onNegative((dialog, which) -> callback.onNo(null))
                .cancelListener(dialog -> callback.onCancel(null))
                .show();
    }

    public interface Callback {
        void onYes(Object tag);

        void onNo(Object tag);

        void onCancel(Object tag);
    }
}
