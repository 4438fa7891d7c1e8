/*
 * Lets the user record a deposit to or a withdrawal from one goal. A caller puts the goal,
 * serialized to JSON, and a deposit flag into the intent; onCreate rebuilds the goal from them and
 * wires a PriceKeyboard to the PriceInput. refresh repaints the title, icon, colour and keyboard
 * action label for the current direction, and tapping the icon card flips that direction. The
 * keyboard's action key turns a non-zero amount into a GoalTransaction and saves it through
 * GoalTransactionService. On success the goals are invalidated, RESULT_OK is set and the screen
 * closes.
 */
package com.ixvofen.upsave.ui.goal.addTransaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.entities.GoalTransaction;
import com.ixvofen.upsave.helpers.PriceInput;
import com.ixvofen.upsave.helpers.PriceKeyboard;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.repositories.GoalRepository;
import com.ixvofen.upsave.services.GoalTransactionService;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGoalTransactionActivity extends AppCompatActivity {
    Context context;
    Activity activity;
    GoalTransactionService transactionService;
    TextView titleView;
    CardView iconBackView;
    ImageView iconView;
    Goal goal;
    /**
     * Starts as a deposit, is overwritten by the "isDeposit" extra in onCreate, and is flipped by
     * each tap on the icon card.
     */
    boolean isDeposit = true;
    PriceInput amountInput;
    PriceKeyboard numberKeyboard;
    View numberKeyboardLayout;

    /**
     * Both the "goal" and "isDeposit" extras are required, because onCreate finishes at once if
     * either is missing.
     */
    public static void openActivity(Context context, Goal goal, boolean isDeposit) {
        Intent intent = new Intent(context, AddGoalTransactionActivity.class);
        intent.putExtra("goal", goal.toJSONObject().toString());
        intent.putExtra("isDeposit", isDeposit);
        context.startActivity(intent);
    }
    /**
     * The caller only gets RESULT_OK after a successful save; backing out leaves the default
     * result.
     */
    public static void openActivityForResult(Activity activity, Goal goal, boolean isDeposit, int requestCode) {
        Intent intent = new Intent(activity, AddGoalTransactionActivity.class);
        intent.putExtra("goal", goal.toJSONObject().toString());
        intent.putExtra("isDeposit", isDeposit);
        activity.startActivityForResult(intent, requestCode);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_goal_transaction);
        context = this;
        activity = this;
        transactionService = new GoalTransactionService(context);
        //Show back button and setup listener
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Clearing the title leaves only the back arrow, which behaves like the system back
        // button.
        Toolbar toolbar = findViewById(R.id.toolbar);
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

        titleView = findViewById(R.id.name);
        iconView = findViewById(R.id.icon);
        iconBackView = findViewById(R.id.iconBack);
        iconBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the direction and its look change; the typed amount stays as it is.
                isDeposit = !isDeposit;
                refresh();
            }
        });

        amountInput = findViewById(R.id.amount);
        numberKeyboardLayout = findViewById(R.id.number_keyboard);
        // The "done" label set here is replaced by deposit or withdraw as soon as refresh runs.
        numberKeyboard =  new PriceKeyboard(context, numberKeyboardLayout);
        numberKeyboard.setActionText(getString(R.string.done));
        numberKeyboard.setCallback(new PriceKeyboard.ChangedListener() {
            @Override
            public void onInput(String input) {
                amountInput.addCharacter(input);
            }

            @Override
            public void onBackSpace() {
                amountInput.backSpace();
            }

            @Override
            public void onClear() {
                amountInput.clear();
            }

            @Override
            public void onAction() {
                // A zero amount is not saved; the input flashes twice in total (one repeat) over
                // 300 ms, and the user stays on the keyboard.
                if(amountInput.getValue() == 0) {
                    YoYo.with(Techniques.Flash)
                            .duration(300)
                            .repeat(1)
                            .playOn(amountInput);
                    return;
                }
                addTransaction();
            }
        });
        // If an extra is missing or the JSON fails to parse, the activity finishes before refresh,
        // so refresh never runs with a null goal.
        if (getIntent().hasExtra("goal") && getIntent().hasExtra("isDeposit")) {
            String goalJSON = getIntent().getStringExtra("goal");
            isDeposit = getIntent().getBooleanExtra("isDeposit", true);
            goal = new Goal();

            try {
                goal.fromJSON(new JSONObject(goalJSON));
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
                return;
            }
        } else {
            finish();
            return;
        }
        // Must come after goal is set, because refresh reads the goal's name.
        refresh();
    }

    public void refresh() {
        titleView.setText(goal.getName());

        if (isDeposit) {
            // A deposit shows an up arrow on green, and a withdrawal shows a down arrow on red.
            Glide.with(activity).load(R.drawable.ic_arrow_upward_24).into(iconView);
            iconBackView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
            numberKeyboard.setActionText(getString(R.string.deposit));
        } else {
            Glide.with(activity).load(R.drawable.ic_arrow_downward_24).into(iconView);
            iconBackView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.redColor));
            numberKeyboard.setActionText(getString(R.string.withdraw));
        }
    }

    public void addTransaction() {
        GoalTransaction transaction = new GoalTransaction();
        // The entered value is stored on the transaction as a float, together with the current
        // direction and the goal's id.
        transaction.amount = (float) amountInput.getValue();
        transaction.isDeposit = isDeposit;
        transaction.goalId = goal.id;
        transactionService.saveTransaction(transaction, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long id) {
                // Marks goal data stale in GoalRepository before returning, so the changed goal
                // can be reloaded.
                GoalRepository.invalidateGoals(context);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String message) {
                // On failure the screen stays open with the amount kept, so the user can press the
                // action key again.
                Utils.reportAPIFailure(context, message);
            }
        });

    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so the amount starts empty on first show and
        // after every return to the screen.
        super.onResume();

        //Reset amount
        amountInput.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
