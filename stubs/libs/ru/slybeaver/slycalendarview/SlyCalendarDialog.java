// Stand-in for SlyCalendarView's dialog (com.github.psinetron:slycalendarview), which cannot be had
// here: a date picker in a dialog.
package ru.slybeaver.slycalendarview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Lets the user pick one date, or a range: the first pick starts a range and the second ends it
 * (the earlier of the two first); a third pick starts a new range. OK hands the picked dates to the
 * callback, the second one null when it was not picked. No time is picked, so hours and minutes
 * are 0.
 */
public class SlyCalendarDialog extends DialogFragment {
    private boolean single;
    private Callback callback;
    private Calendar firstDate;
    private Calendar secondDate;

    public interface Callback {
        void onCancelled();

        void onDataSelected(Calendar firstDate, Calendar secondDate, int hours, int minutes);
    }

    public SlyCalendarDialog setSingle(boolean single) {
        this.single = single;
        return this;
    }

    public SlyCalendarDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /** The first date picked when the dialog opens. */
    public SlyCalendarDialog setStartDate(Date startDate) {
        firstDate = startOfDay(startDate);
        return this;
    }

    /** The second date picked when the dialog opens. */
    public SlyCalendarDialog setEndDate(Date endDate) {
        secondDate = startOfDay(endDate);
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TextView pickedView = new TextView(requireContext());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        pickedView.setPadding(padding, padding, padding, 0);
        showPicked(pickedView);
        Calendar shown = firstDate != null ? firstDate : Calendar.getInstance();
        // This stub shows the platform DatePicker, whereas the library draws its own month grid
        // and also lets the user choose a time; here no time is ever offered.
        DatePicker picker = new DatePicker(requireContext());
        picker.init(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar picked = new GregorianCalendar(year, month, dayOfMonth);
                        if (single || firstDate == null || secondDate != null) {
                            firstDate = picked;
                            secondDate = null;
                        } else if (picked.before(firstDate)) {
                            secondDate = firstDate;
                            firstDate = picked;
                        } else {
                            secondDate = picked;
                        }
                        showPicked(pickedView);
                    }
                });
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pickedView);
        layout.addView(picker);
        return new AlertDialog.Builder(requireContext())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) callback.onDataSelected(firstDate, single ? null : secondDate, 0, 0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) callback.onCancelled();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) callback.onCancelled();
    }

    private void showPicked(TextView view) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String text = firstDate == null ? "" : format.format(firstDate.getTime());
        if (!single && firstDate != null) {
            text += " – " + (secondDate == null ? "…" : format.format(secondDate.getTime()));
        }
        view.setText(text);
    }

    private static Calendar startOfDay(Date date) {
        if (date == null) return null;
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        return new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }
}
