/*
 * Checks how Goal spreads the amount left over the periods up to its target date, when a goal is
 * expired, and the percentages of saved money and elapsed time for goals, members and subgoals.
 * Dates are built relative to the current clock, so the expected values hold on any day the tests
 * run.
 */
package com.ixvofen.upsave.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

/**
 * What is left to save per period, and the goal's percentages.
 */
@RunWith(RobolectricTestRunner.class)
public class GoalTest {

    /**
     * Returns now moved by the amount in the given Calendar field. A negative amount gives a past
     * date.
     */
    static Date from(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        return c.getTime();
    }

    static Goal goal(double total, double saved, Date target) {
        Goal goal = new Goal();
        goal.total = total;
        goal.saved = saved;
        goal.dateTarget = target;
        return goal;
    }

    @Test
    public void whatIsLeftIsSpreadOverThePeriodsToTheTargetDate() {
        // 730 is left to save. The days case divides by the real number of calendar days until the
        // target, which is 365 or 366. Weeks, fortnights and months use fixed counts of 52, 26 and
        // 12 per year.
        Goal goal = goal(1000, 270, from(Calendar.YEAR, 1));
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusYears(1));
        assertEquals(730.0 / days, goal.getNeedToSave(Goal.DAYS), 1e-9);
        assertEquals(730.0 / 52, goal.getNeedToSave(Goal.WEEKS), 1e-9);
        assertEquals(730.0 / 26, goal.getNeedToSave(Goal.FORTNIGHTS), 1e-9);
        assertEquals(730.0 / 12, goal.getNeedToSave(Goal.MONTHS), 1e-9);
        assertEquals(730, goal.getNeedToSave(Goal.YEARS), 1e-9);
        assertEquals(goal.getNeedToSave(Goal.MONTHS), goal.getNeedToSaveMonthly(), 1e-9);

        // with less than a whole period left, all of it is due in this one
        assertEquals(730, goal(1000, 270, from(Calendar.MONTH, 2)).getNeedToSave(Goal.YEARS), 1e-9);
        assertEquals(730, goal(1000, 270, new Date()).getNeedToSave(Goal.DAYS), 1e-9);
        // nothing is due without a target date or once the total is saved
        assertEquals(0, goal(1000, 270, null).getNeedToSave(Goal.DAYS), 0);
        // Saving more than the total gives 0, not a negative amount.
        assertEquals(0, goal(1000, 1200, from(Calendar.YEAR, 1)).getNeedToSave(Goal.MONTHS), 0);
        assertFalse(goal(1000, 0, null).isExpired());
        // A target date of yesterday counts as expired; a goal without a target date never does.
        assertTrue(goal(1000, 0, from(Calendar.DAY_OF_YEAR, -1)).isExpired());
    }

    @Test
    public void percentagesOfTheTotalAndOfTheTime() {
        Goal goal = goal(300, 100, from(Calendar.DAY_OF_YEAR, 90));
        // 100 of 300 is 33.3 percent, reported as the integer 33. The member who saved 75 holds 25
        // percent of the goal's total.
        assertEquals(33, goal.getSavedPercent());
        GoalUser member = new GoalUser();
        member.saved = 75;
        goal.userSaving.add(member);
        assertEquals(25, goal.getUserSavedPercent(0));
        // A zero total does not fail: 1.5 saved gives 150.
        assertEquals(150, goal(0, 1.5, null).getSavedPercent());
        assertEquals(200, goal(100, 200, null).getSavedPercent());

        goal.dateStart = from(Calendar.DAY_OF_YEAR, -30);
        // Started 30 days ago with the target 90 days ahead, 30 of 120 days have passed, so 25. A
        // start equal to the target gives 100, and no start gives 0.
        assertEquals(25, goal.getPercentDate());
        goal.dateTarget = goal.dateStart;
        assertEquals(100, goal.getPercentDate());
        goal.dateStart = null;
        assertEquals(0, goal.getPercentDate());

        SubGoal subGoal = new SubGoal();
        subGoal.total = 80;
        subGoal.saved = 60;
        assertEquals(75, subGoal.getSavedPercent());
        // 25 percent of the subgoal's total of 80 is 20. What is left is 80 - 60 = 20.
        assertEquals(20, subGoal.percentToSaved(25), 1e-9);
        assertEquals(20, subGoal.getLeftAmount(), 1e-9);
    }
}
