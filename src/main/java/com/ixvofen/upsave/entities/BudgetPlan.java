/*
 * Models a monthly plan: planned income, per-category planned amounts and the saving left over
 * after them. fromJSON rebuilds it from server fields with amounts in cents, and toJSONObject
 * writes it back in cents. calculatePlannedSaving runs on each serialization and overwrites
 * plannedSaving with income minus the summed plans, so the decoded "saving" value lasts only until
 * that first call.
 */
package com.ixvofen.upsave.entities;

import com.ixvofen.upsave.network.Decoder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BudgetPlan {
    public long id;
    public Date dateCreated;
    public Date month;
    public List<Category> categories = new ArrayList<>();
    public double plannedIncome = 0f;
    public double plannedSaving = 0f;

    /**
     * Example: plannedIncome 2000 with categories planned at 500 and 300 stores and returns 1200;
     * over-planning gives a negative value.
     */
    public double calculatePlannedSaving() {
        double all=0d;
        for (int i=0;i<categories.size();i++){
            all+=categories.get(i).plannedAmount;
        }
        plannedSaving= plannedIncome-all;
        return plannedSaving;
    }

    /**
     * Sums the spentAmount that Budget.fromJSON assigns; categories it did not match keep the
     * value they decoded with.
     */
    public double getTotalSpent(){
        double all=0d;
        for (int i=0;i<categories.size();i++){
            all+=categories.get(i).spentAmount;
        }
        return all;
    }

    public void newCategory() {
        Category category = new Category();
        // A random UUID string gives the new category an id on the client; its other fields keep
        // their defaults, so getName reports "untitled".
        category.id=UUID.randomUUID().toString();
        categories.add(category);
    }

    public void fromJSON(JSONObject parent) throws JSONException {
        // Read first, so a missing "categories" key throws before any field of this plan is
        // touched.
        JSONArray categoriesJSON = parent.getJSONArray("categories");

        this.id=Decoder.getLong(parent,"id");
        this.dateCreated= Decoder.getDate(parent,"created_at");
        this.month=Decoder.getDate(parent,"month");
        this.plannedIncome =Decoder.getLong(parent,"income") * 0.01;
        this.plannedSaving = Decoder.getLong(parent,"saving") * 0.01;

        this.categories = new ArrayList<>();
        for (int j = 0; j < categoriesJSON.length(); j++) {
            // The cast throws ClassCastException if an element is not a JSON object.
            JSONObject categoryJSON = (JSONObject) categoriesJSON.get(j);
            Category category = new Category();
            category.fromJSON(categoryJSON);
            this.categories.add(category);
        }
    }


    public JSONObject toJSONObject() {
        JSONObject item = new JSONObject();
        // Refreshes plannedSaving so the "saving" sent matches the current categories.
        this.calculatePlannedSaving();
        try {
            item.put("id", this.id);
            // Rounded to the nearest cent. Past 21474836.47 the value no longer fits an int.
            item.put("income", (int) Math.round(this.plannedIncome * 100));
            item.put("saving", (int) Math.round(this.plannedSaving * 100));
            // dateCreated is not written; month goes through Decoder.toStringDate.
            item.put("month", Decoder.toStringDate(this.month));

            item.put("categories", Category.allToJsonArray(this.categories));


        } catch (JSONException e) {
            // A JSONException is only printed; the partly filled object is still returned.
            e.printStackTrace();
        }
        return item;
    }
}
