/*
 * Decides whether a keyed fetch may run again. It stores the time of the last allowed fetch for
 * each key in PrefCache, under "rate_" plus the key, using milliseconds since boot.
 */
package com.ixvofen.upsave.helpers;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.ixvofen.upsave.Config;
import com.ixvofen.upsave.pref.PrefCache;

import java.util.concurrent.TimeUnit;

public class RateLimiter {

    private final long timeout; //in milliseconds
    Context context;
    private static final String KEY_PREFIX = "rate_";
    public RateLimiter(int timeout, TimeUnit timeUnit, Context context) {

        this.timeout = timeUnit.toMillis(timeout);
        this.context = context;
    }
    //default timeout
    public RateLimiter(Context context) {
        this.timeout = Config.CACHE_GENERAL_RATE_LIMIT_UNITS.toMillis(1);
        this.context = context;
    }

    /**
     * Returns true and records now once more than timeout ms have passed. For example, with
     * timeout 60000, last 100000 and now 170000, the gap is 70000 > 60000, so it returns true and
     * saves 170000. synchronized only serializes calls made on the same instance.
     */
    public synchronized boolean shouldFetch(String key) {
        key =KEY_PREFIX+key;
        Long lastFetched = PrefCache.getLong(context,key);
        Log.v("lastfetch","lastFetched " +lastFetched+" "+key);
        long now = now();
        Log.v("lastfetch","now " +now+" "+key);
        // A saved time past now was recorded before the device restarted.
        if (now - lastFetched > timeout || now < lastFetched) {
            PrefCache.save(context,now,key);
            return true;
        } else return false;
    }

    public static void invalidate(Context context, String key){
        // After storing 0, the next check passes as soon as the device has been up longer than the
        // timeout.
        PrefCache.save(context,(long)0,KEY_PREFIX+key);
    }

    //for clients to invalidate all keys starting with
    public static void invalidateStartingWith(Context context, String key){
        PrefCache.clearAllStartingWithKey(context,KEY_PREFIX+key);
    }

    private long now() {
        return SystemClock.elapsedRealtime();
    }
}
