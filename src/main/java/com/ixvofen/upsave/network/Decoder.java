/*
 * Static helpers that read typed values from org.json objects, turning an absent or JSON-null key
 * into 0, false or null instead of an exception, while values of the wrong shape still throw. Date
 * strings in year-month-day hours:minutes:seconds form are parsed and formatted as UTC through one
 * shared formatter.
 */
package com.ixvofen.upsave.network;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Decoder {

    /**
     * Shared by getDate(String) and toStringDate, each of which sets it to UTC before using it.
     */
    static DateFormat DATE_FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Reads an int nested under "value": {"k":{"value":5}} gives 5, {"k":{}} gives 0, and a key
     * holding a non-object throws JSONException from getJSONObject.
     */
    public static int getValue(JSONObject json, String key) throws JSONException {
        if (!json.has(key) || json.isNull(key)) {
            return 0;
        }

        JSONObject object = json.getJSONObject(key);
        if (object.has("value")) {
            return object.getInt("value");
        }
        return 0;
    }

    public static double getDouble(JSONObject json, String key) throws JSONException {
        if(!json.has(key) || json.isNull(key))
           return 0 ;
        return json.getDouble(key);
    }

    public static long getLong(JSONObject json, String key) throws JSONException {
        if(!json.has(key) || json.isNull(key))
            return 0 ;
        return json.getLong(key);
    }

    /**
     * Accepts an Integer or a numeric string: 7 and "7" both give 7, "7.5" throws
     * NumberFormatException, and any other type, such as a Long or Double value, gives 0.
     */
    public static int getInt(JSONObject json, String key) throws JSONException {
        if(!json.has(key) || json.isNull(key))
            return 0 ;
        Object value = json.get(key);
        if(value instanceof Integer){
            return json.getInt(key);
        }else if(value instanceof String){
           return Integer.parseInt(json.getString(key));
        }

        return 0;
    }

    /**
     * Unlike getInt, an absent or null key gives null, so a missing field is distinguishable from
     * a stored 0.
     */
    public static Integer getInteger(JSONObject json, String key) throws JSONException {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }

        return json.getInt(key);
    }

    public static String getString(JSONObject json, String key) throws JSONException {
        if(!json.has(key) || json.isNull(key))
            return null ;
        return json.getString(key);
    }

    public static String getJson(JSONObject json, String key) throws JSONException {
        if(!json.has(key) || json.isNull(key))
            return null ;
        return json.getJSONObject(key).toString();
    }

    /**
     * A real Boolean is returned as is; anything else goes through getInt, so 1 or "1" is true, 0
     * or 2 is false, and the string "true" throws NumberFormatException.
     */
    public static boolean getBoolean(JSONObject json, String key) throws JSONException {
        if(!json.has(key) || json.isNull(key)) {
            return false ;
        }
        if(json.get(key) instanceof Boolean) {
            return json.optBoolean(key);
        }
        return getInt(json, key) == 1;
    }


    public static String[] getStringArray(JSONObject json, String key) throws JSONException {
        if(!json.has(key) || json.isNull(key))
            return null;

        JSONArray jsonArray = json.getJSONArray(key);
        String[] strings = new String[jsonArray.length()];
        for (int i = 0 ; i < jsonArray.length(); i++) {
            strings[i] = jsonArray.getString(i);
        }
        return strings;
    }

    public static Date getDate(JSONObject json, String key) throws JSONException {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }

        return getDate(json.getString(key));
    }

    /**
     * Epoch milliseconds of the parsed date, or 0 when the key is absent, null, or its text fails
     * to parse.
     */
    public static long getDateTimestamp(JSONObject json, String key) throws JSONException {
        Date date = getDate(json, key);
        if (date == null) {
            return 0;
        }

        return date.getTime();
    }

    /**
     * Null or empty text gives null; a parse failure prints the stack trace and also returns null
     * rather than throwing.
     */
    public static Date getDate(String date) {
        Date result = null;
        // Set the formatter to use a different timezone
        Decoder.DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));

        if(date == null || date.length() == 0){
            return  null;
        }

        try{
            result = Decoder.DATE_FORMATTER.parse(date);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  result;
    }

    public static String toStringDate(Date d) {
        if(d == null) {
            return null;
        }
        // Set the formatter to use a different timezone
        Decoder.DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
        return Decoder.DATE_FORMATTER.format(d);
    }

    public  static TimeZone getCurrentTimeZone() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeZone();
    }

    /**
     * The "Z" pattern gives a form like +0530, reformatted to +05:30; the formatter uses the
     * default time zone, so this is the device's current offset even though the Calendar is built
     * in UTC.
     */
    public static String getTimezoneOffset() {
        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault());
        final Date currentLocalTime = cal.getTime();
        final DateFormat offsetFormat = new SimpleDateFormat("Z");
        final String offset = offsetFormat.format(currentLocalTime);
        return offset.substring(0,3)+":"+offset.substring(3,5);
    }

    public static long currentTimeUTCMillis() {

        return System.currentTimeMillis();
    }
}
