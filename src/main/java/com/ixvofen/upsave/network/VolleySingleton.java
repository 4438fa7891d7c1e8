/*
 * Gives the whole app one shared Volley request queue, created on the first addToQueue call from
 * the application context and reused by every later call.
 */
package com.ixvofen.upsave.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The request queue of the API calls, made once from the application context.
 */
public class VolleySingleton {
    private static RequestQueue requestQueue;

    /**
     * synchronized keeps two first calls on different threads from each creating their own queue.
     */
    public static synchronized void addToQueue(Request<?> request, Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(request);
    }
}
