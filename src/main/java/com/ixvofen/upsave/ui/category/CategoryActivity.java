/*
 * Shows one budget category for one month: a header, a circular bar of the spent amount against
 * the planned amount, and the list of that month's transactions. When type is INCOME, the same
 * screen shows income instead. openActivity packs the category as JSON text, plus type, month and
 * year, into the intent. onCreate reads these back, then refreshCategory sets the header and calls
 * load, which fetches the month's transactions from BudgetRepository and passes them to
 * refreshDetails. Deleting a row goes through TransactionService, invalidates the cached budget
 * and reloads. Adding a transaction opens another screen with request code 5478, and when that
 * screen returns this one closes.
 */
package com.ixvofen.upsave.ui.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.Category;
import com.ixvofen.upsave.entities.Icon;
import com.ixvofen.upsave.entities.MonthlyTransactions;
import com.ixvofen.upsave.entities.Transaction;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.network.Status;
import com.ixvofen.upsave.repositories.BudgetRepository;
import com.ixvofen.upsave.services.TransactionService;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.addTransaction.AddTransactionActivity;
import com.ixvofen.upsave.ui.circlebar.CircleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity {
    Context context;
    Activity activity;
    Toolbar toolbar;
    TextView titleView, budgetView, spentView, leftToBudgetView, leftOfBudgetTxt, spentTitle;
    CircleBar circleBar;
    ImageView iconView, spentIcon;
    CardView iconBackView, transactionsCard, spentCard;
    TransactionAdapter transactionAdapter;
    Category category;
    RecyclerView transactionList;
    /**
     * type starts as EXPENSE, but onCreate replaces it, month and year from the intent; the extra
     * default of 0 never applies because the extras are read only after all four are found
     * present.
     */
    int month, year, type = Transaction.EXPENSE;
    LinearLayoutManager layoutManager;
    MaterialButton newTransactionBtn;
    TransactionService transactionService;
    BudgetRepository budgetRepository;

    /**
     * The four extra keys must match the ones onCreate checks and reads. The category travels as
     * JSON text and is rebuilt with fromJSON, so only what toJSONObject writes reaches the new
     * screen.
     */
    public static void openActivity(Context context, Category category, int type, int month, int year) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("category", category.toJSONObject().toString());
        intent.putExtra("month", month);
        intent.putExtra("year", year);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        context = this;
        activity = this;
        transactionService = new TransactionService(context);
        budgetRepository = new BudgetRepository(getApplication());
        toolbar = findViewById(R.id.toolbar);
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
        titleView = findViewById(R.id.name);
        spentCard = findViewById(R.id.spentCard);
        spentIcon = findViewById(R.id.spentIcon);
        spentTitle = findViewById(R.id.spentTitle);
        leftOfBudgetTxt = findViewById(R.id.leftOfBudgetTxt);
        leftToBudgetView = findViewById(R.id.left);
        budgetView = findViewById(R.id.budgetAmount);
        spentView = findViewById(R.id.spentAmount);
        iconView = findViewById(R.id.icon);
        iconBackView = findViewById(R.id.iconBack);
        newTransactionBtn = findViewById(R.id.addTransaction);
        newTransactionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Income has no category, so the add screen opens without one; for expenses it is
                // preset to this category. Both calls use request code 5478, which
                // onActivityResult matches.
                if (type == Transaction.INCOME)
                    AddTransactionActivity.openActivityForResult(activity, month, year, 5478);
                else
                    AddTransactionActivity.openActivityForResult(activity, category, month, year, 5478);
            }
        });
        circleBar = findViewById(R.id.circlebar);
        transactionsCard = findViewById(R.id.transactionsCard);
        transactionList = findViewById(R.id.transactions);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        transactionAdapter = new TransactionAdapter(context);
        transactionList.setLayoutManager(layoutManager);
        transactionList.setAdapter(transactionAdapter);
        transactionAdapter.setClickListener(new TransactionAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Transaction obj) {

            }

            @Override
            public void onItemLongClick(View view, int position, Transaction transaction) {

            }

            @Override
            public void onDelete(int position, Transaction transaction) {
                // Only real transaction rows carry a delete button, not the placeholder row, so
                // transaction here comes from the list.
                deleteTransaction(transaction.id);
            }
        });
        // All four extras are required, and with any of them missing the screen finishes without
        // showing data. If the category JSON fails to parse, the error is only printed and load is
        // never reached, so the screen stays open but empty.
        if (getIntent().hasExtra("type") && getIntent().hasExtra("month") && getIntent().hasExtra("year") && getIntent().hasExtra("category")) {
            type = getIntent().getIntExtra("type", 0);
            month = getIntent().getIntExtra("month", 0);
            year = getIntent().getIntExtra("year", 0);
            category = new Category();
            try {
                category.fromJSON(new JSONObject(getIntent().getStringExtra("category")));
                refreshCategory();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    public void refreshCategory() {
        // The expense header shows the category's own name, icon and colour. The icon loads only
        // when iconUrl is non-empty, otherwise the layout's image stays. The income branch swaps
        // the labels and uses a green upward arrow instead.
        if (type == Transaction.EXPENSE) {
            titleView.setText(category.getName());
            if (category.iconUrl != null && category.iconUrl.length() > 0) {
                GlideToVectorYou.init()
                        .with(context)
                        .load(Uri.parse(Icon.getFullUrl(category.iconUrl)), iconView);
            }
            iconBackView.setCardBackgroundColor(Utils.getColorAtIndex(context, category.colorId));
        } else {
            spentTitle.setText(R.string.till_now);
            titleView.setText(R.string.income);
            leftOfBudgetTxt.setText(R.string.of_total);
            Glide.with(context).load(R.drawable.ic_arrow_upward_24).into(iconView);
            iconBackView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
            spentIcon.setImageResource(R.drawable.ic_arrow_upward_24);
            spentIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorGreen), PorterDuff.Mode.MULTIPLY);
            spentCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.greenColorLight));
        }
        load();
    }

    public void load() {
        // The repository receives month + 1, so a held month of 0 is requested as 1. An ERROR
        // status returns early and the screen keeps whatever it showed before.
        budgetRepository.getTransactions(month + 1, year, category == null ? null : category.id, type, false, new OnDoneListener<Resource<MonthlyTransactions>>() {
            @Override
            public void onSuccess(Resource<MonthlyTransactions> transactionsResource) {
                if (transactionsResource.status == Status.ERROR) {
                    return;
                }
                refreshDetails(transactionsResource.data);
            }
        });
    }

    /**
     * A null result changes nothing. The income screen totals the income, the others the expenses.
     */
    public void refreshDetails(MonthlyTransactions monthlyTransactions) {
        if (monthlyTransactions == null) return;
        transactionAdapter.setTransactions(monthlyTransactions.transactions);
        double totalTransactionsAmount = type == Transaction.INCOME ? monthlyTransactions.incomeTotal : monthlyTransactions.expenseTotal;
        // Example: plannedAmount 200 and a total of 50 give budgetLeft 150.
        double budgetLeft = category.plannedAmount - totalTransactionsAmount;
        budgetView.setText(Formatter.formatPriceCurrencyShort(category.plannedAmount, UserService.getPreferredCurrency(context)));
        spentView.setText(Formatter.formatPriceCurrencyShort(totalTransactionsAmount, UserService.getPreferredCurrency(context)));
        circleBar.clearSegments();
        // The segment is a percentage of the planned amount, so 50 of 200 gives 25. Segments are
        // cleared first so that a reload after a delete does not draw a second arc over the old
        // one.
        circleBar.addSegment((float) (100 * totalTransactionsAmount / category.plannedAmount), ContextCompat.getColor(context, R.color.colorPrimary));
        if (type == Transaction.EXPENSE) {
            leftToBudgetView.setText(Formatter.formatPriceCurrencyShort(budgetLeft, UserService.getPreferredCurrency(context)));
        } else {
            // For income the remaining-amount view shows the total itself rather than planned
            // minus total.
            leftToBudgetView.setText(Formatter.formatPriceCurrencyShort(totalTransactionsAmount, UserService.getPreferredCurrency(context)));
        }
    }

    /**
     * The cached budget is invalidated before reloading so the totals include the deletion. On
     * failure the error is reported, nothing is refreshed and the row stays.
     */
    public void deleteTransaction(long id) {
        transactionService.delete(id, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long o) {
                BudgetRepository.invalidateBudget(context);
                load();
            }

            @Override
            public void onFailure(String errorMessage) {
                Utils.reportAPIFailure(context, errorMessage);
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
        // Any return from the add screen with this request code closes this screen, whatever the
        // result code is.
        if (requestCode == 5478) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
