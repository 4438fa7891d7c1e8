/*
 * Adds a deposit and a withdrawal to a goal through GoalTransactionService, then checks the goal's
 * saved amount and the past week's history. addTransaction is shared with the stats test, and it
 * fails on the spot unless saving gives back a Long id.
 */
package com.ixvofen.upsave.services;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.entities.GoalTransaction;
import com.ixvofen.upsave.entities.GoalTransactionHistory;
import com.ixvofen.upsave.repositories.GoalRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

public class GoalTransactionServiceTest extends ServerTestCase {

    /** Adds a deposit or withdrawal as the add-goal-transaction screen does. */
    static void addTransaction(Context context, long goalId, float amount, boolean isDeposit) {
        GoalTransaction transaction = new GoalTransaction();
        transaction.amount = amount;
        transaction.isDeposit = isDeposit;
        transaction.goalId = goalId;
        Outcome<Long> added = new Outcome<>();
        new GoalTransactionService(context).saveTransaction(transaction, added);
        // A failed save gives a value other than a Long id, so the class check stops the test at
        // the failing step.
        assertEquals(Long.class, added.get().getClass());
    }

    @Test
    public void depositsAndWithdrawalsChangeTheSavedAmountAndAreInTheHistory() {
        register("ann@example.com");
        long goalId = GoalServiceTest.saveGoal(context, "Car", null);
        addTransaction(context, goalId, 25.5f, true);
        addTransaction(context, goalId, 5.5f, false);

        Loaded<Goal> goal = new Loaded<>();
        new GoalRepository(RuntimeEnvironment.getApplication()).getGoal(goalId, 0, true, goal);
        // The deposit of 25.5 minus the withdrawal of 5.5 leaves 20, both for the goal and in the
        // one user's share.
        assertEquals(20, goal.get().saved, 0.001);
        assertEquals(20, goal.get().userSaving.get(0).saved, 0.001);

        Calendar weekAgo = Calendar.getInstance();
        // Six days back up to now covers both transactions just added.
        weekAgo.add(Calendar.DAY_OF_YEAR, -6);
        Outcome<GoalTransactionHistory> history = new Outcome<>();
        new GoalTransactionService(context).getTransactions(goalId, weekAgo.getTime(), new Date(), 0, 30, history);
        GoalTransactionHistory h = (GoalTransactionHistory) history.get();
        assertEquals(2, h.transactions.size());
        // The totals are kept apart, 25.5 deposited and 5.5 withdrawn, rather than netted.
        assertEquals(25.5, h.depositTotal, 0.001);
        assertEquals(5.5, h.withdrawTotal, 0.001);
    }
}
