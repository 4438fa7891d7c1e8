/*
 * Holds the month being edited as a Calendar and routes loading and saving of its budget plan
 * through BudgetService, reporting results to the single Callback the activity sets. init must run
 * before the other methods, since it creates monthCal and starts the first load. The callback must
 * already be set by then, because the load result is delivered to it. Calendar months are 0-based,
 * so both service calls add 1.
 */
package com.ixvofen.upsave.ui.budget.edit;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.upsave.entities.BudgetPlan;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.services.BudgetService;

import java.util.Calendar;
import java.util.Date;

public class EditBudgetViewModel extends AndroidViewModel {
    BudgetService budgetService;
    Calendar monthCal;

    /**
     * The one receiver for load, save and error results; it is assigned directly by the activity.
     */
    Callback callback;


    public EditBudgetViewModel(Application application) {
        super(application);
        budgetService = new BudgetService(application);
    }


    public void refresh() {
        // The month is converted to 1-based for the service, so Calendar month 11 is requested as
        // 12.
        budgetService.getBudgetPlan(monthCal.get(Calendar.MONTH)+1, monthCal.get(Calendar.YEAR), new OnEventListener<BudgetPlan>() {
            @Override
            public void onSuccess(BudgetPlan budgetPlan) {
                callback.onBudgetLoaded(budgetPlan);
            }

            @Override
            public void onFailure(String e) {
                callback.onError(e);
            }
        });
    }

    public int getMonth() {
        return monthCal.get(Calendar.MONTH);
    }

    public int getYear() {
        return monthCal.get(Calendar.YEAR);
    }

    public Date getMonthDate() {
        // The result points at the 1st of the chosen month, at the time of day when init ran.
        return monthCal.getTime();
    }

    /**
     * Compares month and year with the current ones.
     */
    public boolean isShowingThisMonth() {
        // Calendar.getInstance is called once for each field, and both compare against the current
        // time.
        return monthCal.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
                && monthCal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Starts from the current time on the 1st, so the month does not roll over, and replaces month
     * (0-based) and year, then loads that month.
     */
    public void init(int month, int year) {
        monthCal = Calendar.getInstance();
        monthCal.set(Calendar.DAY_OF_MONTH, 1);
        monthCal.set(Calendar.MONTH, month);
        monthCal.set(Calendar.YEAR, year);
        refresh();
    }

    public void save(BudgetPlan budgetPlan){
        // The plan is stored under the month and year set by init, converted to a 1-based month as
        // in refresh.
        budgetService.saveBudgetPlan(budgetPlan, monthCal.get(Calendar.MONTH)+1, monthCal.get(Calendar.YEAR), new OnEventListener<BudgetPlan>() {
            @Override
            public void onSuccess(BudgetPlan budgetPlan) {
                callback.onSaved();
            }

            @Override
            public void onFailure(String e) {
                callback.onError(e);
            }
        });
    }

    public interface Callback {
        void onBudgetLoaded(BudgetPlan budgetPlan);
        void onSaved();
        void onError(String msg);
    }
}
