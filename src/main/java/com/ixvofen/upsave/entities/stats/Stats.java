/*
 * Parses a JSON object into up to three StatsSection slots for savings, income and expenses,
 * indexed by the constants below. Each key that is present gets a new section filled from its
 * nested object.
 */
package com.ixvofen.upsave.entities.stats;

import org.json.JSONException;
import org.json.JSONObject;

public class Stats {

    /**
     * These are the slot indexes into sections, 0 to 2, matching its length of 3.
     */
    public static int SAVINGS = 0;
    public static int INCOME = 1;
    public static int EXPENSES = 2;


    public StatsSection[] sections = new StatsSection[3];

    /**
     * Only savings decides this. The stats count as empty when that slot is null or its
     * distribution has no items, even if income or expenses hold data.
     */
    public boolean isEmpty() {
        if (sections[SAVINGS] == null || sections[SAVINGS].distribution.size() == 0)
            return true;
        else
            return false;
    }

    public void fromJSON(JSONObject jsonObject) throws JSONException {
        // A key missing from the JSON leaves its slot as it was, which is null on a fresh Stats.
        if (jsonObject.has("savings")) {
            sections[SAVINGS] = new StatsSection();
            sections[SAVINGS].fromJSON(jsonObject.getJSONObject("savings"));
        }
        if (jsonObject.has("income")) {
            sections[INCOME] = new StatsSection();
            sections[INCOME].fromJSON(jsonObject.getJSONObject("income"));

        }
        if (jsonObject.has("expenses")) {
            sections[EXPENSES] = new StatsSection();
            sections[EXPENSES].fromJSON(jsonObject.getJSONObject("expenses"));

        }
    }
}
