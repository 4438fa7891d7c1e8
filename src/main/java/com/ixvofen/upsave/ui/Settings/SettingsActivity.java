/*
 * Builds the settings screen, where each button either opens another screen or calls into PrefDao,
 * Pref or UserService. The PIN button's label follows PrefDao.hasPin and is refreshed after a
 * removal here and again in onResume, because setting a PIN happens in SetLockActivity. The
 * date-format spinner lists example dates but stores the pattern at the same position. Deleting
 * the account goes from DeleteAccountDialog to UserService, and on success the task is cleared and
 * the user restarts at onboarding.
 */
package com.ixvofen.upsave.ui.Settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.pref.Pref;
import com.ixvofen.upsave.pref.PrefDao;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.account.ChangePasswordActivity;
import com.ixvofen.upsave.ui.account.DeleteAccountDialog;
import com.ixvofen.upsave.ui.lockscreen.SetLockActivity;
import com.ixvofen.upsave.ui.onboarding.OnboardingActivity;
import com.ixvofen.upsave.ui.pendingtransactions.PendingTransactionsActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Settings: the PIN lock, the date format, the password, the repeating transactions and deleting
 * the account.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * The activity itself, kept so the anonymous listeners below can pass it wherever a Context is
     * needed.
     */
    Context context;
    Toolbar toolbar;
    MaterialButton pinBtn, changePasswordBtn, pendingBtn, deleteAccountBtn;
    Spinner dateFormatSpinner;

    /**
     * A plain start with no extras; the screen reads all its state from preferences.
     */
    public static void openActivity(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Assigned before any listener is created, since every listener below uses it.
        context = this;

        //Portrait view
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //set actionbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without a PIN the button sets one; with a PIN it removes it. onResume sets its text.
        pinBtn = findViewById(R.id.pin_btn);
        pinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal happens at once, with no confirmation; refreshPinBtn is called directly
                // because no lifecycle event follows to update the label.
                if (PrefDao.hasPin(context)) {
                    PrefDao.clearPin(context);
                    refreshPinBtn();
                } else {
                    SetLockActivity.openActivity(context);
                }
            }
        });

        // Each pattern is listed as today's date written in it.
        List<String> formats = Arrays.asList(getResources().getStringArray(R.array.date_formats));
        // examples[i] is today's date in formats.get(i), so spinner position i maps back to the
        // pattern at the same index when a choice is saved. Every entry of R.array.date_formats
        // must be a valid SimpleDateFormat pattern, or the constructor throws and onCreate fails.
        String[] examples = new String[formats.size()];
        for (int i = 0; i < examples.length; i++)
            examples[i] = new SimpleDateFormat(formats.get(i)).format(new Date());
        dateFormatSpinner = findViewById(R.id.date_format);
        dateFormatSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, examples));
        // indexOf gives -1 when the stored pattern is not in the array, for example when none has
        // been saved yet, and Math.max turns that -1 into 0, the first entry.
        dateFormatSpinner.setSelection(Math.max(0, formats.indexOf(PrefDao.getDateFormat(context))));
        // A Spinner also reports its first selection once it is laid out, so this listener can
        // save the shown pattern even when the user picks nothing.
        dateFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The key PrefDao.getDateFormat reads.
                Pref.savePref(context, formats.get(position), "date_format");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        changePasswordBtn = findViewById(R.id.change_password_btn);
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.openActivity(context);
            }
        });

        pendingBtn = findViewById(R.id.pending_btn);
        pendingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PendingTransactionsActivity.openActivity(context);
            }
        });

        // The dialog collects the password; cancelling it does nothing, so the account stays.
        deleteAccountBtn = findViewById(R.id.delete_account_btn);
        deleteAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteAccountDialog.show(context, new DeleteAccountDialog.Callback() {
                    @Override
                    public void onCancel(Object tag) {
                    }

                    @Override
                    public void delete(Object tag, String result, String password) {
                        // Only the password is used; the tag and result the dialog passes are
                        // ignored.
                        deleteAccount(password);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SetLockActivity may have set a PIN meanwhile.
        refreshPinBtn();
    }

    /**
     * Reads PrefDao every time instead of keeping a flag, so the label always matches the stored
     * PIN state, whichever path changed it.
     */
    void refreshPinBtn() {
        pinBtn.setText(PrefDao.hasPin(context) ? R.string.remove_pin_lock : R.string.set_pin_lock);
    }

    /**
     * After the deletion the user is logged out and starts again at the onboarding, with every
     * other screen closed.
     */
    void deleteAccount(String password) {
        // A new UserService for each call; the callback uses this same instance to log out.
        UserService userService = new UserService(context);
        userService.deleteAccount(password, new OnEventListener() {
            @Override
            public void onSuccess(Object object) {
                // The session is ended before the restart, so it is already gone when
                // OnboardingActivity opens.
                userService.logout();
                Intent intent = new Intent(context, OnboardingActivity.class);
                // CLEAR_TASK removes every activity in the task, so Back cannot lead to a screen
                // of the deleted account.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // Also finishes this activity explicitly, although CLEAR_TASK already removes it.
                finish();
            }

            @Override
            public void onFailure(String e) {
                // On failure the screen stays as it was and only shows the server's message; the
                // dialog is not reopened.
                Toast.makeText(context, e, Toast.LENGTH_LONG).show();
            }
        });
    }
}
