/*
 * Saves a budget plan for the current month through BudgetService and reads it back, then books an
 * expense through TransactionService and checks it through BudgetRepository's budget and monthly
 * transaction views. month and year come from one Calendar taken when the test object is built, so
 * the plan, the expense and every query target the same month. savePlan returns the server's copy
 * of the plan, whose category id is needed afterwards.
 */
package com.ixvofen.upsave.services;

import static org.junit.Assert.assertEquals;

import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.entities.Budget;
import com.ixvofen.upsave.entities.BudgetPlan;
import com.ixvofen.upsave.entities.Category;
import com.ixvofen.upsave.entities.MonthlyTransactions;
import com.ixvofen.upsave.entities.Transaction;
import com.ixvofen.upsave.repositories.BudgetRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

public class BudgetServiceTest extends ServerTestCase {
    private final Calendar monthCal = Calendar.getInstance();
    /**
     * Calendar.MONTH counts from zero, so adding 1 gives the 1 to 12 month that the services take.
     */
    private final int month = monthCal.get(Calendar.MONTH) + 1;
    private final int year = monthCal.get(Calendar.YEAR);

    /** Saves this month's plan as the budget editor does: income 2000, "Food" planned at 300. */
    private BudgetPlan savePlan() {
        BudgetPlan plan = new BudgetPlan();
        // newCategory adds the entry that is then filled in as the first category.
        plan.newCategory();
        Category food = plan.categories.get(0);
        food.name = "Food";
        food.plannedAmount = 300;
        food.iconUrl = "food/apple.svg";
        plan.month = monthCal.getTime();
        plan.plannedIncome = 2000;
        Outcome<BudgetPlan> saved = new Outcome<>();
        new BudgetService(context).saveBudgetPlan(plan, month, year, saved);
        // The returned plan is the server's copy, so its category carries the id assigned on save.
        return (BudgetPlan) saved.get();
    }

    @Test
    public void aBudgetPlanIsSavedAndReadBack() {
        register("ann@example.com");
        String foodId = savePlan().categories.get(0).id;

        Outcome<BudgetPlan> read = new Outcome<>();
        new BudgetService(context).getBudgetPlan(month, year, read);
        BudgetPlan plan = (BudgetPlan) read.get();
        assertEquals(2000, plan.plannedIncome, 0.001);
        // Planned saving is derived: income 2000 minus the 300 planned for Food gives 1700.
        assertEquals(1700, plan.plannedSaving, 0.001);
        assertEquals(1, plan.categories.size());
        assertEquals(foodId, plan.categories.get(0).id);
        assertEquals("Food", plan.categories.get(0).name);
        assertEquals(300, plan.categories.get(0).plannedAmount, 0.001);
    }

    @Test
    public void anExpenseShowsInTheMonthsBudgetAndTransactions() {
        register("ann@example.com");
        Category food = savePlan().categories.get(0);
        Transaction expense = new Transaction();
        expense.amount = 12.5f;
        expense.name = "Lunch";
        expense.categoryName = food.name;
        // Both the category name and the id are set, so the expense can be matched to Food in the
        // budget.
        expense.categoryId = food.id;
        expense.type = Transaction.EXPENSE;
        expense.dateMade = monthCal.getTime();
        Outcome<Long> saved = new Outcome<>();
        new TransactionService(context).saveTransaction(expense, saved);
        assertEquals(Long.class, saved.get().getClass());

        BudgetRepository budgetRepository = new BudgetRepository(RuntimeEnvironment.getApplication());
        Loaded<Budget> budget = new Loaded<>();
        budgetRepository.getBudget(month, year, true, budget);
        // The 12.5 lands on Food's spentAmount and none of it on otherSpent, so the expense was
        // counted under its planned category.
        assertEquals(12.5, budget.get().budgetPlan.categories.get(0).spentAmount, 0.001);
        assertEquals(0, budget.get().otherSpent, 0.001);

        Loaded<MonthlyTransactions> monthly = new Loaded<>();
        budgetRepository.getTransactions(month, year, false, monthly);
        assertEquals(1, monthly.get().transactions.size());
        assertEquals("Lunch", monthly.get().transactions.get(0).name);
        // The same 12.5 is the month's expense total.
        assertEquals(12.5, monthly.get().expenseTotal, 0.001);
    }
}
