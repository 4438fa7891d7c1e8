/*
 * Pairs a user with the amount they saved toward a goal, decoded from cents.
 */
package com.ixvofen.upsave.entities;

import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.network.Decoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GoalUser {
    public User user=new User();
    public double saved;

    /**
     * Takes the currency as an argument instead of looking up the preferred currency.
     */
    public String getSavedFormatted(String currency) {
        return Formatter.formatPriceCurrencyShort(saved, currency);
    }

    public void fromJSON(JSONObject parent){

        try {
            // Without a "user" key the preconstructed User stays as built and is never null.
            if(parent.has("user")){
                JSONObject userJSON=parent.getJSONObject("user");
                user.fromJSON(userJSON);
            }
            this.saved=Decoder.getLong(parent,"saved") * 0.01;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
