/*
 * A String-only form of the cache-then-network flow: construction emits loading(null), loads the
 * cached string on the disk executor, posts loading(cached), then either success(cached) or the
 * outcome of the subclass's createCall. Results are persisted in PrefCache under key, and a fetch
 * happens when rateLimiter.shouldFetch(key) is true, when forceServer is set, or when nothing is
 * cached yet.
 */
package com.ixvofen.upsave.network;

import android.app.Application;

import com.ixvofen.upsave.helpers.AppExecutors;
import com.ixvofen.upsave.helpers.RateLimiter;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.pref.PrefCache;

public abstract class SimpleCache {
    OnDoneListener<Resource<String>> onDoneListener;
    AppExecutors appExecutors;
    Application application;
    String key;
    RateLimiter rateLimiter;
    boolean forceServer;


    public SimpleCache(String key, boolean forceServer, Application application, AppExecutors appExecutors, OnDoneListener onDoneListener){
        // Fields are assigned before the disk task is queued, because loadFromDb and shouldFetch
        // read application, key, rateLimiter and forceServer.
        this.application = application;
        this.key = key;
        this.rateLimiter = new RateLimiter(application);
        this.onDoneListener = onDoneListener;
        this.appExecutors = appExecutors;
        this.forceServer = forceServer;

        // Show Loading Status first
        onDoneListener.onSuccess(Resource.loading(null));

        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Load cache from DB
                String db = loadFromDb();
                //Post loading status with cached data
                appExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        SimpleCache.this.onDoneListener.onSuccess(Resource.loading(db));
                    }
                });
                //Check if should fetch from server
                if(shouldFetch(db)) {
                    fetchFromNetwork(db);
                } else {
                    appExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            SimpleCache.this.onDoneListener.onSuccess(Resource.success(db));
                        }
                    });
                }
            }
        });
    }

    protected abstract void createCall(String data, OnEventListener<String> callback);


    private void fetchFromNetwork(String db) {
        createCall(db, new OnEventListener<String>() {
            @Override
            public void onSuccess(String object) {
                appExecutors.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        saveCallResult(object);
                        // PrefCache.save uses apply, which updates the in-memory preferences at
                        // once, so this read already sees the saved string.
                        String db = loadFromDb();
                        appExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                onDoneListener.onSuccess(Resource.success(db));
                            }
                        });
                    }
                });
            }

            // The error is delivered on the callback's own thread, not posted to the main thread,
            // and carries the cached string.
            @Override
            public void onFailure(String message) {
                //show error
                onDoneListener.onSuccess(Resource.error(message,db));
            }
        });
    }

    protected void saveCallResult(String data) {
        PrefCache.save(application,data,key);
    }

    /**
     * Returns null when the key was never saved, which makes shouldFetch true.
     */
    protected String loadFromDb() {
        return PrefCache.getString(application,key);
    }
    /**
     * The limiter is consulted first on every call; example: limiter false, forceServer false,
     * cached "x" gives false, so success("x") is sent without a fetch.
     */
    protected boolean shouldFetch(String data) {
        return rateLimiter.shouldFetch(key) || forceServer || data == null;
    }
}
