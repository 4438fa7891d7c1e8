/*
 * Base for budget tests. Before each test it registers a logged-in user on the test server and
 * advances the clock. It builds data through the app's own BudgetService and TransactionService,
 * so the server holds it as the app would have saved it, and plan and record take their results
 * from an Outcome. choose taps an entry in a list dialog opened by the code under test.
 */
package com.ixvofen.upsave.ui.budget;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.entities.BudgetPlan;
import com.ixvofen.upsave.entities.Category;
import com.ixvofen.upsave.entities.Transaction;
import com.ixvofen.upsave.services.BudgetService;
import com.ixvofen.upsave.services.TransactionService;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/** Budget jobs: a logged-in user, and this month's plan and transactions made through the app's services. */
public abstract class BudgetTestCase extends ServerTestCase {

    /**
     * One instant serves the whole test, so "this month" means the same month for plans and for
     * the screen's checks.
     */
    protected final Calendar now = Calendar.getInstance();

    @Before
    public void login() {
        register("budget@example.com");
        // a device that has been up for a while: the cache's rate limiter counts from boot
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
    }

    protected static Category category(String name, double planned) {
        Category category = new Category();
        // The id is the lowercased name, so two category("Food", ...) calls refer to the same
        // "food" category on the server.
        category.id = name.toLowerCase();
        category.name = name;
        category.plannedAmount = planned;
        return category;
    }

    /** Saves this month's plan. */
    protected BudgetPlan plan(double income, Category... categories) {
        return plan(now, income, categories);
    }

    /** Saves the plan of the month. */
    protected BudgetPlan plan(Calendar month, double income, Category... categories) {
        BudgetPlan plan = new BudgetPlan();
        plan.month = month.getTime();
        plan.plannedIncome = income;
        plan.categories.addAll(java.util.Arrays.asList(categories));
        Outcome<BudgetPlan> outcome = new Outcome<>();
        // Calendar.MONTH counts from 0, so the service gets months 1 to 12.
        new BudgetService(context).saveBudgetPlan(plan, month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR), outcome);
        // Returns the plan that the service reported back after saving.
        return (BudgetPlan) outcome.get();
    }

    /** Records a transaction dated now: an expense in the category, or income when it is null. */
    protected long record(Category category, double amount) {
        return record(category, amount, false);
    }

    /** Records a monthly expense dated a month ago: the server then proposes this month's copy as pending. */
    protected long repeating(Category category, double amount) {
        return record(category, amount, true);
    }

    private long record(Category category, double amount, boolean monthly) {
        Transaction transaction = new Transaction();
        transaction.repeatMonthly = monthly;
        // The amount is stored as a float, so it keeps only float precision.
        transaction.amount = (float) amount;
        // A null category means income, filed under the name "Income" with no category id.
        transaction.type = category == null ? Transaction.INCOME : Transaction.EXPENSE;
        transaction.categoryId = category == null ? null : category.id;
        transaction.categoryName = category == null ? "Income" : category.name;
        Calendar made = Calendar.getInstance();
        // A monthly transaction is dated one month back; all others are dated now.
        made.add(Calendar.MONTH, monthly ? -1 : 0);
        transaction.dateMade = made.getTime();
        Outcome<Long> outcome = new Outcome<>();
        new TransactionService(context).saveTransaction(transaction, outcome);
        return (Long) outcome.get();
    }

    /** Taps the item with this text in the list dialog on screen (the dialogs' own RecyclerView). */
    protected static void choose(String item) {
        android.support.v7.widget.RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog's list has no child rows until it is measured and laid out; 480 by 2000
        // pixels gives the rows room before the search.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Only rows laid out in that area are searched, and the title text must match exactly.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.md_title)).getText().toString().equals(item)) {
                row.performClick();
                return;
            }
        }
        // Fails the test, naming the item, when no row carries that text.
        throw new AssertionError("no " + item);
    }
}
