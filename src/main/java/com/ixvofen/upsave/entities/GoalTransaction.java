/*
 * Represents one deposit or withdrawal on a goal, with an optional nested Goal when the server
 * embeds one. fromJSON converts the cent amount to a float and decodes the nested goal only when
 * it is present and not JSON null. toJSONObject sends the editable fields back with the amount in
 * cents. selected is local state that neither method touches.
 */
package com.ixvofen.upsave.entities;

import android.content.Context;

import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.network.Decoder;
import com.ixvofen.upsave.services.UserService;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GoalTransaction {
    public long id;
    public String note;
    /**
     * A float holds whole cents exactly only up to 16777216 cents (167772.16); larger amounts are
     * approximated.
     */
    public float amount;
    public Date dateCreated;
    public long userId;
    public long goalId;
    /**
     * fromJSON overwrites this default unless decoding fails before it reaches is_deposit.
     */
    public boolean isDeposit = true;
    public Goal goal;
    public boolean selected = false;

    public String getNote() {
        if (note == null) {
            return "";
        } else {
            return note;
        }
    }

    public String getAmountFormatted(Context context) {
        return Formatter.formatPriceCurrencyShort(amount, UserService.getPreferredCurrency(context));
    }

    public void fromJSON(JSONObject item) {
        try {
            this.id = Decoder.getLong(item,"id");
            this.note = Decoder.getString(item,"note");
            this.dateCreated=Decoder.getDate(item,"created_at");
            this.goalId=Decoder.getLong(item,"goal_id");
            this.userId=Decoder.getLong(item,"user_id");
            // 1999 cents becomes about 19.99 as a float.
            this.amount= Decoder.getLong(item,"amount") * 0.01f;
            this.isDeposit=Decoder.getBoolean(item,"is_deposit");

            //process goal
            if (item.has("goal") && !item.isNull("goal")) {
                        Goal goal = new Goal();
                        goal.fromJSON(item.getJSONObject("goal"));
                        this.goal = goal;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject toJSONObject() {
        JSONObject item = new JSONObject();
        try {
            item.put("id", this.id);
            item.put("note", this.note);
            // A goalId of 0 is omitted.
            if (this.goalId != 0) {
                item.put("goal_id", this.goalId);
            }
            // Int cents, rounded. goal, userId, dateCreated and selected are not sent.
            item.put("amount", Math.round(this.amount * 100));
            item.put("is_deposit", this.isDeposit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
}
