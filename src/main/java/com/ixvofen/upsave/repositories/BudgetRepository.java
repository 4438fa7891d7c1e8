/*
 * Fetches a month's budget, budget plan and transaction list from BudgetService, caching each raw
 * JSON reply under a key built from the request's parameters. Each getter creates a SimpleCache
 * whose createCall override issues the matching service request. The string that SimpleCache
 * reports back is decoded into an entity and passed to the caller's listener inside a Resource
 * that keeps the same status. One shared instance, with its Application and AppExecutors, backs
 * every request, and invalidateBudget clears all three key families at once.
 */
package com.ixvofen.upsave.repositories;

import android.app.Application;
import android.content.Context;

import com.ixvofen.upsave.entities.Budget;
import com.ixvofen.upsave.entities.BudgetPlan;
import com.ixvofen.upsave.entities.MonthlyTransactions;
import com.ixvofen.upsave.helpers.AppExecutors;
import com.ixvofen.upsave.helpers.RateLimiter;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.network.SimpleCache;
import com.ixvofen.upsave.services.BudgetService;

import org.json.JSONException;
import org.json.JSONObject;

public class BudgetRepository {
    /**
     * Process-wide instance handed out by getInstance; it stays null until the first call.
     */
    static BudgetRepository budgetRepository;

    Application application;
    BudgetService budgetService;

    /**
     * Creates the instance on the first call only, so the Application passed then is the one kept
     * and later arguments are ignored.
     */
    public static BudgetRepository getInstance(Application application) {
        if (budgetRepository == null) {
            budgetRepository = new BudgetRepository(application);
        }
        return budgetRepository;
    }

    /**
     * Shared by every SimpleCache this repository creates.
     */
    AppExecutors mAppExecutors = new AppExecutors();

    public BudgetRepository(Application application) {
        this.application = application;
        budgetService = new BudgetService(application);
    }


    /**
     * Unfiltered request: category and timeline are null, and they appear literally as "null" in
     * the cache key.
     */
    public void getTransactions(int month, int year, boolean refresh, OnDoneListener<Resource<MonthlyTransactions>> onDoneListener) {
        getTransactions(month, year, null, null, refresh, onDoneListener);
    }

    public void getTransactions(int month, int year, String categoryId, Integer timelineId, boolean refresh, OnDoneListener<Resource<MonthlyTransactions>> onDoneListener) {
        // Every filter is part of the key, so each combination is cached separately. The prefix
        // plus "_" gives a double underscore, e.g. month 3 with no filters yields
        // "budget_trans__3_<year>_null_null". All keys in this class begin with "budget", which
        // invalidateBudget relies on.
        new SimpleCache("budget_trans_" + "_" + month + "_" + year + "_" + categoryId + "_" + timelineId, refresh, application, mAppExecutors, new OnDoneListener<Resource<String>>() {
            @Override
            public void onSuccess(Resource<String> result) {
                // The status passes through unchanged while the body is decoded; a null or
                // unparsable body yields null data, and the third Resource argument is always null
                // here.
                onDoneListener.onSuccess(new Resource<MonthlyTransactions>(result.status, decodeTransactionsMonth(result.data), null));
            }
        }) {
            @Override
            protected void createCall(String key, OnEventListener onEventListener) {
                // Runs only when SimpleCache asks for a request; the captured month, year and
                // filters drive the call, not the key argument.
                budgetService.getMonthlyTransactionsJSON(month, year, categoryId, timelineId, onEventListener);
            }
        };
    }

    /**
     * Returns null for null input, for text that is not a JSON object, or when fromJSON throws
     * JSONException, logging the error; a partly filled object is never returned.
     */
    public MonthlyTransactions decodeTransactionsMonth(String result) {
        if (result == null) {
            return null;
        }
        JSONObject jsonObject;
        MonthlyTransactions transactionsMonth = null;
        try {
            jsonObject = new JSONObject(result);
            transactionsMonth = new MonthlyTransactions();
            transactionsMonth.fromJSON(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return transactionsMonth;
    }

    public void getBudget(int month, int year, boolean refresh, OnDoneListener<Resource<Budget>> onDoneListener) {
        // Key is "budget__<month>_<year>", distinct from the plan key
        // "budget_plan__<month>_<year>", so the two never collide.
        new SimpleCache("budget_" + "_" + month + "_" + year, refresh, application, mAppExecutors, new OnDoneListener<Resource<String>>() {
            @Override
            public void onSuccess(Resource<String> result) {
                onDoneListener.onSuccess(new Resource<Budget>(result.status, decodeBudget(result.data), null));
            }
        }) {
            @Override
            protected void createCall(String key, OnEventListener onEventListener) {
                budgetService.getBudgetJSON(month, year, onEventListener);
            }
        };
    }

    /**
     * Same contract as decodeTransactionsMonth: null in, or any JSONException, gives null out.
     */
    public Budget decodeBudget(String result) {
        if (result == null) {
            return null;
        }
        JSONObject jsonObject;
        Budget budget = null;
        try {
            jsonObject = new JSONObject(result);
            budget = new Budget();
            budget.fromJSON(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return budget;
    }

    public void getBudgetPlan(int month, int year, boolean refresh, OnDoneListener<Resource<BudgetPlan>> onDoneListener) {
        // This key also starts with "budget", so invalidateBudget clears plans too.
        new SimpleCache("budget_plan_" + "_" + month + "_" + year, refresh, application, mAppExecutors, new OnDoneListener<Resource<String>>() {
            @Override
            public void onSuccess(Resource<String> result) {
                onDoneListener.onSuccess(new Resource<BudgetPlan>(result.status, decodeBudgetPlan(result.data), null));
            }
        }) {
            @Override
            protected void createCall(String key, OnEventListener onEventListener) {
                budgetService.getBudgetPlanJSON(month, year, onEventListener);
            }
        };
    }

    public BudgetPlan decodeBudgetPlan(String result) {
        if (result == null) {
            return null;
        }
        JSONObject jsonObject;
        BudgetPlan budgetPlan = null;
        try {
            jsonObject = new JSONObject(result);
            budgetPlan = new BudgetPlan();
            budgetPlan.fromJSON(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return budgetPlan;
    }

    /**
     * A single prefix match removes transaction, budget and plan keys for every month and filter.
     * It is static, so any Context can call it without an instance.
     */
    public static void invalidateBudget(Context context) {
        RateLimiter.invalidateStartingWith(context, "budget");
    }
}
