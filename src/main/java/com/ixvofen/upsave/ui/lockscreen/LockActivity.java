/*
 * Gates entry to the main screen behind a four-digit PIN typed on an on-screen number pad. The
 * pad's listener appends or removes characters in the PIN field and turns the Next button on once
 * four digits are present. Next compares the field with the PIN stored through PrefDao: a match
 * starts MainActivity and closes this screen, a mismatch shakes the field and clears it. The
 * forgot-PIN button logs the user out and opens the login screen instead.
 */
package com.ixvofen.upsave.ui.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.helpers.SimpleNumberKeyboard;
import com.ixvofen.upsave.pref.PrefDao;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.account.LoginActivity;
import com.ixvofen.upsave.ui.main.MainActivity;

/**
 * Holds the views that the listeners in onCreate share, so each handler reads the current field
 * text and button state.
 */
public class LockActivity extends AppCompatActivity {
    Context context;
    Toolbar toolbar;
    TextView titleView;
    EditText pinView;
    View numberKeyboardLayout;
    SimpleNumberKeyboard numberKeyboard;
    MaterialButton nextBtn;
    MaterialButton forgotPin;


    /**
     * Started this way, the intent carries no data, so the getData() forwarded in the Next handler
     * is null.
     */
    public static void openActivity(Context context) {
        context.startActivity(new Intent(context, LockActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        // Keeps the activity in a field so the anonymous listeners can use it for Intents, PrefDao
        // and UserService.
        this.context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//force portrait

        //setup toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        pinView = findViewById(R.id.pin);
        numberKeyboardLayout = findViewById(R.id.number_keyboard);
        // The listener reads the nextBtn field when it runs, not when it is created, so assigning
        // nextBtn further down works as long as no input arrives during onCreate.
        numberKeyboard = new SimpleNumberKeyboard(context, numberKeyboardLayout);
        numberKeyboard.setChangedListener(new SimpleNumberKeyboard.ChangedListener() {
            @Override
            public void onInput(String val) {
                //add what's on the keyboard to the pin view
                pinView.setText(pinView.getText().toString() + val);
                // Next turns on only when the length reaches exactly four, e.g. "123" leaves it
                // off and adding "4" gives "1234" and turns it on.
                if (pinView.getText().toString().length() == 4) {
                    nextBtn.setEnabled(true);
                }
            }

            @Override
            public void onBackSpace() {
                //remove last input character from pin view
                if (pinView.getText().toString().length() <= 0) {
                    // Returning on an empty field keeps substring(0, -1) from being called, which
                    // would throw StringIndexOutOfBoundsException.
                    return;
                }
                pinView.setText(pinView.getText().toString().substring(0, pinView.getText().length() - 1));
                // Next stays enabled only while the field holds exactly four digits.
                nextBtn.setEnabled(pinView.getText().length() == 4);
            }
        });

        titleView = findViewById(R.id.title);

        nextBtn = findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exact string comparison, so leading zeros count: "0123" does not match "123".
                if (pinView.getText().toString().equals(PrefDao.getPin(context))) {
                    // The link this screen was opened with (if any) goes on to MainActivity's invite check.
                    startActivity(new Intent(context, MainActivity.class).setData(getIntent().getData()));
                    // Finishing removes the lock screen, so Back from MainActivity does not return
                    // to it.
                    finish();
                } else {
                    YoYo.with(Techniques.Wobble)
                            .duration(700)
                            .repeat(1)
                            .playOn(pinView);
                    // Turning Next off and clearing the field make the user type four fresh
                    // digits, which turns the button back on.
                    nextBtn.setEnabled(false);
                    pinView.setText("");
                }
            }
        });

        //Forgot pin button: logs the user out and opens the login screen
        forgotPin = findViewById(R.id.forgot_pass_btn);
        forgotPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs out before the login screen opens, and finish keeps this lock screen from
                // staying behind it.
                new UserService(context).logout();
                LoginActivity.openActivity(context);
                finish();
            }
        });

    }


    /**
     * Only passes the result to the superclass; nothing here handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
