/*
 * Reads and writes goal transactions through this instance's BaseService and reports results
 * through an OnEventListener. getTransactions builds a paged query with optional day-precision
 * date bounds, picks either a per-goal or a global path, and parses the reply into a
 * GoalTransactionHistory. saveTransaction posts the serialized transaction and returns the new id.
 * delete posts to the transaction's delete path and reports 0. Parse failures become the context's
 * internal-server-error string.
 */
package com.ixvofen.upsave.services;

import android.content.Context;
import android.util.Log;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.GoalTransaction;
import com.ixvofen.upsave.entities.GoalTransactionHistory;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.network.Decoder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoalTransactionService {
    BaseService baseService;
    static final String TAG = "goal tran Service";
    Context context;

    public GoalTransactionService(Context context) {
        baseService = new BaseService(context);
        this.context = context;
    }

    /*
        -- Get transactions (of one goal, or all when goalId is null) --
     */
    public void getTransactions(Long goalId, Date startDate, Date endDate, int start, int limit, final OnEventListener<GoalTransactionHistory> listener) {
        // start and limit are sent as decimal text, so 20 and 10 become "20" and "10"; neither is
        // range-checked here.
        Map<String, String> params = new HashMap<>();
        params.put("start", start + "");
        params.put("limit", limit + "");
        // The pattern gives year-month-day with no time part, so the bounds are whole days; a new
        // instance is made for each call, so none is shared between calls.
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

        // Each bound is optional; a null date leaves its key out of the query.
        if (startDate != null) {
            params.put("startDate", DATE_FORMAT.format(startDate) + "");
        }
        if (endDate != null) {
            params.put("endDate", DATE_FORMAT.format(endDate) + "");
        }

        String url;
        // A null goalId selects the all-transactions path; goalId 5 gives /goals/5/transactions.
        if (goalId != null) {
            url = "/goals/" + goalId + "/transactions";
        } else {
            url =  "/transactions";
        }
        baseService.GET(url, params, 2500, false, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                try {
                    GoalTransactionHistory history = new GoalTransactionHistory();
                    // A JSONException from GoalTransactionHistory.fromJSON is turned into the
                    // internal-server-error string.
                    history.fromJSON(data);
                    listener.onSuccess(history);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(context.getString(R.string.error_internal_server));
                }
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
        -- Save goal transaction  --
     */
    public void saveTransaction(GoalTransaction goalTransaction, final OnEventListener<Long> onEventListener) {
        Map<String, String> params = new HashMap<>();
        params.put("add", goalTransaction.toJSONObject().toString());
        // The path is built from goalTransaction.goalId, so the transaction must carry its goal id
        // before it is saved.
        baseService.POST("/goals/" + goalTransaction.goalId + "/transactions", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                // A null reply returns without notifying the listener.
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
       -- Delete goal transaction  --
    */
    public void delete(GoalTransaction goalTransaction, final OnEventListener<Long> onEventListener) {
        Map<String, String> params = new HashMap<>();
        // Needs both goalId and id; goal 5 with transaction 9 gives
        // /goals/5/transactions/9/delete.
        baseService.POST("/goals/" + goalTransaction.goalId + "/transactions/" + goalTransaction.id + "/delete", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (result == null) return;
                // Any non-null reply counts as success and is reported as 0L.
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
