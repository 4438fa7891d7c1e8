/*
 * Fills a pending entry from JSON: its id, its creation date and, when present, the nested
 * transaction.
 */
package com.ixvofen.upsave.entities;

import com.ixvofen.upsave.network.Decoder;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingTransaction {

    public long id;
    public Date dateCreated;
    public Transaction transaction = new Transaction();

    public void fromJSON(JSONObject object) throws JSONException {
        this.id =  Decoder.getLong(object, "id");
        this.dateCreated = Decoder.getDate(object, "created_at");
        // Without the key, transaction stays the empty instance made at construction, never null.
        if(object.has("transaction")){
            this.transaction.fromJSON(object.getJSONObject("transaction"));
        }
    }
}
