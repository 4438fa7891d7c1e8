/*
 * Holds a goal's reminder schedule, stores it as a flat JSON object and turns it into a Calendar
 * for the firing time. fromJSON and toJSONObject use the same seven keys, so an object written by
 * one reads back through the other. getCalendar reads interval against the constants below and
 * expects dayOfWeek or dayOfMonth to be set to match.
 */
package com.ixvofen.upsave.entities;

import com.ixvofen.upsave.network.Decoder;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Reminder {
    public String goalName;
    public long goalId;
    /**
     * Interval codes compared by value in getCalendar; NEVER and DAILY change no date field.
     */
    public static int NEVER = 0;
    public static int INTERVAL_DAILY = 1;
    public static int INTERVAL_WEEKLY = 2;
    public static int INTERVAL_BIWEEKLY = 3;
    public static int INTERVAL_MONTHLY = 4;
    public int interval=NEVER;
    public int dayOfWeek = 0;
    public int dayOfMonth = 0;
    public int min = 0;
    public int hr = 16;

    /**
     * Starts from the current moment and overwrites fields, so the result can lie earlier than
     * now. Weekly and biweekly both set only the weekday, monthly only the day of month (at most
     * the month's last day), and daily keeps today's date.
     */
    public Calendar getCalendar(){
        Calendar calendar = Calendar.getInstance();
        if(interval==INTERVAL_DAILY){
            //not needed
        }
        else if(interval==INTERVAL_WEEKLY){
            // dayOfWeek goes straight to Calendar, whose weekdays run from SUNDAY (1) to SATURDAY
            // (7).
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        }
        else if(interval==INTERVAL_BIWEEKLY){
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        }
        else if(interval==INTERVAL_MONTHLY){
            // The cap uses the current month's length, so a dayOfMonth of 31 in a 30-day month
            // gives the 30th.
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.HOUR_OF_DAY, hr);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public int getNotificationId(){
        // The narrowing cast keeps the low 32 bits, so ids above Integer.MAX_VALUE wrap to other
        // values.
        return (int)goalId;
    }
    public String getTime(){
        // Zero-padded 24-hour text, e.g. hr 9 and min 5 give "09:05".
        return String.format("%02d:%02d", hr, min);
    }
    public void fromJSON(JSONObject object) {
        // A JSONException stops at the failing key; fields after it keep their earlier values.
        try {
            this.goalName =  Decoder.getString(object, "goalName");
            this.goalId =  Decoder.getLong(object, "goalId");
            this.interval = Decoder.getInt(object, "interval");
            this.dayOfWeek = Decoder.getInt(object, "dayOfWeek");
            this.dayOfMonth =  Decoder.getInt(object, "dayOfMonth");
            this.min =  Decoder.getInt(object, "min");
            this.hr =  Decoder.getInt(object, "hr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public JSONObject toJSONObject() {
        JSONObject object=new JSONObject();
        try {
            object.put("goalName",goalName);
            object.put("goalId",goalId);
            object.put("interval",interval);
            object.put("dayOfWeek",dayOfWeek);
            object.put("dayOfMonth",dayOfMonth);
            object.put("min",min);
            object.put("hr",hr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  object;
    }
}
