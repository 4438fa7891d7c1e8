/*
 * Runs a portrait screen where the user sets a new password. When it opens, it loads the cached
 * user. If that user has never set a password, the current-password field is hidden and its check
 * is skipped. The save button runs verify and, if it passes, updatePass sends the new and current
 * values to UserService.changePassword. On success the activity closes; on failure a toast shows
 * the error and the wait message is hidden.
 */
package com.ixvofen.upsave.ui.account;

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
import com.ixvofen.upsave.services.UserService;

public class ChangePasswordActivity extends AppCompatActivity {

    Context context;
    UserService userService;

    //forms
    TextInputLayout currentPassLayout;
    TextInputLayout newPassLayout;
    TextInputLayout confirmPassLayout;
    /**
     * Starts true and is cleared only by the cached-user callback. Until that callback runs, or if
     * it reports an error, the current password is required.
     */
    boolean askForCurrentPass = true;

    //toolbar
    Toolbar toolbar;
    TextView title;

    MaterialButton saveBtn;
    TextView message;

    /**
     * Launches this screen from any Context.
     */
    public static void openActivity(Context context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        context = this;
        userService = new UserService(this);

        //Portrait view
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //set actionbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        title = findViewById(R.id.title);
        currentPassLayout = findViewById(R.id.old_password);
        newPassLayout = findViewById(R.id.new_password);
        confirmPassLayout = findViewById(R.id.confirm_password);

        saveBtn = findViewById(R.id.save_btn);
        message = findViewById(R.id.message);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify()) {
                    updatePass();
                }
            }
        });

        // The result may arrive after the form is shown. onError leaves the field visible and
        // required.
        userService.getCachedUser(new UserService.UserListener() {
            @Override
            public void onDone(User user) {
                if (!user.hasSetPassword) {
                    // INVISIBLE hides the field but keeps its space, so the other fields do not
                    // shift.
                    currentPassLayout.setVisibility(View.INVISIBLE);
                    askForCurrentPass = false;
                }
            }

            @Override
            public void onError(String error) {

            }
        });

    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error is shown at a
     * time. The current password needs at least 6 characters, but only when it is asked for. The
     * new password needs at least 8. The confirmation must match exactly, so "secret123" and
     * "secret124" fail at the match step.
     */
    public boolean verify() {
        String pass1 = newPassLayout.getEditText().getText().toString();
        String oldPass = currentPassLayout.getEditText().getText().toString();
        String pass2 = confirmPassLayout.getEditText().getText().toString();

        // Clears the errors left by the previous attempt before checking again.
        newPassLayout.setError("");
        currentPassLayout.setError("");
        confirmPassLayout.setError("");

        if (askForCurrentPass && oldPass.length() < 6) {
            currentPassLayout.setError(getString(R.string.message_password_length));
            return false;
        }

        if (pass1.length() < 8) {
            newPassLayout.setError(getString(R.string.message_password_length));
            return false;
        }
        if (!pass1.equals(pass2)) {
            confirmPassLayout.setError(getString(R.string.message_passwords_do_not_match));
            return false;
        }

        return true;
    }

    public void updatePass() {
        message.setVisibility(View.VISIBLE);
        message.setText(R.string.please_wait);

        // The current-password text is sent even when that field is hidden; in that case it is
        // whatever the field holds, normally empty.
        userService.changePassword(newPassLayout.getEditText().getText().toString(), currentPassLayout.getEditText().getText().toString(), new OnEventListener() {
            @Override
            public void onSuccess(Object object) {
                // Closing the screen is the only sign of success.
                finish();
            }

            @Override
            public void onFailure(String e) {
                Toast.makeText(context, e, Toast.LENGTH_LONG).show();
                // Hiding the wait message lets the user edit the form and try again.
                message.setVisibility(View.GONE);
            }
        });
    }
}
