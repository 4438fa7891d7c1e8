/*
 * Sets up the app PIN in two passes: the first four-digit entry is held in memory, and the second
 * must match it before PrefDao stores it. A number-pad listener edits the PIN field and turns Next
 * on at four digits. The Next handler and goToStep1 share the step and pass fields, switching the
 * title and button text between passes. A mismatch shakes the field and restarts from the first
 * pass, and the toolbar's up arrow closes the screen without saving.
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

/*
 * Let the user set up a PIN to lock the application
 * We show a keyboard on the first step, then on the second step we ask user to write the pin again to double check
 */
public class SetLockActivity extends AppCompatActivity {
   Context context;
   Toolbar toolbar;
   TextView titleView;
   EditText pinView;
   View numberKeyboardLayout;
   SimpleNumberKeyboard numberKeyboard;
   MaterialButton nextBtn;

   /**
    * Holds the first-pass entry while the user confirms it; goToStep1 resets it to an empty
    * string.
    */
   String pass;
   /**
    * 0 means the first entry, 1 the confirmation; only the Next handler and goToStep1 change it.
    */
   int step = 0;


   public static void openActivity(Context context) {
      context.startActivity(new Intent(context, SetLockActivity.class));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_set_lock);
      this.context = this;
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //force portrait orientation
      //setup toolbar
      toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      setTitle("");
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      // Closing from the up arrow skips setPin, so any PIN saved earlier is left as it was.
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            finish();
         }
      });

      pinView = findViewById(R.id.pin);
      numberKeyboardLayout = findViewById(R.id.number_keyboard);
      numberKeyboard = new SimpleNumberKeyboard(context, numberKeyboardLayout);
      numberKeyboard.setChangedListener(new SimpleNumberKeyboard.ChangedListener() {
         @Override
         public void onInput(String val) {
            pinView.setText(pinView.getText().toString() + val);
            // Turns Next on once four digits are typed, e.g. "482" stays off and "4821" turns it
            // on.
            if (pinView.getText().toString().length() == 4) {
               nextBtn.setEnabled(true);
            }
         }

         @Override
         public void onBackSpace() {
            if (pinView.getText().toString().length() <= 0) {
               // An empty field returns early, so substring(0, -1) is never reached.
               return;
            }
            pinView.setText(pinView.getText().toString().substring(0, pinView.getText().length() - 1));
            // Recomputed after each delete, so "4821" becomes "482" and Next turns off again.
            nextBtn.setEnabled(pinView.getText().length() == 4);
         }
      });

      titleView = findViewById(R.id.title);

      nextBtn = findViewById(R.id.nextBtn);
      nextBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            //Is first step?
            if (step == 0) {
               titleView.setText(R.string.enter_pin_again);
               nextBtn.setText(R.string.enable_pin_lock);
               // The first entry has to be read before the field is cleared on the next line, or
               // it would be lost.
               pass = pinView.getText().toString();
               pinView.setText("");
               // Next stays off until four digits are typed again for the confirmation.
               nextBtn.setEnabled(false);
               step = 1;
            } else if (step == 1) {
               //Its second step
               if (pinView.getText().toString().equals(pass)) {
                  // Saved only when both entries match, e.g. "4821" twice; the activity then
                  // closes.
                  setPin(pass);
                  finish(); //close this activity after setting the PIN
               } else {
                  //Wrong second pass, go back to step one and show error
                  YoYo.with(Techniques.Wobble)
                          .duration(700)
                          .repeat(1)
                          .playOn(pinView);
                  // E.g. "4821" then "4812": both entries are discarded and the user starts again
                  // from the first pass.
                  goToStep1();
               }
            }
         }
      });

   }

   /**
    * Undoes every change the first-pass branch made: title, button label, stored entry, field
    * text, button state and step.
    */
   public void goToStep1() {
      titleView.setText(R.string.set_pin);
      nextBtn.setText(R.string.next);
      pass = "";
      pinView.setText("");
      nextBtn.setEnabled(false);
      step = 0;
   }

   public void setPin(String pin) {
      // LockActivity later checks typed input against this stored value through PrefDao.getPin.
      PrefDao.setPin(context, pin);
   }

   /**
    * Only passes the result to the superclass; nothing here handles it.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }
}
