/*
 * Named keys and typed accessors for app settings, all stored through Pref in the default
 * preferences. Most accessors are static and take a Context; only the price pair works on an
 * instance and uses the context given to the constructor.
 */
package com.ixvofen.upsave.pref;

import android.content.Context;

public class PrefDao {

    /**
     * App specific prefs
     */
    public static String PREF_USER_CACHE = "user_cached_";
    public static String PREF_REMINDER_NOTIFICATIONS = "pref_reminder_notifications_master";

    /**
     * Generic prefs
     */
    public static String PREF_ONBOARDING_DONE = "onboarding_done";
    public static String PREF_VERSION = "prefversion";
    public static String PREF_PIN = "pref_pin";
    public static String PREF_SHOW_PERSONALISED_ADS = "enable_personalised_ads";
    public static String PREF_PERSONALISED_ADS_ASKED = "personalised_ads_asked";
    public static String PREF_API_TOKEN_EXPIRE = "api_token_expire";
    public static String PREF_API_TOKEN = "api_token";
    public static String PREF_NO_TRANSACTIONS = "no_transactions_yet";


    Context context;

    public PrefDao(Context context){

        this.context = context;
    }

    /**
     * Saves the personalised ads choice and marks it as asked.
     */
    public static void setPersonalisedAds(Context context, boolean set) {
        // The choice and the asked flag are written in two separate edits.
        Pref.savePref(context, set, PREF_SHOW_PERSONALISED_ADS);
        Pref.savePref(context, true, PREF_PERSONALISED_ADS_ASKED);
    }

    /**
     * True unless personalised ads were explicitly saved as on; a never-saved choice reads false
     * and so counts as NPA.
     */
    public static Boolean isNPA(Context context) {
        return !Pref.getBoolean(context,PREF_SHOW_PERSONALISED_ADS);
    }

    /**
     * Reads the "date_format" key; an absent or empty value falls back to "dd MMM yyyy".
     */
    public static String getDateFormat(Context context) {
        String date_format = Pref.getString(context,"date_format");
        if(date_format.length()==0){
            date_format = "dd MMM yyyy";
        }
        return date_format;
    }

    public static Boolean isNotificationsEnabled(Context context) {
        return Pref.getBoolean(context,PREF_REMINDER_NOTIFICATIONS);
    }



    /*
    Shared Preferences
     */

    public static String KEY_PRICE = "price_";

    /**
     * Keys are KEY_PRICE plus the ID, so ID "abc" uses "price_abc"; an unknown ID gives an empty
     * string.
     */
    public String getPrice(String ID)
    {
        return Pref.getString(context, KEY_PRICE+ID);
    }

    public void setPrice(String ID,String price)
    {
        Pref.savePref( context, price, KEY_PRICE + ID);
    }

    public static String getPin(Context context) {
        return Pref.getString(context, PREF_PIN);
    }

    /**
     * Stores an empty string instead of removing the key; hasPin treats that as no PIN.
     */
    public static void clearPin(Context context) {
        Pref.savePref( context, "", PREF_PIN);
    }

    public static void setPin(Context context,String pin) {
        Pref.savePref( context, pin, PREF_PIN);
    }

    /**
     * True only for a non-empty stored PIN; getPin is read twice.
     */
    public static Boolean hasPin(Context context) {
        return (getPin(context) != null && getPin(context).length() != 0);
    }

    public static boolean isOnboardingDone(Context context) {
        return Pref.getBoolean(context,PREF_ONBOARDING_DONE);
    }
    public static void setOnboardingDone(Context context, boolean value) {
        Pref.savePref(context,value,PREF_ONBOARDING_DONE);
    }
    public static boolean hasNoTransactionsYet(Context context) {
        return Pref.getBoolean(context,PREF_NO_TRANSACTIONS);
    }

    /**
     * 0 when the version was never saved.
     */
    public static int getLastVersion(Context context) {
        return Pref.getInt(context,PREF_VERSION);
    }
    /**
     * Always stores the fixed value 10, so getLastVersion returns 10 afterwards.
     */
    public static void setVersion(Context context){
        Pref.savePref( context, 10, PREF_VERSION);
    }



}
