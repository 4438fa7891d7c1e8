/*
 * Checks that entities write amounts to JSON as whole cents and read cents back, so a typed amount
 * or a received value survives a round trip unchanged.
 */
package com.ixvofen.upsave.entities;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Amounts go to the server as whole cents, rounded to the nearest cent.
 */
@RunWith(RobolectricTestRunner.class)
public class CentsTest {

    @Test
    public void typedAmountsKeepTheirCents() throws Exception {
        Goal goal = new Goal();
        // In a double, 19.99 * 100 is 1998.9999999999998, so cutting off the fraction would give
        // 1998. The expected 1999 shows rounding to the nearest cent.
        goal.total = 19.99;
        SubGoal subGoal = new SubGoal();
        // 5.10 and 0.29 likewise become 509.99999999999994 and 28.999999999999996 when multiplied
        // by 100, and must come out as 510 and 29.
        subGoal.total = 5.10;
        subGoal.saved = 0.29;
        goal.subgoals.add(subGoal);
        JSONObject goalJson = goal.toJSONObject();
        assertEquals(1999, goalJson.getLong("total"));
        JSONObject subJson = goalJson.getJSONArray("subgoals").getJSONObject(0);
        assertEquals(510, subJson.getLong("total"));
        assertEquals(29, subJson.getLong("saved"));

        BudgetPlan plan = new BudgetPlan();
        plan.plannedIncome = 19.99;
        Category category = new Category();
        category.plannedAmount = 5.10;
        plan.categories.add(category);
        JSONObject planJson = plan.toJSONObject();
        assertEquals(1999, planJson.getInt("income"));
        // The saving field is derived as income minus the planned amounts: 1999 - 510 = 1489
        // cents.
        assertEquals(1489, planJson.getInt("saving"));
        assertEquals(510, planJson.getJSONArray("categories").getJSONObject(0).getInt("planned"));
    }

    @Test
    public void amountsReadBackKeepTheirCents() throws Exception {
        Transaction transaction = new Transaction();
        // 105 cents is read as 1.05, and 1.05 * 100 is 105.00000000000001 in a double, so writing
        // it back must round to 105.
        transaction.fromJSON(new JSONObject("{\"amount\":105}"));
        assertEquals(105, transaction.toJSONObject().getInt("amount"));

        GoalTransaction goalTransaction = new GoalTransaction();
        goalTransaction.fromJSON(new JSONObject("{\"amount\":105}"));
        assertEquals(105, goalTransaction.toJSONObject().getInt("amount"));

        Category category = new Category();
        category.fromJSON(new JSONObject("{\"planned\":509}"));
        assertEquals(509, category.toJSONObject().getInt("planned"));

        Goal goal = new Goal();
        // A large amount of 12345678 cents must also survive reading and writing unchanged, both
        // for goals and subgoals here and for the plan and its categories below.
        goal.fromJSON(new JSONObject("{\"total\":12345678,\"subgoals\":[{\"total\":12345678}]}"));
        JSONObject goalJson = goal.toJSONObject();
        assertEquals(12345678, goalJson.getLong("total"));
        assertEquals(12345678, goalJson.getJSONArray("subgoals").getJSONObject(0).getLong("total"));

        BudgetPlan plan = new BudgetPlan();
        plan.fromJSON(new JSONObject("{\"income\":12345678,\"categories\":[{\"planned\":12345678}]}"));
        JSONObject planJson = plan.toJSONObject();
        assertEquals(12345678, planJson.getInt("income"));
        assertEquals(12345678, planJson.getJSONArray("categories").getJSONObject(0).getInt("planned"));
    }
}
