/*
 * Fetches the icon list from the server as a JSON array and hands its text to the listener,
 * passing any error message through unchanged.
 */
package com.ixvofen.upsave.services;

import android.content.Context;
import android.util.Log;

import com.ixvofen.upsave.listeners.OnEventListener;

import java.util.HashMap;

import org.json.JSONArray;

public class IconService {
    BaseService baseService;
    static final String TAG = "Icon Service";
    Context context;

    public IconService(Context context) {
        baseService = new BaseService(context);
        this.context = context;
    }

    /*
        -- Get Icons details --
    */
    public void getAllJSON(final OnEventListener<String> listener) {
        // The map is empty; it is passed only so this full GET overload can be used.
        HashMap<String, String> params = new HashMap<>();
        // An array listener is used because the reply is read as a JSONArray.
        baseService.GET("/icons", params, 2500, false, new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:" + data.toString());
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

}
