/*
 * Keeps the viewed month as a Calendar and loads that month's transactions from BudgetRepository,
 * reporting to a single Callback. init, both month steps and both successful deletes end in
 * refresh, which first reports the month and then requests its data. The callback must be set
 * before init, and init must run before any other method, since they all read monthCal.
 */
package com.ixvofen.upsave.ui.transactions;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.MonthlyTransactions;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.network.Status;
import com.ixvofen.upsave.repositories.BudgetRepository;
import com.ixvofen.upsave.services.TransactionService;
import com.ixvofen.upsave.services.UserService;

import java.util.Calendar;
import java.util.Date;

public class TransactionsViewModel extends AndroidViewModel {
    BudgetRepository budgetRepository;
    TransactionService transactionService;

    Callback callback;

    /**
     * Set to day 1 of the viewed month, with the time of day at which init ran; it stays null
     * until init is called.
     */
    Calendar monthCal;

    public TransactionsViewModel(Application application) {
        super(application);
        budgetRepository = new BudgetRepository(application);
        transactionService = new TransactionService(application);
    }

    /**
     * month uses Calendar's 0-based numbering. The day is the 1st, so the month does not roll over;
     * the time stays that of the current moment.
     */
    public void init(int month, int year) {
        monthCal = Calendar.getInstance();
        monthCal.set(Calendar.DAY_OF_MONTH, 1);
        monthCal.set(Calendar.MONTH, month);
        monthCal.set(Calendar.YEAR, year);
        refresh();
    }


    public void nextMonth() {
        // Because the day is always the 1st, adding a month never overflows; for example, Dec 1
        // becomes Jan 1 of the next year.
        monthCal.add(Calendar.MONTH, 1);
        refresh();
    }

    public void prevMonth() {
        monthCal.add(Calendar.MONTH, -1);
        refresh();
    }

    public boolean isShowingThisMonth() {
        Calendar now = Calendar.getInstance();
        // Only month and year are compared against the current moment; day and time are ignored.
        return monthCal.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && monthCal.get(Calendar.YEAR) == now.get(Calendar.YEAR);
    }

    public boolean canShowGotoLastMonth() {
        Calendar lastMonthCal = Calendar.getInstance();
        lastMonthCal.setTime(UserService.getCreatedAt(getApplication()));
        // With a lenient Calendar, day 0 resolves to the last day of the previous month, and the
        // time is moved to the start of that hour. Adding a month then gives a cutoff inside the
        // creation month: a creation date of Mar 15 becomes Feb 28, then Mar 28. A viewed month of
        // Mar 1 is not after that cutoff, so the previous arrow hides; Apr 1 is after it, so the
        // arrow shows.
        lastMonthCal.set(Calendar.DAY_OF_MONTH, 0);
        lastMonthCal.set(Calendar.HOUR_OF_DAY, 0);
        lastMonthCal.add(Calendar.MONTH, 1);
        return monthCal.getTime().after(lastMonthCal.getTime());
    }

    public void refresh() {
        // The month is reported before the load starts, so the title and arrows update without
        // waiting for data.
        callback.onMonthSet(monthCal.getTime());

        // Converts the 0-based Calendar month to the 1-based month passed to the repository, so
        // January is requested as 1.
        budgetRepository.getTransactions(monthCal.get(Calendar.MONTH) + 1, monthCal.get(Calendar.YEAR), false, new OnDoneListener<Resource<MonthlyTransactions>>() {
            @Override
            public void onSuccess(Resource<MonthlyTransactions> resource) {
                if (resource.status == Status.ERROR) {
                    callback.error();
                } else {//if loading or success..
                    // LOADING results reach onTransactionsLoaded too, possibly with null data.
                    callback.onTransactionsLoaded(resource);
                }
            }
        });
    }

    public void deleteTransactionById(long id) {
        //delete
        transactionService.delete(id, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long result) {
                // After a successful delete, invalidateBudget is called and then refresh reloads
                // the month.
                BudgetRepository.invalidateBudget(getApplication());
                refresh();
            }

            @Override
            public void onFailure(String errMsg) {
                // On failure the list is not reloaded; the message only goes to
                // Utils.reportAPIFailure.
                Utils.reportAPIFailure(getApplication(), errMsg);
            }
        });
    }


    public void deletePendingTransactionById(long id) {
        //delete
        transactionService.deletePendingTransaction(id, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long result) {
                // Mirrors deleteTransactionById, but for pending entries.
                BudgetRepository.invalidateBudget(getApplication());
                refresh();
            }

            @Override
            public void onFailure(String errMsg) {
                Utils.reportAPIFailure(getApplication(), errMsg);
            }
        });
    }

    public interface Callback {
        public void onTransactionsLoaded(Resource<MonthlyTransactions> resource);

        public void onMonthSet(@NonNull Date date);

        public void error();
    }

}
