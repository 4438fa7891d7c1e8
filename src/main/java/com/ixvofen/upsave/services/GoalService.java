/*
 * Wraps the server's goal, subgoal and invite requests in asynchronous methods. Each one builds a
 * string parameter map, passes a path and an anonymous response listener to this instance's
 * BaseService, and reports back through an OnEventListener. Replies are turned into a Goal or an
 * Invite, into a new record's id read from the "add" key, or into raw JSON text that the caller
 * parses itself. Parse failures in the save, createInvite and getInviteDetails calls become the
 * localized internal-server-error string from the stored Context, while server error messages are
 * passed through unchanged. No method waits for its reply, so results arrive only through the
 * listener.
 */
package com.ixvofen.upsave.services;

import android.content.Context;
import android.util.Log;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.entities.Invite;
import com.ixvofen.upsave.entities.SubGoal;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.network.Decoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoalService {
    /**
     * Built from the constructor's Context; every request in this class goes through it.
     */
    BaseService baseService;
    static final String TAG = "Goal Service";
    /**
     * Kept to look up localized error strings when a reply cannot be parsed.
     */
    Context context;

    public GoalService(Context context) {
        baseService = new BaseService(context);
        this.context = context;
    }

    /*
        -- Get Goal details --
     */
    public void getGoal(long id, int history_resolution, final OnEventListener<Goal> listener) {
        Map<String, String> params = new HashMap<>();
        // The history resolution is sent as decimal text under "resolution", so 7 becomes "7"; the
        // value is not range-checked here.
        params.put("resolution", history_resolution + "");
        // Uses the same path, parameters and extra arguments as getGoalJSON, so the two methods
        // differ only in how the reply is handed back.
        baseService.GET("/goals/" + id, params, 2500, false, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                Goal goal = new Goal();
                // Goal.fromJSON fills the new object from the whole reply; since nothing is caught
                // here, it throws no checked exception.
                goal.fromJSON(data);
                listener.onSuccess(goal);
            }

            @Override
            public boolean onError(String error, int code, boolean network_error) {
                Log.v(TAG, "error: " + error);
                // The server's message reaches the listener unchanged; this GET returns false,
                // while the POST-based methods below return true.
                listener.onFailure(error);
                return false;
            }
        });
    }

    public void getGoalJSON(long id, int history_resolution, final OnEventListener<String> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("resolution", history_resolution + "");
        baseService.GET("/goals/" + id, params, 2500, false, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                // The reply is handed back as its JSON text rather than as a Goal, leaving parsing
                // to the caller.
                listener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String error, int code, boolean network_error) {
                Log.v(TAG, "error: " + error);
                listener.onFailure(error);
                return false;
            }
        });
    }

    /*
           -- Get Goals List --
        */
    public void getGoalsJSON(final OnEventListener<String> listener) {
        // Uses the shorter GET overload with an array listener and sends no parameters, unlike the
        // single-goal requests.
        baseService.GET("/goals", new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:" + data.toString());
                listener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String error, int code, boolean network_error) {
                Log.v(TAG, "error: " + error);
                listener.onFailure(error);
                // Returns true here, while the other GET error handlers in this class return
                // false.
                return true;
            }
        });
    }

    /*
       -- Save Goal  --
    */
    public void saveGoal(Goal goal, final OnEventListener<Long> onEventListener) {
        Map<String, String> params = new HashMap<>();
        // The goal is serialized to JSON text and sent as one form field named "add"; the reply
        // uses the same key for the new id.
        params.put("add", goal.toJSONObject().toString());
        // Serializes the goal a second time just to log it.
        Log.v("out",goal.toJSONObject().toString());
        // A multipart POST lets the goal's img go as the "photo_file" part alongside the "add"
        // field.
        baseService.POST_MULTIPART("/goals","photo_file",goal.img, params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    // Decoder.getLong reads the new goal's id from the reply's "add" key; a
                    // JSONException from it is reported as the internal-server-error string.
                    onEventListener.onSuccess(Decoder.getLong(result, "add"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onEventListener.onFailure(context.getString(R.string.error_internal_server));
                }
            }

            @Override
            public boolean onError(String error, int code, boolean network_error) {
                onEventListener.onFailure(error);
                return true;
            }
        });



    }

    /*
        -- Save subgoal  --
     */
    public void saveSubgoal(SubGoal subGoal, final OnEventListener<Long> onEventListener) {
        Map<String, String> params = new HashMap<>();
        params.put("add", subGoal.toJSONObject().toString());
        // The subgoal is posted under its parent goal's path, built from subGoal.goalId, so goalId
        // 12 gives /goals/12/subgoals.
        baseService.POST("/goals/" + subGoal.goalId + "/subgoals", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                // A null reply ends here without calling either listener method.
                if (result == null) return;
                try {
                    onEventListener.onSuccess(Decoder.getLong(result, "add"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onEventListener.onFailure(context.getString(R.string.error_internal_server));
                }
            }

            @Override
            public boolean onError(String error, int code, boolean network_error) {
                onEventListener.onFailure(error);
                return true;
            }
        }, 10000);
    }

    /*
        -- Delete goal  --
     */
    public void deleteGoal(long goalId, final OnEventListener<Long> onEventListener) {
        // The map stays empty because the goal id travels only in the path.
        Map<String, String> params = new HashMap<>();
        baseService.POST("/goals/" + goalId + "/delete", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                // POST passes null after onError has already reported the failure.
                if (result == null) return;
                // The reply body is not read; success is always reported as 0L.
                onEventListener.onSuccess(0L);
            }

            @Override
            public boolean onError(String error, int code, boolean network_error) {
                onEventListener.onFailure(error);
                return true;
            }
        }, 10000);
    }

    /*
        -----------------------------------
        - Social
        --------------------------------
     */

    /*
      -- Create invite   --
    */
    public void createInvite(long goalId, boolean canEdit, final OnEventListener<Invite> onEventListener) {
        Map<String, String> params = new HashMap<>();
        // The flag is sent as "1" or "0".
        params.put("can_edit", canEdit ? "1" : "0");
        // Posts to the goal's invite path; the invite's contents come from the reply, not from
        // this call.
        baseService.POST("/goals/" + goalId + "/invite", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (result == null) return;
                try {
                    Invite invite = new Invite();
                    // When the reply has no "invite" object, the listener still gets a fresh,
                    // empty Invite rather than a failure.
                    if (result.has("invite")) {
                        invite.fromJSON(result.getJSONObject("invite"));
                    }
                    onEventListener.onSuccess(invite);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onEventListener.onFailure(context.getString(R.string.error_internal_server));
                }
            }

            @Override
            public boolean onError(String error, int code, boolean network_error) {
                onEventListener.onFailure(error);
                return true;
            }
        }, 10000);
    }

    /*
         -- Invite Details  --
        */
    public void getInviteDetails(String inviteId, final OnEventListener<Invite> listener) {
        // The invite id is a string and is joined to the path exactly as given.
        baseService.GET("/invite/" + inviteId, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    Invite invite = new Invite();
                    // As in createInvite, a reply without "invite" yields an empty Invite.
                    if (result.has("invite")) {
                        invite.fromJSON(result.getJSONObject("invite"));
                    }
                    listener.onSuccess(invite);

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(context.getString(R.string.error_internal_server));
                }
            }

            @Override
            public boolean onError(String error, int code, boolean network_error) {
                Log.v(TAG, "error: " + error);
                listener.onFailure(error);
                return false;
            }
        });
    }
    /*
       -- Join group invite   --
    */
    public void joinGroupByInvite(String inviteId, final OnEventListener<Boolean> onEventListener) {
        Map<String, String> params = new HashMap<>();
        // Posts to the invite's join path; the reply's "joined" flag is passed to the listener as
        // the result.
        baseService.POST("/invite/" + inviteId + "/join", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (result == null) return;
                try {
                    onEventListener.onSuccess(Decoder.getBoolean(result, "joined"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String error, int code, boolean network_error) {
                onEventListener.onFailure(error);
                return true;
            }
        }, 10000);
    }
}
