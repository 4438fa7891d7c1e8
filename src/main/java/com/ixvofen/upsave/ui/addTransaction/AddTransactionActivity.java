/*
 * Lets the user key in an amount for either income or an expense under one category, stamps it
 * with a chosen month and saves it as a one-off transaction. The static openers put the income
 * flag, month, year and, for expenses, the category as JSON into the intent; onCreate reads them
 * back, wires the on-screen PriceKeyboard to the PriceInput and calls refresh to paint the header.
 * The keyboard's action key calls addTransaction, which stores the entry through
 * TransactionService and, on success, invalidates the budget cache and finishes with RESULT_OK. An
 * optional note comes back from TextEditorActivity through onActivityResult and is held in the
 * note field until saving.
 */
package com.ixvofen.upsave.ui.addTransaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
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
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.Category;
import com.ixvofen.upsave.entities.Icon;
import com.ixvofen.upsave.entities.Transaction;
import com.ixvofen.upsave.helpers.PriceInput;
import com.ixvofen.upsave.helpers.PriceKeyboard;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.repositories.BudgetRepository;
import com.ixvofen.upsave.services.TransactionService;
import com.ixvofen.upsave.ui.TextEditorActivity;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTransactionActivity extends AppCompatActivity {
    public static final String ARG_INCOME = "income";
    public static final String ARG_CATEGORY = "category";
    public static final String ARG_MONTH = "month";
    public static final String ARG_YEAR = "year";
    Activity activity;
    Context context;

    TextView titleView;
    ImageView iconView;
    CardView iconBackView;
    PriceInput amountInput;
    MaterialButton addNoteBtn;

    TransactionService transactionService;

    String note;
    /**
     * Date given to the saved transaction: the current moment at creation, after which onCreate
     * swaps in the month and year from the intent.
     */
    Calendar monthCal;

    PriceKeyboard numberKeyboard;
    View numberKeyboardLayout;
    /**
     * Starts as an empty Category so that refresh and addTransaction always have an object to
     * read, even when no category extra arrives.
     */
    Category category = new Category();
    boolean isIncome = false;//true if income


    public static void openActivity(Context context, int month, int year) {
        Intent intent = new Intent(context, AddTransactionActivity.class);
        intent.putExtra(ARG_INCOME, true);
        intent.putExtra(ARG_MONTH, month);
        intent.putExtra(ARG_YEAR, year);
        context.startActivity(intent);
    }

    /**
     * Expense variant: the category travels as a JSON string and is rebuilt with Category.fromJSON
     * in onCreate, so the receiving screen gets a copy, not the caller's object.
     */
    public static void openActivity(Context context, Category category, int month, int year) {
        Intent intent = new Intent(context, AddTransactionActivity.class);
        intent.putExtra(ARG_INCOME, false);
        intent.putExtra(ARG_MONTH, month);
        intent.putExtra(ARG_YEAR, year);
        intent.putExtra(ARG_CATEGORY, category.toJSONObject().toString());
        context.startActivity(intent);
    }

    public static void openActivityForResult(Activity context, int month, int year, int requestCode) {
        Intent intent = new Intent(context, AddTransactionActivity.class);
        intent.putExtra(ARG_INCOME, true);
        intent.putExtra(ARG_MONTH, month);
        intent.putExtra(ARG_YEAR, year);
        context.startActivityForResult(intent, requestCode);
    }

    public static void openActivityForResult(Activity context, Category category, int month, int year, int requestCode) {
        Intent intent = new Intent(context, AddTransactionActivity.class);
        intent.putExtra(ARG_INCOME, false);
        intent.putExtra(ARG_MONTH, month);
        intent.putExtra(ARG_YEAR, year);
        intent.putExtra(ARG_CATEGORY, category.toJSONObject().toString());
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_transaction);
        context = this;
        activity = this;
        transactionService = new TransactionService(context);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //setup actionbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        monthCal = Calendar.getInstance();
        monthCal.setTime(new Date());

        titleView = findViewById(R.id.name);
        iconView = findViewById(R.id.icon);
        iconBackView = findViewById(R.id.iconBack);
        amountInput = findViewById(R.id.amount);

        addNoteBtn = findViewById(R.id.addNoteBtn);
        addNoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 8795 must match the check in onActivityResult, which is where the
                // edited note is read back.
                TextEditorActivity.openActivityForResult(activity, note, 1, 8795);
            }
        });

        //setup keyboard
        numberKeyboardLayout = findViewById(R.id.number_keyboard);
        // The custom keyboard drives amountInput directly through the callback below, one
        // character or command at a time.
        numberKeyboard = new PriceKeyboard(context, numberKeyboardLayout);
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
                // A zero amount is refused: the input flashes instead of saving, so no transaction
                // is created until the user enters a value.
                if (amountInput.getValue() == 0) {
                    YoYo.with(Techniques.Flash)
                            .duration(300)
                            .repeat(1)
                            .playOn(amountInput);
                } else {
                    addTransaction();
                }
            }
        });

        //read args
        if (getIntent().hasExtra(ARG_INCOME)) {
            isIncome = getIntent().getBooleanExtra(ARG_INCOME, false);
            // Only the month and year are replaced. The day (capped at the month's last) and time of
            // day stay as they were when the screen opened; the day is set first so that the month
            // does not roll over.
            int day = monthCal.get(Calendar.DAY_OF_MONTH);
            monthCal.set(Calendar.DAY_OF_MONTH, 1);
            // Calendar.MONTH is zero-based, so callers pass 0 for January through 11 for December.
            // Example: screen opened on day 31 with month 1 (February) in a non-leap year; the day
            // is first set to 1, the month and year are applied, the actual maximum is 28, so the
            // day ends as 28 rather than spilling into March.
            monthCal.set(Calendar.MONTH, getIntent().getIntExtra(ARG_MONTH, 0));
            monthCal.set(Calendar.YEAR, getIntent().getIntExtra(ARG_YEAR, 0));
            monthCal.set(Calendar.DAY_OF_MONTH, Math.min(day, monthCal.getActualMaximum(Calendar.DAY_OF_MONTH)));

            // An expense needs its category; when the extra is missing or its JSON does not parse,
            // onCreate returns here and refresh is never called.
            if (!isIncome) {//treat as category if not income
                if (getIntent().hasExtra(ARG_CATEGORY)) {
                    try {
                        category.fromJSON(new JSONObject(getIntent().getStringExtra(ARG_CATEGORY)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            }
        }

        refresh();
    }

    /**
     * Income shows a fixed title, up-arrow icon and green background and returns early; an expense
     * shows the category's name, its vector icon loaded from the URL built by Icon.getFullUrl, and
     * the palette colour picked by colorId.
     */
    public void refresh() {
        if (isIncome) {
            titleView.setText(R.string.income);
            Glide.with(context).load(R.drawable.ic_arrow_upward_24).into(iconView);
            iconBackView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
            return;
        }

        titleView.setText(category.getName());

        // The icon is only requested when iconUrl is non-empty; otherwise iconView keeps what the
        // layout gave it.
        if (category.iconUrl != null && category.iconUrl.length() > 0) {
            GlideToVectorYou
                    .init()
                    .with(context)
                    .load(Uri.parse(Icon.getFullUrl(category.iconUrl)), iconView);
        }

        iconBackView.setCardBackgroundColor(Utils.getColorAtIndex(context, category.colorId));
    }

    public void addTransaction() {
        //Define transaction object
        Transaction transaction = new Transaction();
        // The name is the optional note, so it is null when the user added none.
        transaction.amount = (float) amountInput.getValue();
        transaction.name = note;

        // Entries made on this screen never repeat.
        transaction.repeatMonthly = false;
        if (isIncome) {
            transaction.categoryName = getString(R.string.income);
            transaction.type = Transaction.INCOME;
            // Income has no category id; only its display name is set, using the localized income
            // string.
            transaction.categoryId = null;
        } else {
            transaction.categoryName = category.name;
            transaction.categoryId = category.id;
            transaction.type = Transaction.EXPENSE;
        }
        transaction.dateMade = monthCal.getTime();

        // The save is asynchronous. On success the cached budget is invalidated so other screens
        // reload totals, then the caller gets RESULT_OK. On failure the error is reported and the
        // screen stays open, so the user can retry.
        transactionService.saveTransaction(transaction, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long id) {
                BudgetRepository.invalidateBudget(context);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String e) {
                Utils.reportAPIFailure(context, e);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 8795) {

            // An empty returned string is normalised to null below, so the button goes back to its
            // "add note" label and the saved transaction gets no name.
            note = data.getExtras().getString("key_text");

            if(note!=null && note.length()==0){
                note=null;
            }

            if (note == null) {
                addNoteBtn.setText(R.string.add_note);
            } else {
                addNoteBtn.setText(note);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
