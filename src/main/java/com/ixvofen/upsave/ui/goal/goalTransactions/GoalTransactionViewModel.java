/*
 * Holds the goal id, the chosen date window and its start date, and fetches transactions through
 * GoalTransactionService for the range from the start date up to now. A window change recomputes
 * the start date. When the window differs from the last one, it also refetches the first page;
 * later pages are fetched from the count already shown. Results and failures go out through the
 * Callback, which must be set before init because it is called without a null check.
 */
package com.ixvofen.upsave.ui.goal.goalTransactions;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.upsave.entities.GoalTransaction;
import com.ixvofen.upsave.entities.GoalTransactionHistory;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.services.GoalTransactionService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GoalTransactionViewModel extends AndroidViewModel {
    GoalTransactionService transactionService;

    Long goalId = null;

    Callback callback;

    /**
     * Window constants, matching spinner positions 0 to 4 in the activity.
     */
    public static final int WEEKLY = 0;
    public static final int FORTNIGHTLY = 1;
    public static final int MONTHLY = 2;
    public static final int YEARLY = 3;
    public static final int LIFETIME = 4;


    /**
     * -1 matches no constant, so the first setDateWindow always fetches.
     */
    int timewindow = -1;

    /**
     * Lower bound of the fetch; it is null for LIFETIME and is passed to the service that way.
     */
    Date startDate;


    public GoalTransactionViewModel(Application application) {
        super(application);

        transactionService = new GoalTransactionService(application);
    }

    public void init(Long goalId) {
        this.goalId = goalId;

        // Goes through setDateWindow, so a repeated init on an instance already at WEEKLY updates
        // the start date but fetches nothing.
        setDateWindow(WEEKLY);
    }

    public void setDateWindow(int dateWindow) {

        // The start date is recomputed before the equality check, so picking the same window again
        // moves the start date to the current day without a refetch.
        if (dateWindow == LIFETIME) {
            startDate = null;
        } else {
            setStartDate(new Date(getFirstTimestamp(dateWindow)));
        }

        if (dateWindow == timewindow) return;
        timewindow = dateWindow;
        refresh();
    }

    public void setStartDate(Date d) {
        startDate = d;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Always asks with 0 as the fourth argument and 30 as the fifth, covering startDate up to the
     * moment of the call.
     */
    public void refresh() {
        //Fetch a number of transactions every time
        transactionService.getTransactions(goalId, startDate, new Date(), 0, 30, new OnEventListener<GoalTransactionHistory>() {
            @Override
            public void onSuccess(GoalTransactionHistory object) {

                callback.onTransactionsLoaded(object);
            }

            @Override
            public void onFailure(String e) {
                callback.onError(e);
            }
        });
    }

    public void loadMoreTransactions(int totalItemsCount) {
        // Same range and count as refresh, but starting from the number of rows already shown;
        // only the returned list is used and appended, not its totals.
        transactionService.getTransactions(goalId, startDate, new Date(), totalItemsCount, 30, new OnEventListener<GoalTransactionHistory>() {
            @Override
            public void onSuccess(GoalTransactionHistory object) {

                callback.onMoreTransactionsLoaded(object.transactions);
            }

            @Override
            public void onFailure(String e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Counts back whole days from the end of today. For WEEKLY that is the midnight ending today
     * minus 7 × 86,400,000 = 604,800,000 ms, which is the start of the day six days ago, so the
     * window holds today plus six earlier days. Any other value, LIFETIME included, goes back one
     * day.
     */
    public long getFirstTimestamp(int dateWindow) {
        long startTimestamp;
        if (dateWindow == GoalTransactionViewModel.WEEKLY) {
            startTimestamp = getLastTimestamp(dateWindow) - (1000L * 60 * 60 * 24 * 7);
        } else if (dateWindow == GoalTransactionViewModel.FORTNIGHTLY) {
            startTimestamp = getLastTimestamp(dateWindow) - (1000L * 60 * 60 * 24 * 14);
        } else if (dateWindow == GoalTransactionViewModel.MONTHLY) {
            startTimestamp = getLastTimestamp(dateWindow) - (1000L * 60 * 60 * 24 * 30);
        } else if (dateWindow == GoalTransactionViewModel.YEARLY) {
            startTimestamp = getLastTimestamp(dateWindow) - (1000L * 60 * 60 * 24 * 365);
        } else {
            startTimestamp = getLastTimestamp(dateWindow) - (1000L * 60 * 60 * 24);
        }
        return startTimestamp;

    }

    public long getLastTimestamp(int dateWindow) {
        Calendar c = Calendar.getInstance();   // this takes current date
        c.setTime(new Date());
        // HOUR_OF_DAY 24 is rolled over by the lenient Calendar into midnight at the start of
        // tomorrow, which marks the end of today.
        c.set(Calendar.HOUR_OF_DAY, 24);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // For YEARLY the day is first moved to the last day of this month, so with hour 24 the end
        // becomes midnight at the start of next month. For example, on 10 June it is 1 July 00:00,
        // and the start is 365 days before that.
        if (dateWindow == YEARLY) {
            c.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        // setDateWindow never asks for LIFETIME timestamps, so this branch only affects direct
        // callers.
        if (dateWindow == LIFETIME) {
            c.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        return c.getTimeInMillis();
    }

    /**
     * Delivers first-page histories, appended pages and failure messages back to the view.
     */
    public interface Callback {
        void onTransactionsLoaded(GoalTransactionHistory history);

        void onMoreTransactionsLoaded(List<GoalTransaction> list);

        void onError(String e);
    }
}
