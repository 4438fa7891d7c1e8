/*
 * Shows the pending transactions in a vertical list, with a back arrow in the toolbar. The
 * activity builds the list and adapter, connects the adapter's delete taps to the view model, sets
 * itself as the view model's callback and only then calls init, so the first load has a callback
 * to report to. Loaded lists go straight into the adapter; errors, taps and long presses do
 * nothing here.
 */
package com.ixvofen.upsave.ui.pendingtransactions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.PendingTransaction;
import com.ixvofen.upsave.network.Status;

import java.util.List;

public class PendingTransactionsActivity
        extends AppCompatActivity {
    PendingTransactionsViewModel viewModel;
    PendingTransactionAdapter adapter;
    Context context;
    RecyclerView transactionList;
    Activity activity;
    Toolbar toolbar;
    TextView titleView;
    LinearLayoutManager layoutManager;

    public static void openActivity(Context context) {
        Intent i = new Intent(context, PendingTransactionsActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_transactions);
        context = this;
        activity = this;
        // The provider returns the view model tied to this activity, so it survives configuration
        // changes, while the callback below is assigned again on each onCreate.
        viewModel = new ViewModelProvider(this).get(PendingTransactionsViewModel.class);

        toolbar = findViewById(R.id.toolbar);
        // Clears the toolbar's own title; the separate title view is looked up below.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow behaves like the back key.
                onBackPressed();
            }
        });

        titleView = findViewById(R.id.title);
        transactionList = findViewById(R.id.transactionsList);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        adapter = new PendingTransactionAdapter(context);
        transactionList.setLayoutManager(layoutManager);
        transactionList.setAdapter(adapter);
        adapter.setClickListener(new PendingTransactionAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, PendingTransaction clickedItem) {

            }

            @Override
            public void onItemLongClick(View view, int position, PendingTransaction longClickedItem) {

            }

            @Override
            public void onDelete(int position, PendingTransaction deletedItem) {
                // Deletes by id. The list updates when the view model reloads after a successful
                // delete.
                viewModel.deletePendingTransaction(deletedItem.id);
            }
        });

        // Assigned before init, because init starts the load that reports through this callback.
        viewModel.callback = new PendingTransactionsViewModel.Callback() {
            @Override
            public void onPendingTransactionsLoaded(List<PendingTransaction> pendingTransactions, Status status) {
                // Replaces the whole list. The status is not read here.
                adapter.setItems(pendingTransactions);
            }

            @Override
            public void onError(String error) {

            }
        };
        viewModel.init();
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
