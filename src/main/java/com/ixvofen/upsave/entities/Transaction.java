/*
 * Represents one income or expense entry, read from JSON with its amount in cents and written back
 * in the same form. getAmountFormatted pairs the amount with the user's preferred currency from
 * UserService. Only some fields travel each way: fromJSON never reads repeat_monthly, and
 * toJSONObject leaves out userId, dateCreated and selected.
 */
package com.ixvofen.upsave.entities;

import android.content.Context;

import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.network.Decoder;
import com.ixvofen.upsave.services.UserService;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {

    public long id;
    public String categoryId;
    public String name;
    /**
     * Held as a float, so the cent value is approximate, e.g. 1999 cents reads back near 19.99.
     */
    public float amount;
    public int type=INCOME;
    public boolean repeatMonthly = false;
    public Date dateMade;
    public Date dateCreated;
    public String categoryName;

    public boolean selected = false;
    public long userId;

    /**
     * Type codes stored in type; new entries default to INCOME.
     */
    public static int INCOME = 0;
    public static int EXPENSE = 1;


    public String getName(){
        return (name == null ? "untitled" : name);
    }

    public String getAmountFormatted(Context context) {
        String currency = UserService.getPreferredCurrency(context);
        return Formatter.formatPriceCurrencyShort(this.amount, currency);
    }

    /**
     * A JSONException stops at the failing key, leaving later fields as they were.
     */
    public void fromJSON(JSONObject obj) {
        try {
            this.id = Decoder.getLong(obj, "id");
            this.categoryId = Decoder.getString(obj, "category_id");
            this.name = Decoder.getString(obj, "name");
            this.dateCreated = Decoder.getDate(obj, "created_at");
            this.userId = Decoder.getLong(obj, "user_id");
            this.amount = 0.01f *  (Decoder.getLong(obj, "amount"));
            this.type =  Decoder.getInt(obj, "type");
            this.categoryName = Decoder.getString(obj, "category_name");
            this.dateMade = Decoder.getDate(obj, "made_at");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject toJSONObject() {
        JSONObject obj=new JSONObject();
        try {
            // The id is written even when it is 0.
            obj.put("id",this.id);
            obj.put("category_id",this.categoryId);
            obj.put("name",this.name);
            // Rounded to the nearest cent.
            obj.put("amount", Math.round(this.amount*100));//multiply by 100 to be an integer
            obj.put("type",this.type);
            obj.put("repeat_monthly", this.repeatMonthly);
            obj.put("made_at",  Decoder.toStringDate(this.dateMade));
            obj.put("category_name",this.categoryName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  obj;
    }
}
