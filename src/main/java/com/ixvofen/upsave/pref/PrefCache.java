/*
 * Stores cached strings and longs by key in a preference file of their own, reopened on every
 * call; SimpleCache keeps its responses here. Reads return null and writes do nothing when the
 * context is null, while both clear methods need a non-null context.
 */
package com.ixvofen.upsave.pref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Uses a separate preference file named after the package plus "_cache", private to the app
 * (MODE_PRIVATE), so clearing it leaves Pref untouched.
 */
public class PrefCache {

    public static String getString(Context context, String prefName) {
        if(context == null) return null;
        SharedPreferences pref = context.getSharedPreferences(
                context.getPackageName()+"_cache", Context.MODE_PRIVATE);
        // Null, not an empty string, for a missing key; SimpleCache treats that as nothing cached.
        return pref.getString(prefName, null);
    }

    public static void save(Context context,String value, String prefName) {
        if(context == null) return;
        SharedPreferences pref = context.getSharedPreferences(
                context.getPackageName()+"_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(prefName, value);
        editor.apply();
    }

    public static Long getLong(Context context,String prefName){
        if(context == null) return null;
        SharedPreferences pref = context.getSharedPreferences(
                context.getPackageName()+"_cache", Context.MODE_PRIVATE);
        // An absent key gives 0; null comes only from a null context.
        return pref.getLong(prefName, 0);
    }

    public static void save(Context context,Long value, String prefName) {
        if(context == null) return;
        SharedPreferences pref = context.getSharedPreferences(
                context.getPackageName()+"_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // putLong unboxes value, so it must not be null.
        editor.putLong(prefName, value);
        editor.apply();
    }


    public static void clearAll(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                context.getPackageName()+ "_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    //clear the cache that starts with specific text
    public static void clearAllStartingWithKey(Context context, String text){
        SharedPreferences pref = context.getSharedPreferences(
                context.getPackageName() + "_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Removals are queued on one editor while iterating the snapshot from getAll and written
        // with a single apply; for example text "user_cached_" removes "user_cached_7" but keeps
        // "price_7".
        Map<String, ?> allEntries = pref.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if(entry.getKey().startsWith(text)){
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }
}
