/*
 * Static access to the app's default SharedPreferences, opened once from the application context
 * and kept in a static field. Getters return defaults for absent keys (false, "" or 0), with int
 * and long lookups first consulting DEFAULT_PREF; writes go through apply, and a null Integer or
 * Long removes the key instead.
 */
package com.ixvofen.upsave.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class Pref {
    /**
     * Every method here obtains the preferences through getSharedPref, so they all share this one
     * instance.
     */
    public static SharedPreferences preferences;


    public static SharedPreferences getSharedPref(Context context) {
        if(preferences == null){
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        return preferences;
    }

    public static boolean getBoolean(Context context,String prefName){
         return  getSharedPref(context).getBoolean(prefName,false);
    }

    /**
     * True only for a stored 1; an absent key reads as 0 unless DEFAULT_PREF holds an entry for
     * it.
     */
    public static boolean getBoolInt(Context context,String prefName){
        return getInt(context, prefName,0)==1;
    }

    public static String getString(Context context,String prefName){
        return getSharedPref(context).getString(prefName,"");
    }

    public static int getInt(Context context,String prefName){
        return getInt(context, prefName,0);
    }

    /**
     * Fallbacks used by getInt and getLong only when a key is absent; values must be Integer or
     * Long to match the getter, or the cast throws ClassCastException. The map is empty here, so
     * caller defaults apply.
     */
    static final Map<String, Object> DEFAULT_PREF = new HashMap<String, Object>() {{
    }};


    /**
     * Order: stored value, then DEFAULT_PREF, then defaultValue; a null defaultValue can therefore
     * be returned as null.
     */
    public static Integer getInt(Context context,String prefName, Integer defaultValue){
        SharedPreferences pref = getSharedPref(context);
        if(pref.contains(prefName)){
            return pref.getInt(prefName,0);
        }else{
            if(DEFAULT_PREF.containsKey(prefName)){
                return (Integer) DEFAULT_PREF.get(prefName);
            }
            return defaultValue;
        }
    }


    public static long getLong(Context context,String prefName){
        return getLong(context, prefName,0L);
    }
    public static Long getLong(Context context,String prefName, Long defaultValue){
        SharedPreferences pref = getSharedPref(context);
        if(pref.contains(prefName)){
            return pref.getLong(prefName,0);
        }else{
            if(DEFAULT_PREF.containsKey(prefName)){
                return (Long) DEFAULT_PREF.get(prefName);
            }
            return defaultValue;

        }
    }

    public static void savePref(Context context,boolean value, String prefName) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        editor.putBoolean(prefName, value);
        editor.apply();
    }

    public static void savePref(Context context,String value, String prefName) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        editor.putString(prefName, value);
        editor.apply();
    }

    /**
     * Passing null removes the key, so a later getInt(context, name) falls back to the defaults
     * again.
     */
    public static void savePref(Context context,Integer value, String prefName) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        if(value == null){
            editor.remove(prefName);
        }else {
            editor.putInt(prefName, value);
        }
        editor.apply();
    }

    public static void savePref(Context context, Long value, String prefName) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        if(value == null){
            editor.remove(prefName);
        }else {
            editor.putLong(prefName, value);
        }
        editor.apply();
    }

    public static void clearPref(Context context,String prefName) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        editor.remove(prefName);
        editor.apply();
    }

    /**
     * Clears every key of the default preferences, including all PrefDao keys, but not the
     * separate PrefCache file.
     */
    public static void clearAllPref(Context context) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        editor.clear();
        editor.apply();
    }





}
