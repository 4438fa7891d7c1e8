/*
 * Runs a portrait sign-up form that collects an email, a password with its confirmation, an
 * optional newsletter choice and a required terms checkbox. The create button runs verify, and
 * only if it passes does register send a new User to UserService.registerAccount. On success
 * MainActivity is opened and this screen closes. On failure the error is shown and the button is
 * enabled again. getTermsText builds the terms sentence with two links and is static, so other
 * screens can reuse it.
 */
package com.ixvofen.upsave.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.User;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.pref.PrefDao;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.WebActivity;
import com.ixvofen.upsave.ui.main.MainActivity;

public class CreateAccountActivity extends AppCompatActivity {

    Activity activity;
    UserService userService;
    Context context;
    PrefDao pref;

    TextView title, message, termsBtn, messageTermsAccept;
    TextInputLayout emailLayout, passwordLayout, confirmPasswordLayout;
    MaterialButton createAccountBtn;
    CheckBox newsletterCheckbox, termsCheckBox;
    Toolbar toolbar;

    public static void openActivity(Context context) {
        Intent intent = new Intent(context, CreateAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        context = this;
        activity = this;
        pref = new PrefDao(context);
        userService = new UserService(this);

        //Portrait view
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //set actionbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        title = findViewById(R.id.title);
        message = findViewById(R.id.message);
        emailLayout = findViewById(R.id.email);
        passwordLayout = findViewById(R.id.password);
        confirmPasswordLayout = findViewById(R.id.password_confirm);
        createAccountBtn = findViewById(R.id.create_account);

        newsletterCheckbox = findViewById(R.id.newsletter);
        termsCheckBox = findViewById(R.id.terms_accept);
        messageTermsAccept = findViewById(R.id.message_terms_accept);
        termsBtn = findViewById(R.id.termsBtn);
        // The terms text and its links are set up before any input is handled.
        setTermsTextBox(termsBtn);

        createAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify())
                    register();
            }
        });

    }

    /**
     * Shows getTermsText in the text view, with its links working.
     */
    public void setTermsTextBox(TextView termsBtn) {
        termsBtn.setText(getTermsText(context));
        // ClickableSpans react to taps only when the TextView has a LinkMovementMethod.
        termsBtn.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Joins four string pieces into one text. Pieces 2 and 4 become links that open the terms page
     * and the privacy page in WebActivity; pieces 1 and 3 stay plain. For example, with piece
     * lengths 10, 5, 5 and 14, the terms span covers [10,15) and the privacy span covers [20,34).
     * TermsDialog shows the same text.
     */
    public static SpannableString getTermsText(Context context) {
        String acceptTerms1 = context.getResources().getString(R.string.register_accept_terms1);
        String acceptTerms2 = context.getResources().getString(R.string.register_accept_terms2);
        String acceptTerms3 = context.getResources().getString(R.string.register_accept_terms3);
        String acceptTerms4 = context.getResources().getString(R.string.register_accept_terms4);

        // The span offsets below depend on the pieces being joined in exactly this order.
        SpannableString ss = new SpannableString(acceptTerms1 + acceptTerms2 + acceptTerms3 + acceptTerms4);
        ClickableSpan clickableSpanTerms = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                // Opens the terms page in WebActivity, titled with the terms string.
                WebActivity.openActivity(context, "https://app.example/terms", context.getString(R.string.terms));
            }
        };
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                WebActivity.openActivity(context, "https://app.example/privacy", context.getString(R.string.privacy_policy));
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps each link covering only its own piece, so text added at
        // either edge is not included.
        ss.setSpan(clickableSpanTerms, acceptTerms1.length(), acceptTerms1.length() + acceptTerms2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpanPrivacy, acceptTerms1.length() + acceptTerms2.length() + acceptTerms3.length(), acceptTerms1.length() + acceptTerms2.length() + acceptTerms3.length() + acceptTerms4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Checks run in order and stop at the first failure: email format, password length from 8 to
     * 25 inclusive, matching confirmation, then the terms checkbox. Example: a password of 7 or 26
     * characters fails; 8 or 25 passes. A mismatch is reported on the password field, not on the
     * confirmation field.
     */
    public boolean verify() {
        String email = emailLayout.getEditText().getText().toString();
        String pass1 = passwordLayout.getEditText().getText().toString();
        String pass2 = confirmPasswordLayout.getEditText().getText().toString();
        boolean checked = termsCheckBox.isChecked();

        passwordLayout.setError("");
        emailLayout.setError("");
        // Hides the terms warning until this check shows it is needed again.
        messageTermsAccept.setVisibility(View.GONE);

        if (!isValidEmail(email)) {
            emailLayout.setError(getString(R.string.message_email_not_valid));
            return false;
        }

        if (pass1.length() < 8 || pass1.length() > 25) {
            passwordLayout.setError(getString(R.string.message_password_length));
            return false;
        }
        if (!pass1.equals(pass2)) {
            passwordLayout.setError(getString(R.string.message_passwords_do_not_match));
            return false;
        }
        if (!checked) {
            messageTermsAccept.setVisibility(View.VISIBLE);
            return false;
        }

        return true;
    }

    /**
     * Reads the form again instead of taking the values from verify. It assumes verify has just
     * passed.
     */
    public void register() {
        User user = new User();
        user.email = emailLayout.getEditText().getText().toString();
        user.password = passwordLayout.getEditText().getText().toString();
        user.acceptedNewsletter = newsletterCheckbox.isChecked();
        message.setText(getString(R.string.creating_account));
        message.setVisibility(View.VISIBLE);

        // The button stays disabled while the request runs, so a second tap cannot send a
        // duplicate registration. Only onFailure enables it again.
        createAccountBtn.setEnabled(false);
        userService.registerAccount(user, new OnEventListener() {
            @Override
            public void onSuccess(Object object) {

                Intent intent = new Intent(context, MainActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought
                // forward and the activities above it are closed. finish() then removes this
                // screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String e) {
                Toast.makeText(context, e, Toast.LENGTH_LONG).show();
                // The message view, which was showing the progress text, now shows the error and
                // stays visible.
                message.setText(e);
                enableButtons();
            }
        });
    }

    private void enableButtons() {
        // Posting the change to the UI thread lets this be called from a callback on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAccountBtn.setEnabled(true);
            }
        });
    }

    /**
     * Returns false for null. Anything else must fully match Patterns.EMAIL_ADDRESS, so an empty
     * string or one with extra surrounding text fails.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
