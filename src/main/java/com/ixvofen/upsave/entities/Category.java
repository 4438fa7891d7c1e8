/*
 * Represents one budget category with its planned and spent amounts, display data and optional
 * transactions. fromJSON decodes server fields in order inside one try block. A JSONException
 * therefore leaves earlier fields set and later ones at their previous values. toJSONObject and
 * allToJsonArray send the plan fields back. spentAmount is normally filled by Budget.fromJSON, and
 * the formatted getters render amounts in the user's preferred currency.
 */
package com.ixvofen.upsave.entities;

import android.content.Context;

import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.network.Decoder;
import com.ixvofen.upsave.services.UserService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    public String id;
    public String name;
    public double plannedAmount;
    public double spentAmount;//updated in budget
    public int colorId = 0;
    public String iconUrl;
    public List<Transaction> transactions = new ArrayList<>();

    public String getName() {
        if (name == null) {
            return "untitled";
        } else {
            return name;
        }
    }

    public String getPlannedAmountFormatted(Context context) {
        return Formatter.formatPriceCurrencyShort(plannedAmount, UserService.getPreferredCurrency(context));
    }

    public String getSpentAmountFormatted(Context context) {
        return Formatter.formatPriceCurrencyShort(spentAmount, UserService.getPreferredCurrency(context));
    }


    public double getPercentSpent() {
        // Example: 75 spent of 50 planned gives 150, so over-spending goes past 100; a
        // plannedAmount of 0 gives Infinity, or NaN when nothing was spent.
        return (spentAmount * 100) / plannedAmount;

    }


    public void fromJSON(JSONObject item) {
        try {
            this.id = Decoder.getString(item,"id");
            this.name = Decoder.getString(item,"name");
            // Server amounts are whole cents: 1250 becomes 12.5.
            this.plannedAmount=Decoder.getLong(item,"planned") * 0.01;

            // spentAmount changes only when the key is present; otherwise it keeps its current
            // value, which is 0 for a new Category.
            if(item.has("spentAmount")){
                this.spentAmount=Decoder.getLong(item,"spentAmount") * 0.01;
            }
            this.colorId = Decoder.getInt(item,"color_id");
            this.iconUrl = Decoder.getString(item,"icon_url");

            //process transactions
            if(item.has("transactions")) {
                // The list is replaced only when "transactions" is present; otherwise the existing
                // list stays.
                JSONArray transactionsJSON = item.getJSONArray("transactions");
                this.transactions = new ArrayList<>();
                for (int j = 0; j < transactionsJSON.length(); j++) {
                    JSONObject transactionJSON = (JSONObject) transactionsJSON.get(j);
                    Transaction transaction = new Transaction();
                    transaction.fromJSON(transactionJSON);
                    this.transactions.add(transaction);
                }
            }

        } catch (JSONException e) {
            // A JSONException is printed and swallowed, so callers get no signal that the decode
            // was partial.
            e.printStackTrace();
        }


    }


    public static JSONArray allToJsonArray(List<Category> categories) {
        JSONArray array = new JSONArray();
        // Keeps list order; an empty list gives an empty array.
        for (int i = 0; i < categories.size(); i++) {
            JSONObject categoryJSON = categories.get(i).toJSONObject();
            array.put(categoryJSON);
        }
        return array;
    }

    /**
     * Sends only the plan fields, never spentAmount or transactions. planned is rounded to int
     * cents.
     */
    public JSONObject toJSONObject() {
        JSONObject item = new JSONObject();
        try {
            item.put("id", this.id);
            item.put("name", this.name);
            item.put("planned", (int) Math.round(this.plannedAmount * 100));
            item.put("icon_url", iconUrl);
            item.put("color_id", colorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
}
