package com.ixvofen.upsave.entities.stats;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsSection {
    public List<HistoryItem> history = new ArrayList<>();
    public List<TotalItem> distribution = new ArrayList<>();


    /**
     * Merges items whose names match ignoring case, keeping the first item's name and position.
     * For example, "Food" 5 and "food" 3 give one "Food" entry of 8. Entries are copies, so
     * distribution keeps its amounts. Each lookup is linear, so this is quadratic in list size.
     */
    public List<TotalItem> getDistribution() {
        List<TotalItem> newDistribution = new ArrayList<>();

        for (int i = 0; i < distribution.size(); i++) {
            boolean addTotal = true;
            for (int j = 0; j < newDistribution.size(); j++) {
                //check if name exists, similar entries will be grouped
                if (newDistribution.get(j).getName().equalsIgnoreCase(distribution.get(i).getName())) {
                    newDistribution.get(j).amount += distribution.get(i).amount;
                    addTotal = false;
                    break;
                }
            }
            if (addTotal) {
                TotalItem total = new TotalItem();
                total.name = distribution.get(i).name;
                total.goalId = distribution.get(i).goalId;
                total.amount = distribution.get(i).amount;
                newDistribution.add(total);
            }
        }
        return newDistribution;
    }

    /**
     * Sums the raw list. Grouping only moves amounts between entries, so the total is the same.
     */
    public float getTotal() {
        float total = 0;
        for (int i = 0; i < distribution.size(); i++) {
            total += distribution.get(i).amount;
        }
        return total;
    }


    /**
     * Each list is replaced only when its key is present; otherwise the earlier contents stay.
     * Every array element must be a JSON object or the cast throws.
     */
    public void fromJSON(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("distribution")) {
            JSONArray array = jsonObject.getJSONArray("distribution");
            distribution = new ArrayList<>();
            for (int n = 0; n < array.length(); n++) {
                TotalItem item = new TotalItem();
                item.fromJSON((JSONObject) array.get(n));
                distribution.add(item);
            }
        }

        if (jsonObject.has("history")) {
            JSONArray array = jsonObject.getJSONArray("history");
            history = new ArrayList<>();

            for (int n = 0; n < array.length(); n++) {
                HistoryItem item = new HistoryItem();
                item.fromJSON((JSONObject) array.get(n));
                history.add(item);
            }
        }
    }
}
