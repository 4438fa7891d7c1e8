/*
 * Models one sub-goal whose money amounts are held as decimals and exchanged with JSON as whole
 * cents. fromJSON fills it from a server object, and toJSONObject writes it back with an id only
 * for entries that have one. The helper methods derive progress figures from total and saved.
 */
package com.ixvofen.upsave.entities;

import com.ixvofen.upsave.network.Decoder;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SubGoal {
    public long id;
    public String name;
    public double total=0;
    public double saved=0;
    public Date dateCreated;
    public Date dateTarget;
    public long goalId;
    public boolean payed;
    public long sortId;
    public int transactionCount;

    @Override
    public String toString() {
        return getName();
    }
    public String getName(){
        return (name==null?"":name);
    }
    /**
     * Converts a percent of total into an amount, e.g. 25 of a total of 200 gives 50.
     */
    public double percentToSaved(float percentage){
        if(percentage==0){
            return 0;
        }
        return total * percentage/100;
    }
    /**
     * Truncates toward zero, e.g. 30 saved of 120 gives 25; with a zero total it returns saved
     * times 100, so 1.5 gives 150.
     */
    public int getSavedPercent(){
        if(total==0){
            return (int)(saved*100);
        }else{
            return (int)(saved*100/total);
        }
    }

    /**
     * Clamped at zero once saved exceeds total.
     */
    public double getLeftAmount(){
        if(saved>total){
            return 0;
        }
        return total-saved;
    }




    public void fromJSON(JSONObject obj) {
        // A JSONException stops at the failing key, leaving later fields as they were.
        try {
            this.id = Decoder.getLong(obj, "id");
            this.sortId = Decoder.getInt(obj, "sort_id");
            this.name = Decoder.getString(obj, "name");
            this.dateCreated =  Decoder.getDate(obj, "created_at");
            this.dateTarget =  Decoder.getDate(obj, "target_date");
            // Amounts arrive as whole cents, e.g. 1234 becomes about 12.34.
            this.total = 0.01 * Decoder.getLong(obj, "total");
            this.saved =  0.01 * Decoder.getLong(obj, "saved");
            this.payed = Decoder.getBoolean(obj, "payed");
            this.transactionCount =  Decoder.getInt(obj, "transactions_count");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject toJSONObject() {
        JSONObject obj=new JSONObject();
        try {
            if(this.id!=0){
                //if not a new goal add the ID
                obj.put("id",this.id);
            }
            // name goes through getName, so a null name is sent as an empty string.
            obj.put("sort_id",this.sortId);
            obj.put("name",this.getName());
            obj.put("target_date", Decoder.toStringDate( this.dateTarget));
            // Stored back as whole cents, rounded to the nearest cent.
            obj.put("total",  Math.round(total * 100));
            obj.put("saved",  Math.round(saved * 100));
            obj.put("payed",  payed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  obj;
    }
}
