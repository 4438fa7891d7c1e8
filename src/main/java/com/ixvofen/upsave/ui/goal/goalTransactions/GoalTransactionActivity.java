/*
 * Screen that lists goal transactions for a date window picked in a spinner, with deposit and
 * withdrawal totals and the shown date range above the list. The activity only wires views to
 * GoalTransactionViewModel. Spinner picks go to setDateWindow, and scrolling near the end calls
 * loadMoreTransactions. Results come back through the view model's Callback, which either replaces
 * the list and totals through refresh or appends a page to the adapter. The callback has to be
 * assigned before init, because init starts the first fetch.
 */
package com.ixvofen.upsave.ui.goal.goalTransactions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.GoalTransaction;
import com.ixvofen.upsave.entities.GoalTransactionHistory;
import com.ixvofen.upsave.helpers.EndlessRecyclerViewScrollListener;
import com.ixvofen.upsave.ui.goal.StatsDateSpinnerAdapter;

import java.util.Date;
import java.util.List;

public class GoalTransactionActivity extends AppCompatActivity {

    Toolbar toolbar;

    GoalTransactionAdapter goalTransactionAdapter;
    RecyclerView list;
    LinearLayoutManager linearLayoutManager;
    EndlessRecyclerViewScrollListener scrollListener;

    Spinner rangeDateSpinner;


    Context context;
    GoalTransactionViewModel viewModel;

    TextView depositAmountView, withdrawalAmountView;
    TextView dateRange;

    /**
     * Opens the screen with no "id" extra, so onCreate passes null as the goal id to the view
     * model.
     */
    public static void openActivity(Context context) {
        Intent intent = new Intent(context, GoalTransactionActivity.class);
        context.startActivity(intent);
    }

    /**
     * The goal id travels as the long extra "id", which onCreate reads back.
     */
    public static void openActivity(Context context, long goalId) {
        Intent intent = new Intent(context, GoalTransactionActivity.class);
        intent.putExtra("id", goalId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_transaction);

        // ViewModelProvider hands back the same view model after a configuration change, so its
        // date window and start date outlive this activity instance.
        viewModel=new ViewModelProvider(this).get(GoalTransactionViewModel.class);

        context = this;
        //init toolbar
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

        depositAmountView = findViewById(R.id.depositAmount);
        withdrawalAmountView = findViewById(R.id.withdrawalAmount);
        dateRange = findViewById(R.id.dateRange);

//Init range date spinner
        rangeDateSpinner = findViewById(R.id.rangeDateSpinner);

        StatsDateSpinnerAdapter dataAdapter = new StatsDateSpinnerAdapter(context,
                R.layout.item_date_spinner, getResources().getStringArray(R.array.dates));
        rangeDateSpinner.setAdapter(dataAdapter);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Position 0 is WEEKLY in the view model's constants. The Spinner's own first
        // onItemSelected for it reaches setDateWindow(0) after init has already set WEEKLY, so it
        // triggers no second fetch.
        rangeDateSpinner.setSelection(0);
        rangeDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The position is passed on unchanged as the window constant, so the entry at
                // position n selects the constant whose value is n, from 0 for WEEKLY up to 4 for
                // LIFETIME.
                int position = rangeDateSpinner.getSelectedItemPosition();
                viewModel.setDateWindow(position);


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        //Init list
        list = findViewById(R.id.list);
        linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        goalTransactionAdapter = new GoalTransactionAdapter(context);
        list.setLayoutManager(linearLayoutManager);
        // set the adapter
        list.setAdapter(goalTransactionAdapter);

        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager, 1) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Lists of two items or fewer never request another page.
                if (totalItemsCount <= 2) return;
                // The current item count is passed as the point the next page starts from, so
                // after a first page of 30 rows the next request starts at 30.
                viewModel.loadMoreTransactions(totalItemsCount);

                Log.v("Load", "load more: " + totalItemsCount + "-" + (totalItemsCount + 5));
            }

            @Override
            public void onScroll(RecyclerView view, int dx, int dy) {

            }
        };

        list.addOnScrollListener(scrollListener);

        // Assigned before init below, because the view model calls it without a null check when a
        // fetch finishes.
        viewModel.callback= new GoalTransactionViewModel.Callback() {
            @Override
            public void onTransactionsLoaded(GoalTransactionHistory history) {
                refresh(history);
            }

            @Override
            public void onMoreTransactionsLoaded(List<GoalTransaction> list) {
                goalTransactionAdapter.addTransactions(list);
            }

            @Override
            public void onError(String message) {

            }
        };

        // Without the extra, null is passed rather than getLongExtra's default of 0.
        if (getIntent().hasExtra("id")) {
            viewModel.init(getIntent().getLongExtra("id", 0));
        } else {
            viewModel.init(null);
        }
    }

    /**
     * Replaces the whole list and both totals after a window is fetched; the totals use the
     * history's own currency.
     */
    public void refresh(GoalTransactionHistory history) {

        goalTransactionAdapter.setTransactions(history.transactions);
        // Reset right after the list is replaced, so the endless-scroll listener counts from the
        // new list rather than the old one.
        scrollListener.resetState();

        depositAmountView.setText(Formatter.formatPriceCurrencyShort(history.depositTotal, history.currency));
        withdrawalAmountView.setText(Formatter.formatPriceCurrencyShort(history.withdrawTotal, history.currency));

        // A null start date means the LIFETIME window and is shown as the "forever" string; any
        // other window is shown as its start date up to today.
        if(viewModel.getStartDate()==null){
            dateRange.setText(getString(R.string.forever));
        } else {
            dateRange.setText(Formatter.formatDate(viewModel.getStartDate(),context) + " - "  + Formatter.formatDate(new Date(),context));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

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
