/*
 * Wraps an Android DatePickerDialog around a Calendar that holds the chosen date with seconds and
 * milliseconds cleared. The dialog opens on the given date, or on now when none is given. A pick
 * changes only the year, month and day in that Calendar, so the starting hour and minute survive.
 * User picks and setDate both report through OnDateTimeSetListener, with a flag telling them
 * apart.
 */
package com.ixvofen.upsave.helpers;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public class DatePicker {
    Context context;
    DatePickerDialog datePickerDialog;
    public OnDateTimeSetListener onDateTimeSetListener;
    /**
     * This Calendar is shared by the constructor, the dialog callback and setDate, and it carries
     * the time of day that the dialog never sets.
     */
    Calendar cal = Calendar.getInstance();
    Date date;

    public DatePicker(Context context, Date dateInput, final OnDateTimeSetListener onDateTimeSetListener) {
        if(dateInput==null){
            dateInput = new Date();
        }
        this.onDateTimeSetListener = onDateTimeSetListener;

        cal.setTime(dateInput);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        date = cal.getTime();

        this.context = context;
        datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker datePicker, int year, int month, int dayOfMonth) {
                cal.set(Calendar.YEAR,year);
                cal.set(Calendar.MONTH,month);
                cal.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                date = cal.getTime();
                if (DatePicker.this.onDateTimeSetListener != null)
                    DatePicker.this.onDateTimeSetListener.onSet(getDate(), true);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        datePickerDialog.show();
    }
    public Date getDate(){
        return date;
    }

    public void setDate(Date dateInput) {
        // date keeps the input as passed, seconds included, because it is assigned before cal is
        // trimmed. A null input fails at cal.setTime.
        this.date = dateInput;
        cal.setTime(dateInput);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        //set updated value
        datePickerDialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // Reports false so listeners can tell a programmatic change from a user pick.
        if (onDateTimeSetListener != null) onDateTimeSetListener.onSet(getDate(), false);
    }

    public interface OnDateTimeSetListener {
        void onSet(Date date, boolean selectedByUser);
    }
}
