/*
 * Checks that StatsRepository sums only what falls inside the requested range: a goal deposit and
 * an income within the last month count, while an income three months back does not. addIncome
 * books an income through TransactionService and fails at once if no Long id comes back.
 */
package com.ixvofen.upsave.services;

import static org.junit.Assert.assertEquals;

import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.entities.Transaction;
import com.ixvofen.upsave.entities.stats.Stats;
import com.ixvofen.upsave.repositories.StatsRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

public class StatsServiceTest extends ServerTestCase {

    private void addIncome(float amount, Date madeAt) {
        Transaction income = new Transaction();
        income.amount = amount;
        income.categoryName = "Income";
        income.type = Transaction.INCOME;
        income.dateMade = madeAt;
        Outcome<Long> saved = new Outcome<>();
        new TransactionService(context).saveTransaction(income, saved);
        assertEquals(Long.class, saved.get().getClass());
    }

    @Test
    public void statsSumWhatFallsInTheRange() {
        register("ann@example.com");
        long goalId = GoalServiceTest.saveGoal(context, "Car", null);
        GoalTransactionServiceTest.addTransaction(context, goalId, 30, true);
        Calendar cal = Calendar.getInstance();
        addIncome(100, cal.getTime());
        // Three months back lies outside the one-month range used below, so this 40 must not be
        // counted.
        cal.add(Calendar.MONTH, -3);
        addIncome(40, cal.getTime());

        // the stats screen's default range: one month ago until now
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -1);
        Loaded<Stats> stats = new Loaded<>();
        new StatsRepository(RuntimeEnvironment.getApplication()).getStats(0, start.getTime(), new Date(), true, stats);
        // Savings total the 30 deposit, all of it under the one goal. Income is 100 rather than
        // 140, and expenses are 0 since none were made.
        assertEquals(30, stats.get().sections[Stats.SAVINGS].getTotal(), 0.001);
        assertEquals("Car", stats.get().sections[Stats.SAVINGS].distribution.get(0).getName());
        assertEquals(100, stats.get().sections[Stats.INCOME].getTotal(), 0.001);
        assertEquals(0, stats.get().sections[Stats.EXPENSES].getTotal(), 0.001);
    }
}
