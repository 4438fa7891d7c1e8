/*
 * Holds the selected month in a Calendar and loads that month's budget from BudgetRepository,
 * reporting back through a Callback that the screen assigns. init creates that Calendar, so it
 * must run after callback is set and before any other method. nextMonth, prevMonth and both
 * refresh overloads move or reuse the Calendar. They report the month first and then the loaded
 * budget or an error.
 */
package com.ixvofen.upsave.ui.budget;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.upsave.entities.Budget;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.network.Status;
import com.ixvofen.upsave.repositories.BudgetRepository;
import com.ixvofen.upsave.services.TransactionService;
import com.ixvofen.upsave.services.UserService;

import java.util.Calendar;
import java.util.Date;

public class BudgetViewModel extends AndroidViewModel {

    BudgetRepository budgetRepository;
    Callback callback;
    TransactionService transactionService;
    /**
     * Selected month with the day fixed to the 1st; null until init.
     */
    Calendar monthCal;

    public BudgetViewModel(Application app) {
        super(app);
        budgetRepository = new BudgetRepository(app);
        transactionService = new TransactionService(app);
    }


    public void init() {
        monthCal = Calendar.getInstance();
        monthCal.setTime(new Date());
        // The 1st, so the month shown stays before canShowGotoLastMonth's cut-off (the 28th to
        // the 31st of the creation month) even late in a month.
        monthCal.set(Calendar.DAY_OF_MONTH, 1);
        //Load budget
        refresh();
    }

    //Goto next month
    public void nextMonth() {
        monthCal.add(Calendar.MONTH, 1);
        refresh();
    }

    //Goto prev month
    public void prevMonth() {
        monthCal.add(Calendar.MONTH, -1);
        refresh();
    }

    public boolean isShowingThisMonth() {
        // Compares month and year against a fresh Calendar on each call, so the answer follows the
        // device date.
        if (monthCal.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) && monthCal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))
            return true;
        return false;
    }

    //Check if we can show the last month option.
    public boolean canShowGotoLastMonth() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(UserService.getCreatedAt(getApplication()));
        // Day 0 rolls back to the previous month's last day under Calendar's lenient default, and
        // adding a month lands near the end of the creation month. Example: created on 15 March
        // gives the last day of February, then the 28th or 29th of March. The 1st of March is
        // before that point, while the 1st of April is after it, so the arrow shows only from the
        // month after creation.
        cal.set(Calendar.DAY_OF_MONTH, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.add(Calendar.MONTH, 1);
        if (monthCal.getTime().after(cal.getTime()))
            return true;
        return false;

    }

    public int getMonth() {
        // Zero-based as in Calendar (January is 0); the repository call below adds 1.
        return monthCal.get(Calendar.MONTH);
    }

    public int getYear() {
        return monthCal.get(Calendar.YEAR);
    }

    public void refresh() {
        refresh(false);
    }

    /**
     * forceRemote is passed straight to the repository; the swipe refresh sets it and the other
     * callers do not.
     */
    public void refresh(boolean forceRemote) {
        //Loading month
        callback.onMonthSet(monthCal.getTime());

        //Load budget
        final Date month = monthCal.getTime();
        // month is captured before the request so that onSuccess can compare it with monthCal when
        // the answer arrives. Calendar's zero-based month is turned into 1 to 12 for the
        // repository.
        budgetRepository.getBudget(monthCal.get(Calendar.MONTH) + 1, monthCal.get(Calendar.YEAR), forceRemote, new OnDoneListener<Resource<Budget>>() {
            @Override
            public void onSuccess(Resource<Budget> resource) {
                // A late answer for a month the user has already left is dropped.
                if (!month.equals(monthCal.getTime()))
                    return;
                // An error goes to error() instead of onBudgetLoaded, so the screen keeps whatever
                // it showed before.
                if (resource.status == Status.ERROR) {
                    callback.error();
                    return;
                }
                //Success
                callback.onBudgetLoaded(resource);
            }
        });
    }

    /**
     * onMonthSet is called synchronously by every refresh; onBudgetLoaded and error come from the
     * repository's listener.
     */
    public interface Callback {
        void onMonthSet(Date month);

        void onBudgetLoaded(Resource<Budget> budget);

        void error();
    }


}
