/*
 * Wraps the budget and transaction API routes, turning BaseService callbacks into OnEventListener
 * success or failure calls. The read methods send month and year as query parameters on a GET with
 * a 2500 ms timeout and no caching, while saveBudgetPlan posts form fields instead. Every listener
 * here returns true from onError, so BaseService never shows its own toast and the caller must
 * display failures. A 401 reply logs the user out inside BaseService and reaches neither onSuccess
 * nor onFailure.
 */
package com.ixvofen.upsave.services;

import android.content.Context;
import android.util.Log;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.BudgetPlan;
import com.ixvofen.upsave.listeners.OnEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BudgetService {
    BaseService baseService;
    Context context;
    static final String TAG = "Budget Service";

    public BudgetService(Context context) {
        this.baseService = new BaseService(context);
        this.context = context;
    }

    /**
     * category_id and type are optional filters, each added to the query only when non-null. With
     * both null, only month and year are sent.
     */
    public void getMonthlyTransactionsJSON(int month, int year,String category_id, Integer type,OnEventListener<String> onEventListener) {
        Map<String, String> params = new HashMap<>();
        params.put("month", month + "");
        params.put("year", year+ "");
        if (category_id != null)
        {
            params.put("category_id", category_id+ "");
        }
        if (type != null)
        {
            params.put("type", type+ "");
        }
        // The 2500 ms value replaces Volley's default timeout. This GET calls onResponse only with
        // non-null data, so data.toString() below always has an object to work on.
        baseService.GET("/transactions", params,2500,false,new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                // The data object is passed on as raw JSON text for the caller to parse.
                onEventListener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String message, int code, boolean internetError) {
                Log.v(TAG, "error: " + message);
                onEventListener.onFailure(message);
                // Returning true suppresses BaseService's toast. message may be null when the
                // server's error body had no message.
                return true;
            }
        });
    }

    public void getBudgetJSON(int month, int year, OnEventListener<String> onEventListener) {
        Map<String, String> params = new HashMap<>();
        params.put("month", month + "");
        params.put("year", year+ "");
        // Same query, timeout and callbacks as above, but against the budget route.
        baseService.GET("/budget", params,2500,false,new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                onEventListener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String message, int code, boolean internetError) {
                Log.v(TAG, "error: " + message);
                onEventListener.onFailure(message);
                return true;
            }
        });
    }

    /**
     * Passes on the raw budget plan JSON text; getBudgetPlan reads the same route but parses it.
     */
    public void getBudgetPlanJSON( int month, int year, OnEventListener<String> onEventListener) {
        Map<String, String> params = new HashMap<>();
        params.put("month", month + "");
        params.put("year", year+ "");
        baseService.GET("/budgetplan", params,2500,false,new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                onEventListener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String message, int code, boolean internetError) {
                Log.v(TAG, "error: " + message);
                onEventListener.onFailure(message);
                return true;
            }
        });
    }

    /**
     * If parsing fails, onEventListener gets onFailure with the internal server error text.
     */
    public void getBudgetPlan(int month, int year, OnEventListener<BudgetPlan> onEventListener) {
        Map<String, String> params = new HashMap<>();
        params.put("month", month + "");
        params.put("year", year+ "");
        baseService.GET("/budgetplan", params,2500,false,  new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                BudgetPlan plan = new BudgetPlan();
                try {
                    // fromJSON fills the new plan from the data object, and onSuccess runs only if
                    // that completes without a JSONException.
                    plan.fromJSON(data);
                    onEventListener.onSuccess(plan);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onEventListener.onFailure(context.getString(R.string.error_internal_server));
                }
            }

            @Override
            public boolean onError(String message, int code, boolean internetError) {
                Log.v(TAG, "error: " + message);
                onEventListener.onFailure(message);
                return true;
            }
        });
    }

    /**
     * The plan is serialized to JSON text and sent as the single form field "add" next to month
     * and year. The server therefore receives form-encoded values rather than a JSON body.
     */
    public void saveBudgetPlan(BudgetPlan budgetPlan, int month, int year, OnEventListener<BudgetPlan> onEventListener) {
        Map<String, String> params = new HashMap<>();
        params.put("add", budgetPlan.toJSONObject().toString());
        params.put("month", month + "");
        params.put("year", year+ "");
        Log.v("plan",budgetPlan.toJSONObject().toString());
        baseService.POST("/budgetplan", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                // POST goes through stringRequest, which can deliver null. That happens after an
                // error has already reached onError, or for a 200 reply without data, which then
                // reaches neither callback here.
                if (data == null) {
                    return;
                }
                Log.v(TAG, "data:" + data.toString());
                BudgetPlan plan = new BudgetPlan();
                try {
                    plan.fromJSON(data);
                    onEventListener.onSuccess(plan);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onEventListener.onFailure(context.getString(R.string.error_internal_server));
                }
            }

            @Override
            public boolean onError(String message, int code, boolean internetError) {
                // Unlike the read methods, errors here are passed on without being logged.
                onEventListener.onFailure(message);
                return true;
            }
        });
    }

}
