/*
 * Holds one month's budget: real income, the decoded BudgetPlan, and spending that fell outside
 * the plan. fromJSON reads income in cents and lets the plan decode itself. It then moves each
 * matching category's tracked expense into that category and sums the rest into otherSpent. The
 * getters only combine these fields, so they reflect whatever fromJSON or callers last set.
 */
package com.ixvofen.upsave.entities;

import com.ixvofen.upsave.network.Decoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Budget {
    public double income;
    public double otherSpent = 0d;
    public BudgetPlan budgetPlan = new BudgetPlan();

    public boolean hasOther() {
        if (otherSpent > 0) {
            return true;
        } else {
            return false;
        }
    }

    public double getLeftToSpend() {
        return income - getTotalSpent();
    }

    /**
     * Adds the planned categories' spentAmount to otherSpent, so an expense counts once whether or
     * not its category is planned.
     */
    public double getTotalSpent() {
        return budgetPlan.getTotalSpent() + otherSpent;
    }

    /**
     * Same subtraction as getLeftToSpend; it goes negative once spending exceeds income, e.g.
     * income 1000 and spent 1200 give -200.
     */
    public double getLeftForSaving() {
        return (income - getTotalSpent());
    }

    public double getPlannedForSaving() {
        return budgetPlan.calculatePlannedSaving();
    }

    public double getPercentIncome() {
        // Percent of planned income actually received: 1500 against a plan of 2000 gives 75. With
        // plannedIncome 0 the double division yields Infinity, or NaN when income is also 0.
        return (income * 100) / budgetPlan.plannedIncome;

    }

    public void fromJSON(JSONObject parent) throws JSONException {
        JSONArray categories;


        income = Decoder.getLong(parent,"income") * 0.01;

        // getJSONArray throws when "spent" is absent; income is already set by then and nothing
        // else has changed.
        categories = parent.getJSONArray("spent");

        //map of category id and tracked expense
        HashMap<String, Double> spent = new HashMap<>();

        //get the tracked expense for each category
        for (int i = 0; i < categories.length(); i++) {
            JSONObject item = categories.getJSONObject(i);
            // A repeated category_id overwrites the earlier amount, so only the last one counts.
            spent.put(Decoder.getString(item,"category_id"), 0.01 * Decoder.getLong(item,"amount"));
        }

        //get and process budget plan object
        if (parent.has("budget")) {
            // The plan replaces its category list here, so spentAmount is applied to the freshly
            // decoded categories.
            budgetPlan.fromJSON(parent.getJSONObject("budget"));

            //set the tracked expense for each planned category in the budget
            for (int i = 0; i < budgetPlan.categories.size(); i++) {
                if (spent.containsKey(budgetPlan.categories.get(i).id)) {
                    budgetPlan.categories.get(i).spentAmount = spent.get(budgetPlan.categories.get(i).id);
                    // Removing the match keeps it out of otherSpent; a second planned category
                    // with the same id then finds nothing.
                    spent.remove(budgetPlan.categories.get(i).id);
                }
            }
        }


        // the expense of categories not in the plan is summed into otherSpent
        otherSpent = 0d;
        for (Map.Entry<String, Double> entry : spent.entrySet()) {
            otherSpent += entry.getValue();
        }

    }
}
