/*
 * Fetches pending transactions from TransactionService, caching the raw JSON under the single key
 * "pending" through SimpleCache. The reply is decoded into a list of PendingTransaction and handed
 * to the caller in a Resource that keeps the cache's status. One shared instance holds the
 * Application, service and executors, and invalidatePendingTransactions clears that one key.
 */
package com.ixvofen.upsave.repositories;

import android.app.Application;
import android.content.Context;

import com.ixvofen.upsave.entities.PendingTransaction;
import com.ixvofen.upsave.helpers.AppExecutors;
import com.ixvofen.upsave.helpers.RateLimiter;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.network.SimpleCache;
import com.ixvofen.upsave.services.TransactionService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionRepository {
    /**
     * Process-wide instance; null until getInstance first runs.
     */
    static TransactionRepository transactionRepository;

    Application application;
    TransactionService transactionService;

    /**
     * Only the first call constructs the instance; later Application arguments are ignored.
     */
    public static TransactionRepository getInstance(Application application) {
        if (transactionRepository == null) {
            transactionRepository = new TransactionRepository(application);
        }
        return transactionRepository;
    }

    AppExecutors mAppExecutors = new AppExecutors();

    public TransactionRepository(Application application) {
        this.application = application;
        transactionService = new TransactionService(application);
    }


    public void getPending(boolean refresh, OnDoneListener<Resource<List<PendingTransaction>>> onDoneListener) {
        // One fixed key, since the request takes no parameters.
        new SimpleCache("pending", refresh, application, mAppExecutors, new OnDoneListener<Resource<String>>() {
            @Override
            public void onSuccess(Resource<String> result) {
                // Status passes through; data is null when the body is null or unparsable.
                onDoneListener.onSuccess(new Resource<List<PendingTransaction>>(result.status, decodePending(result.data), null));
            }
        }) {
            @Override
            protected void createCall(String key, OnEventListener onEventListener) {
                transactionService.getPendingJSON(onEventListener);
            }
        };
    }

    /**
     * Elements must be JSON objects, since each is cast before decoding, and they keep array
     * order. Any JSONException returns null rather than a partial list; an empty array gives an
     * empty list.
     */
    public List<PendingTransaction> decodePending(String result) {
        if (result == null) {
            return null;
        }
        JSONArray jsonArray;
        List<PendingTransaction> pendingTransactions = null;
        try {
            jsonArray = new JSONArray(result);
            pendingTransactions = new ArrayList<PendingTransaction>();
            for (int i = 0; i < jsonArray.length(); i++) {
                PendingTransaction transaction = new PendingTransaction();
                transaction.fromJSON((JSONObject) jsonArray.get(i));
                pendingTransactions.add(transaction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return pendingTransactions;
    }


    /**
     * Clears only the exact key "pending", matching the key used by getPending.
     */
    public static void invalidatePendingTransactions(Context context) {
        RateLimiter.invalidate(context, "pending");
    }

}
