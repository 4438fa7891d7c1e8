/*
 * Shows one month of completed and pending transactions with income and expense totals, and lets
 * the user step between months and delete entries. The month and year come from the launch intent
 * and go to TransactionsViewModel.init. The activity then reacts to the view model's Callback:
 * onMonthSet updates the title and arrow buttons, onTransactionsLoaded fills the adapter and
 * totals, and error checks connectivity. A long press on a row opens a one-item delete dialog, and
 * the view model reloads the month when the delete succeeds.
 */
package com.ixvofen.upsave.ui.transactions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.ixvofen.upsave.Analytics;
import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.MonthlyTransactions;
import com.ixvofen.upsave.entities.PendingTransaction;
import com.ixvofen.upsave.entities.Transaction;
import com.ixvofen.upsave.helpers.NoInternetSnackbar;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.WebActivity;

import java.util.Arrays;
import java.util.Date;

public class TransactionsActivity extends AppCompatActivity {
    //views
    TextView monthTitle;
    TextView earningsView;
    TextView expensesView;
    ImageView nextMonthBtn, prevMonthBtn;
    RecyclerView transactionList;
    CoordinatorLayout base;
    AppBarLayout appBarLayout;


    //Adapter
    TransactionsAdapter transactionsAdapter;

    //layout manager
    LinearLayoutManager layoutManager;

    //Activity & context
    Activity activity;
    Context context;

    Analytics analytics;
    TransactionsViewModel viewModel;

    /**
     * month follows Calendar's 0-based numbering, as TransactionsViewModel.init expects. Both
     * extras are required, because onCreate finishes the activity when either is missing.
     */
    public static void openActivity(Context context, int month, int year) {
        Intent intent = new Intent(context, TransactionsActivity.class);
        intent.putExtra("month", month);
        intent.putExtra("year", year);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_transactions);
        // ViewModelProvider returns the same TransactionsViewModel when this activity is
        // recreated, so the viewed month is kept; the callback below is reassigned on every
        // onCreate so it always targets the current views.
        viewModel = new ViewModelProvider(this).get(TransactionsViewModel.class);

        //init
        context = this;
        activity = this;
        analytics = new Analytics(context);
        base = findViewById(R.id.base);


        //set orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.transaction_history);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow behaves exactly like the system back button.
                onBackPressed();
            }
        });
        appBarLayout = findViewById(R.id.AppBarLayout);


        //Views
        earningsView = findViewById(R.id.totalIncome);
        expensesView = findViewById(R.id.totalExpense);

        monthTitle = findViewById(R.id.monthTitle);
        nextMonthBtn = findViewById(R.id.nextMonth);
        nextMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each arrow moves the view model's calendar by one month; its refresh then fires
                // onMonthSet and, once data arrives, onTransactionsLoaded.
                viewModel.nextMonth();
            }
        });
        prevMonthBtn = findViewById(R.id.prevMonth);
        prevMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.prevMonth();
            }
        });


        transactionList = findViewById(R.id.goals);

        //init adapter and layout manager
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        transactionsAdapter = new TransactionsAdapter(context);

        //set adapter and layout manager
        transactionList.setLayoutManager(layoutManager);
        transactionList.setAdapter(transactionsAdapter);
        //Recycler item listeners
        transactionsAdapter.setClickListener(new TransactionsAdapter.ItemClickListener() {
            // Short taps on rows are ignored; only long presses open a menu.
            @Override
            public void onTransactionClick(View view, int position, Transaction transaction) {

            }

            @Override
            public void onTransactionLongClick(View view, int position, Transaction transaction) {
                showTransactionMenu(transaction);
            }

            @Override
            public void onPendingClick(View view, int position, PendingTransaction pendingTransaction) {

            }

            @Override
            public void onPendingLongClick(View view, int position, PendingTransaction pendingTransaction) {
                showPendingTransactionMenu(pendingTransaction);
            }

            @Override
            public void onGettingStarted() {
                // Opens the getting-started web page in WebActivity, titled with the
                // getting_started string.
                WebActivity.openActivity(context, "https://budget.example/getting-started", getString(R.string.getting_started));
            }
        });


        //setup viewmodel callback
        viewModel.callback = new TransactionsViewModel.Callback() {
            @Override
            public void onTransactionsLoaded(Resource<MonthlyTransactions> resource) {
                // skip if the context is no longer valid
                if (!Utils.isContextValid(context)) return;
                // data is null both on a failed load and while LOADING, since the view model
                // forwards LOADING and SUCCESS alike; the adapter then shows its single empty row
                // and both totals read no_data.
                if (resource.data == null) {
                    transactionsAdapter.setMonthlyTransactions(null, viewModel.isShowingThisMonth());
                    earningsView.setText(R.string.no_data);
                    expensesView.setText(R.string.no_data);
                } else {
                    transactionsAdapter.setMonthlyTransactions(resource.data, viewModel.isShowingThisMonth());
                    // Totals are formatted in the user's preferred currency, which is looked up
                    // again on every load.
                    earningsView.setText(Formatter.formatPriceCurrencyShort(resource.data.incomeTotal, UserService.getPreferredCurrency(context)));
                    expensesView.setText(Formatter.formatPriceCurrencyShort(resource.data.expenseTotal, UserService.getPreferredCurrency(context)));
                }
            }

            @Override
            public void onMonthSet(@NonNull Date date) {
                monthTitle.setText(Formatter.getMonthYear(date, context));
                // The next-month arrow is hidden while the current calendar month is shown. The
                // previous-month arrow appears only when canShowGotoLastMonth reports that the
                // viewed month starts after the account's creation month.
                if (viewModel.isShowingThisMonth())
                    nextMonthBtn.setVisibility(View.GONE);
                else
                    nextMonthBtn.setVisibility(View.VISIBLE);
                if (viewModel.canShowGotoLastMonth())
                    prevMonthBtn.setVisibility(View.VISIBLE);
                else
                    prevMonthBtn.setVisibility(View.GONE);
            }

            @Override
            public void error() {
                // Reached only when the repository returns an ERROR status.
                checkInternet();
            }
        };
        //load data from viewmodel
        if (getIntent().hasExtra("month") && getIntent().hasExtra("year")) {
            // The callback must already be assigned at this point, because init calls refresh,
            // which invokes callback.onMonthSet at once. The 0 defaults are never used, since both
            // extras were checked.
            viewModel.init(getIntent().getIntExtra("month", 0), getIntent().getIntExtra("year", 0));
        } else {
            // Calling finish inside onCreate skips onStart and onResume, so the onResume refresh
            // never runs with an uninitialised month.
            finish();
        }
    }


    public void showTransactionMenu(Transaction transaction) {
        // Choosing Delete sends the id to the view model. If the delete succeeds, the view model
        // reloads the month; if it fails, the failure goes to Utils.reportAPIFailure and the list
        // stays unchanged.
        if (activity == null) return;
        new MaterialDialog.Builder(activity)
                .title(transaction.getName())
                .items(Arrays.asList(getString(R.string.delete)))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        //if delete
                        if (position == 0) {
                            // Position 0 is the only item, Delete.
                            viewModel.deleteTransactionById(transaction.id);
                        }
                    }
                })
                .show();
    }

    public void showPendingTransactionMenu(PendingTransaction pendingTransaction) {
        if (activity == null) return;
        new MaterialDialog.Builder(activity)
                .title(pendingTransaction.transaction.getName())
                .items(Arrays.asList(getString(R.string.delete)))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        //if delete
                        if (position == 0) {
                            // The id passed here belongs to the pending entry, not to its wrapped
                            // transaction.
                            viewModel.deletePendingTransactionById(pendingTransaction.id);
                        }
                    }
                })
                .show();
    }

    //check if online
    public void checkInternet() {
        if (Utils.isContextValid(context)) {
            // The connectivity snackbar is anchored to the base CoordinatorLayout.
            NoInternetSnackbar.checkInternet(context, base);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // Reloads the month each time the activity returns to the foreground, so changes made
        // elsewhere appear. On first launch this runs after the load that init already started, so
        // the month is requested twice.
        super.onResume();
        //refresh transactions
        refresh();
    }


    /**
     * refresh the data of the transactions activity
     */
    public void refresh() {
        viewModel.refresh();
    }

}
