/*
 * Serves both as the app's entry router and as the e-mail login form. onCreate first looks at the
 * intent action: with one, it calls route(), which picks onboarding, the lock screen or
 * MainActivity and finishes without ever inflating a layout; without one, it builds the form. The
 * buttons check the input with verify() and then ask UserService to log in or send a reset e-mail,
 * showing progress and errors in the message view. A successful login either returns to a caller
 * that asked for a result or restarts the task at MainActivity.
 */
package com.ixvofen.upsave.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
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
import com.ixvofen.upsave.ui.dialogs.InfoDialog;
import com.ixvofen.upsave.ui.lockscreen.LockActivity;
import com.ixvofen.upsave.ui.main.MainActivity;
import com.ixvofen.upsave.ui.onboarding.OnboardingActivity;

/**
 * E-mail login screen. Started by the launcher or by an invite link (an intent with an action) it
 * shows nothing and only routes the user on, see route().
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Set at the start of onCreate, before route() or any listener uses it.
     */
    Context context;
    UserService userService;

    Toolbar toolbar;
    TextView message;
    TextInputLayout emailLayout, passwordLayout;
    MaterialButton loginBtn, forgotPassBtn, createAccountBtn;

    public static void openActivity(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * For screens that need a login before going on; login() spots this case through
     * getCallingActivity.
     */
    public static void openActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Created before the action check, because route() needs it to log out and to renew the
        // token.
        userService = new UserService(this);

        // The app's own openers send no action; the launcher (MAIN) and links (VIEW) do.
        if (getIntent().getAction() != null) {
            route();
            // Returning here skips setContentView, so none of the view fields are set on this
            // path; route() must not touch them.
            return;
        }
        setContentView(R.layout.activity_login);

        //Portrait view
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //set actionbar
        toolbar = findViewById(R.id.toolbar);
        // An empty title, so the toolbar shows only the up arrow.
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

        message = findViewById(R.id.message);
        emailLayout = findViewById(R.id.email);
        passwordLayout = findViewById(R.id.password);
        loginBtn = findViewById(R.id.login_btn);
        forgotPassBtn = findViewById(R.id.forgot_pass_btn);
        createAccountBtn = findViewById(R.id.create_account_btn);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check leaves its error on the field and sends nothing.
                if (verify(true))
                    login();
            }
        });
        forgotPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recovery needs only a valid e-mail, so the password check is skipped.
                if (verify(false))
                    recoverPassword();
            }
        });
        createAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateAccountActivity.openActivity(context);
            }
        });
    }

    /**
     * An expired token logs the user out first and one that expires within seven days is renewed
     * in the background. Then: logged out → onboarding, a PIN → the lock screen, else MainActivity;
     * either gets the opened link (if any), which reaches MainActivity's invite check.
     */
    void route() {
        // The expiry check runs first so that the isLoggedIn test below already sees the logout.
        // For example, with a stored token past its expiry the user is logged out and then sent to
        // onboarding.
        if (UserService.isLoggedIn(context) && UserService.isApiTokenExpired(context))
            userService.logout();

        if (!UserService.isLoggedIn(context)) {
            OnboardingActivity.openActivity(context);
        } else {
            // updateToken is not waited for; the next screen opens at once with the current token,
            // which the check above found not yet expired.
            if (UserService.isApiTokenExpiresSoon(context))
                userService.updateToken();
            // For a launcher start getData is null, so the next screen gets an intent with no
            // data.
            if (PrefDao.hasPin(context))
                startActivity(new Intent(context, LockActivity.class).setData(getIntent().getData()));
            else
                startActivity(new Intent(context, MainActivity.class).setData(getIntent().getData()));
        }
        // Reached on every branch, so this routing instance never stays on the back stack.
        finish();
    }

    /**
     * The e-mail must be valid; for a login the password must also be at least 6 characters, the
     * same floor ChangePasswordActivity puts on a current password.
     */
    public boolean verify(boolean checkPassword) {
        // Errors from an earlier attempt are cleared first, so only the current failure is shown.
        emailLayout.setError("");
        passwordLayout.setError("");

        // The e-mail is checked before the password and each failure returns at once, so at most
        // one field shows an error.
        if (!CreateAccountActivity.isValidEmail(emailLayout.getEditText().getText().toString())) {
            emailLayout.setError(getString(R.string.message_email_not_valid));
            return false;
        }
        // The length counts every character as typed, spaces included: "abc12" (5) fails and
        // "abc123" (6) passes.
        if (checkPassword && passwordLayout.getEditText().getText().length() < 6) {
            passwordLayout.setError(getString(R.string.message_password_length));
            return false;
        }
        return true;
    }

    /**
     * Opened for a result, the screen only returns RESULT_OK and the caller goes on; otherwise it
     * opens MainActivity in a new task, so the screens before the login are dropped.
     */
    public void login() {
        User user = new User();
        user.email = emailLayout.getEditText().getText().toString();
        // Both values are sent exactly as typed, with no trimming.
        user.password = passwordLayout.getEditText().getText().toString();
        message.setText(R.string.message_logging_in);
        message.setVisibility(View.VISIBLE);
        // The button stays disabled until a callback arrives, so a second tap cannot send a second
        // login while one is pending.
        loginBtn.setEnabled(false);

        userService.login(user, new OnEventListener() {
            @Override
            public void onSuccess(Object object) {
                // getCallingActivity is non-null only for a start with startActivityForResult, as
                // openActivityForResult does.
                if (getCallingActivity() != null) {
                    setResult(RESULT_OK);
                } else {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onFailure(String e) {
                Toast.makeText(context, e, Toast.LENGTH_LONG).show();
                // The toast fades but the message view keeps the error, and the button is enabled
                // again for another try.
                message.setText(e);
                loginBtn.setEnabled(true);
            }
        });
    }

    /**
     * Only called after verify(false), so the e-mail has already passed the format check.
     */
    public void recoverPassword() {
        message.setText(R.string.please_wait);
        message.setVisibility(View.VISIBLE);
        userService.recoverPassword(emailLayout.getEditText().getText().toString(), new OnEventListener() {
            @Override
            public void onSuccess(Object object) {
                // The wait text is hidden before the dialog opens, so it does not stay on screen
                // afterwards.
                message.setVisibility(View.GONE);
                InfoDialog.show(context, getString(R.string.password_reset_sent));
            }

            @Override
            public void onFailure(String e) {
                // The error replaces the wait text in the still-visible message view.
                message.setText(e);
            }
        });
    }
}
