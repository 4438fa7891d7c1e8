/*
 * Decodes a goal's transaction list together with its deposit and withdrawal totals in cents.
 * Unlike most entities here, its fromJSON lets a JSONException reach the caller.
 */
package com.ixvofen.upsave.entities;

import com.ixvofen.upsave.network.Decoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoalTransactionHistory {
    /**
     * Kept only until fromJSON assigns the decoded currency.
     */
    public String currency = "eur";
    public List<GoalTransaction> transactions = new ArrayList<>();
    public double depositTotal=0d;
    public double withdrawTotal=0d;


    public void fromJSON(JSONObject jsonObject) throws JSONException {
            currency=Decoder.getString(jsonObject,"currency");
            // Currency is already assigned when a missing "transactions" array throws, so the new
            // currency stays.
            JSONArray transactionsJSON=jsonObject.getJSONArray("transactions");
            depositTotal=Decoder.getLong(jsonObject,"deposit_total")* 0.01;
            withdrawTotal=Decoder.getLong(jsonObject,"withdraw_total")* 0.01;
            // The list is replaced rather than appended; each GoalTransaction swallows its own
            // decode errors.
            this.transactions = new ArrayList<>();
            for (int j = 0; j < transactionsJSON.length(); j++) {
                JSONObject transactionJSON = (JSONObject)transactionsJSON.get(j);
                GoalTransaction transaction = new GoalTransaction();
                transaction.fromJSON(transactionJSON);
                this.transactions.add(transaction);
            }
    }
}
