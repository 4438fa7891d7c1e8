/*
 * Holds a goal invitation: goal and creator details plus a share URL, decoded from JSON.
 */
package com.ixvofen.upsave.entities;

import com.ixvofen.upsave.network.Decoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Invite {
    public long goalId;
    public String goalName;
    public long creatorUserId;
    public String creatorUserName;
    public String shareUrl;
    public boolean canEdit=false;



    public void fromJSON(JSONObject item) {
        try {
            this.goalId = Decoder.getLong(item,"goal_id");
            this.creatorUserId = Decoder.getLong(item,"creator_user_id");
            this.shareUrl=Decoder.getString(item,"shareurl");
            this.creatorUserName=Decoder.getString(item,"creator_name");
            this.goalName=Decoder.getString(item,"goal_name");
            // canEdit comes from the "payed" flag.
            this.canEdit=Decoder.getBoolean(item,"payed");
        } catch (JSONException e) {
            // Only printed; fields after the failing key keep their previous values.
            e.printStackTrace();
        }
    }
}
