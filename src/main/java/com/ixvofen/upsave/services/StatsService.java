/*
 * Requests statistics for a resolution and an optional date range, hands the reply's JSON text to
 * the listener, and passes error messages through unchanged.
 */
package com.ixvofen.upsave.services;

import android.content.Context;
import android.util.Log;

import com.ixvofen.upsave.listeners.OnEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatsService {
    BaseService baseService;
    static final String TAG = "Stats Service";
    Context context;

    public StatsService(Context context) {
        baseService = new BaseService(context);
        this.context = context;
    }

    /*
        -- Get Stats details --
    */
    public void getStatsJson(int history_resolution, String startDate, String endDate, final OnEventListener<String> listener) {
        Map<String, String> params = new HashMap<>();
        // The resolution is sent as decimal text, so 30 becomes "30".
        params.put("resolution", history_resolution + "");
        // Dates are sent as the caller formatted them; a null date is left out of the query.
        if (startDate != null) {
            params.put("startDate", startDate + "");
        }
        if (endDate != null) {
            params.put("endDate", endDate + "");
        }
        // The GET uses the same extra arguments as the goal and transaction detail requests.
        baseService.GET("/stats", params, 2500, false, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                listener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String error, int code, boolean network_error) {
                Log.v(TAG, "error: " + error);
                listener.onFailure(error);
                return true;
            }
        });
    }

}
