/*
 * Reads one period's transaction count and amount, converting the amount from cents.
 */
package com.ixvofen.upsave.entities;

import com.ixvofen.upsave.network.Decoder;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionStats {
    public int transactions;
    public double amount;
    public Date dateCreated;
    public String dateDone;
    public long periodStartTimestamp;

    public void fromJSON(JSONObject obj){
        try {
            this.transactions =  Decoder.getInt(obj, "transactions");
            this.amount = 0.01 *  (Decoder.getLong(obj, "amount"));
            this.dateCreated = Decoder.getDate(obj, "created_at");

            this.dateDone = Decoder.getString(obj, "day_done");
            // periodStartTimestamp is taken from dateCreated only when day_done is present;
            // otherwise it keeps its prior value, which is 0 for a new object.
            if(dateDone!=null){
                periodStartTimestamp = dateCreated.getTime();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
