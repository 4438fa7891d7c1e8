/*
 * Calls the server's transaction endpoints through this instance's BaseService and reports back
 * through an OnEventListener. Pending transactions come back as raw JSON array text, and a single
 * transaction is parsed into a Transaction. Saving returns the new id read from the "add" key, and
 * the two delete calls report 0 on any non-null reply. Parse failures during a save become the
 * context's internal-server-error string, while server error messages are passed on unchanged.
 */
package com.ixvofen.upsave.services;

import android.content.Context;
import android.util.Log;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Transaction;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.network.Decoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionService {
    BaseService baseService;
    static final String TAG = "Transaction Service";
    Context context;

    public TransactionService(Context context) {
        baseService = new BaseService(context);
        this.context = context;
    }

    /*
        -- Get pending transactions --
     */
    public void getPendingJSON( final OnEventListener<String> listener) {
        // No query values are sent; the map exists only to fit the full GET overload.
        Map<String, String> params = new HashMap<>();

        // An array listener is used because the reply to this path is read as a JSONArray.
        baseService.GET("/pending/transactions", params, 2500, false, new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:" + data.toString());
                listener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String error, int code, boolean network_error) {
                Log.v(TAG, "error: " + error);
                listener.onFailure(error);
                return false;
            }
        });
    }
    /*
        -- Get Transaction details --
     */
    public void getTransaction(Long id, final OnEventListener<Transaction> listener) {
        Map<String, String> params = new HashMap<>();
        String url;

        // The boxed Long is joined as text, so a null id yields "/transactions/null".
        url = "/transactions/"+(id);


        baseService.GET(url, params, 2500, false, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                Transaction transaction = new Transaction();
                // Transaction.fromJSON is called without a try block, so it throws no checked
                // exception.
                transaction.fromJSON(data);
                listener.onSuccess(transaction);
            }

            @Override
            public boolean onError(String error, int code, boolean network_error) {
                Log.v(TAG, "error: " + error);
                listener.onFailure(error);
                return false;
            }
        });
    }


    /*
        -- Save transaction  --
     */
    public void saveTransaction(Transaction transaction, final OnEventListener<Long> onEventListener) {
        Map<String, String> params = new HashMap<>();
        // The transaction is serialized and sent as the "add" field; the reply's "add" value is
        // the new id.
        params.put("add", transaction.toJSONObject().toString());
        baseService.POST("/transactions", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                // A null reply ends here without calling the listener.
                if (result == null) return;
                try {
                    onEventListener.onSuccess(Decoder.getLong(result, "add"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onEventListener.onFailure(context.getString(R.string.error_internal_server));
                }


            }

            @Override
            public boolean onError(String error, int code, boolean network_error) {
                onEventListener.onFailure(error);
                return true;
            }
        }, 10000);
    }


    /*
        -- Delete transaction  --
     */
    public void delete(long transactionId, final OnEventListener<Long> onEventListener) {
        Map<String, String> params = new HashMap<>();
        // The id goes in the path, so 42 gives /transactions/42/delete.
        baseService.POST("/transactions/" + transactionId + "/delete", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                // POST passes null after onError has already reported the failure.
                if (result == null) return;
                onEventListener.onSuccess(0L);
            }

            @Override
            public boolean onError(String error, int code, boolean network_error) {
                onEventListener.onFailure(error);
                return true;
            }
        }, 10000);
    }

    /*
       -- Delete pending transaction  --
    */
    public void deletePendingTransaction(long transactionId, final OnEventListener<Long> onEventListener) {
        Map<String, String> params = new HashMap<>();
        // Same flow as delete, but under the pending-transactions path.
        baseService.POST("/pending/transactions/" + transactionId + "/delete", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (result == null) return;
                // Reports 0L, not the deleted id.
                onEventListener.onSuccess(0L);
            }

            @Override
            public boolean onError(String error, int code, boolean network_error) {
                onEventListener.onFailure(error);
                return true;
            }
        }, 10000);
    }
}
