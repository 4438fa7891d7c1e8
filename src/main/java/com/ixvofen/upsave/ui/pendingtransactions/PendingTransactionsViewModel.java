/*
 * Loads pending transactions through the repository, deletes them through the transaction service,
 * and reports both outcomes to a single Callback. The activity sets that Callback before it calls
 * init. A successful delete invalidates the pending and budget data and then runs refresh, so the
 * screen receives the new list through the same onPendingTransactionsLoaded path as the first
 * load.
 */
package com.ixvofen.upsave.ui.pendingtransactions;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.upsave.entities.PendingTransaction;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.network.Status;
import com.ixvofen.upsave.repositories.BudgetRepository;
import com.ixvofen.upsave.repositories.TransactionRepository;
import com.ixvofen.upsave.services.TransactionService;

import java.util.List;

public class PendingTransactionsViewModel extends AndroidViewModel {
    TransactionRepository transactionRepository;
    /**
     * Set by the activity. refresh and the delete callbacks call it without a null check, so it
     * must be set before init or any delete.
     */
    Callback callback;
    TransactionService transactionService;
    List<PendingTransaction> pendingTransactions;

    public PendingTransactionsViewModel(Application application) {
        super(application);
        transactionRepository = TransactionRepository.getInstance(getApplication());
        transactionService = new TransactionService(getApplication());
    }

    public void init() {
        refresh();
    }

    public void refresh() {
        transactionRepository.getPending(true, new OnDoneListener<Resource<List<PendingTransaction>>>() {
            @Override
            public void onSuccess(Resource<List<PendingTransaction>> result) {
                // An ERROR status is reported but does not end the method. If the result still
                // carries data, that data is delivered too, together with the ERROR status.
                if (result.status == Status.ERROR) {
                    callback.onError(result.message);
                }
                // Null data ends the method with no list update, so the screen keeps whatever it
                // already shows.
                if (result.data == null) {
                    return;
                }
                pendingTransactions = result.data;
                callback.onPendingTransactionsLoaded(pendingTransactions, result.status);
            }
        });
    }

    public void deletePendingTransaction(long id) {
        transactionService.deletePendingTransaction(id, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long object) {
                // Pending and budget data are invalidated first, and refresh runs after, so the
                // reload comes after the invalidation.
                TransactionRepository.invalidatePendingTransactions(getApplication());
                BudgetRepository.invalidateBudget(getApplication());
                refresh();
            }

            @Override
            public void onFailure(String error) {
                callback.onError(error);
            }
        });
    }

    //callback interface
    public interface Callback {
        void onPendingTransactionsLoaded(List<PendingTransaction> pendingTransactions, Status status);

        void onError(String error);

    }
}
