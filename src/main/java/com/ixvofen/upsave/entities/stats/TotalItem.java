/*
 * Holds one named amount and goal id parsed from JSON. getName gives a fallback label when no name
 * was read.
 */
package com.ixvofen.upsave.entities.stats;

import com.ixvofen.upsave.network.Decoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TotalItem {
    public float amount;
    public long goalId;
    public String name;

    public String getName() {
        // A null name reads as "untitled", so unnamed items share one label.
        if (name == null) return "untitled";
        return name;
    }

    public void fromJSON(JSONObject jsonObject) throws JSONException {
        amount = 0.01f * (Decoder.getLong(jsonObject, "amount"));
        goalId = Decoder.getLong(jsonObject, "goalId");
        if (jsonObject.has("name"))
            name = Decoder.getString(jsonObject, "name");
        // This check runs after name, so category_name wins when both keys exist.
        if (jsonObject.has("category_name"))
            name = Decoder.getString(jsonObject, "category_name");

    }
}
