/*
 * Parses a goal and its per-period transaction statistics from one JSON object.
 */
package com.ixvofen.upsave.entities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionGoalStats {
    public Goal goal;
    public List<TransactionStats> transactionStats = new ArrayList<>();

    public void fromJSON(JSONObject obj){
        try {
            // goal is replaced by a new Goal on every call and stays empty when the key is absent.
            goal = new Goal();
            if(obj.has("goal")){
                goal.fromJSON(obj.getJSONObject("goal"));
            }
            // If this throws, the catch leaves transactionStats as the previous list, since it is
            // reset only after the array is found.
            JSONArray transactions = obj.getJSONArray("transactions");
            transactionStats = new ArrayList<TransactionStats>();
            for (int i = 0; i < transactions.length(); i++) {
                TransactionStats s = new TransactionStats();
                s.fromJSON((JSONObject) transactions.get(i));
                transactionStats.add(s);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
