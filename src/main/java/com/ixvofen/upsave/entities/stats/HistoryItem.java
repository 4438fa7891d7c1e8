/*
 * Holds one history entry parsed from a JSON object: an amount, a transaction count, a day string,
 * and a creation date whose millisecond time is copied into periodStartTimestamp.
 */
package com.ixvofen.upsave.entities.stats;

import com.ixvofen.upsave.network.Decoder;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryItem {
    public float amount;
    public Date dateCreated;
    public String dayDone;
    public int transactions;
    public long periodStartTimestamp;

    public void fromJSON(JSONObject jsonObject) throws JSONException {
        // The integer amount is scaled by 0.01, so 1250 becomes 12.5.
        amount = 0.01f * Decoder.getLong(jsonObject, "amount");
        transactions = Decoder.getInt(jsonObject, "transactions");
        dayDone = Decoder.getString(jsonObject, "day_done");
        if (jsonObject.has("created_at")) dateCreated = Decoder.getDate(jsonObject, "created_at");
        // This check runs after created_at, so made_at wins when both keys are present. With
        // neither key, a fresh item keeps a null dateCreated and a periodStartTimestamp of 0.
        if (jsonObject.has("made_at")) dateCreated = Decoder.getDate(jsonObject, "made_at");
        if (dateCreated != null) periodStartTimestamp = dateCreated.getTime();
    }
}
