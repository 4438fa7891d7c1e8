/*
 * Drives the statistics tab of the main screen against seeded data: two goal deposits, one income
 * and three expenses, one of which differs from another only in letter case. The tests check the
 * default last-month range, the savings, income and expenses sections, switching the savings chart
 * between day, month and year, and the date-range dialog, including a single picked day. openStats
 * must run first, since the small helpers read views from the activity it builds.
 */
package com.ixvofen.upsave.ui.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.entities.GoalTransaction;
import com.ixvofen.upsave.entities.Transaction;
import com.ixvofen.upsave.services.GoalService;
import com.ixvofen.upsave.services.GoalTransactionService;
import com.ixvofen.upsave.services.TransactionService;
import com.ixvofen.upsave.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class StatsFragmentTest extends ServerTestCase {
    /**
     * Set by openStats, and null until then.
     */
    MainActivity activity;

    /**
     * Saves a goal with a total of 1000, then saves one deposit of the given amount under the
     * returned id. Each save is awaited, because the deposit needs the goal's id.
     */
    void saveGoal(String name, float saved) {
        Goal goal = new Goal();
        goal.name = name;
        goal.total = 1000;
        Outcome<Long> id = new Outcome<>();
        new GoalService((Application) context).saveGoal(goal, id);
        GoalTransaction tx = new GoalTransaction();
        tx.goalId = (Long) id.get();
        tx.amount = saved;
        Outcome<Long> done = new Outcome<>();
        new GoalTransactionService(context).saveTransaction(tx, done);
        done.get();
    }

    /**
     * Dated now, so it falls inside the default last-month range.
     */
    void saveTransaction(int type, String category, float amount) {
        Transaction tx = new Transaction();
        tx.type = type;
        tx.categoryName = category;
        tx.amount = amount;
        tx.dateMade = new Date();
        Outcome<Long> done = new Outcome<>();
        new TransactionService(context).saveTransaction(tx, done);
        done.get();
    }

    /** Opens the statistics tab and waits for its first stats. */
    void openStats() {
        register("ann@example.com");
        // Savings total 30 + 12.5 = 42.5, all deposited today.
        saveGoal("Car", 30);
        saveGoal("Trip", 12.5f);
        saveTransaction(Transaction.INCOME, "Salary", 100);
        // Expenses total 20 + 50 + 5 = 75. "Food" and "food" merge into one row of 25.
        saveTransaction(Transaction.EXPENSE, "Food", 20);
        saveTransaction(Transaction.EXPENSE, "Rent", 50);
        saveTransaction(Transaction.EXPENSE, "food", 5);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_statistics);
        // A non-empty total is the sign that the first stats have loaded.
        await(() -> activity.findViewById(R.id.totalItems) != null && text(R.id.totalItems).length() > 0);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Lays out the list at 1000 by 2000 so its children exist for getChildAt, then returns the
     * adapter's item count.
     */
    int rows() {
        RecyclerView list = activity.findViewById(R.id.chartItems);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getAdapter().getItemCount();
    }

    /**
     * Builds the expected range text with the same formatter and string resource, so the test does
     * not depend on the locale's date format.
     */
    String range(Date from, Date to) {
        return activity.getString(R.string.date_from_to, Formatter.formatDate(from, activity), Formatter.formatDate(to, activity));
    }

    /**
     * Reads the formatted x-axis label of the savings chart at the given bar index.
     */
    String xLabel(int value) {
        return ((OverallSavingBarChart) activity.findViewById(R.id.savingsChart)).getXAxis().getFormattedLabel(value);
    }

    @Test
    public void statsTabShowsLastMonthBySection() {
        openStats();
        // The default range starts one calendar month before today and ends today.
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        assertEquals(range(monthAgo.getTime(), new Date()), text(R.id.dateRange));
        assertEquals(range(monthAgo.getTime(), new Date()), text(R.id.statsTitle));
        // savings: two goals, one bar per day of the month, today's bar holds both deposits
        assertEquals("$42.50", text(R.id.totalItems));
        assertEquals(activity.getString(R.string.savings_distribution), text(R.id.distributionChartTitle));
        assertTrue(shown(R.id.distributionChart) && shown(R.id.totalItems));
        assertEquals(2, rows());
        OverallSavingBarChart chart = activity.findViewById(R.id.savingsChart);
        // The range ends today, so today's bar is the last one.
        int today = chart.chartHelper.getDataSet().size() - 1;
        assertEquals(42.5f, chart.chartHelper.getDataSet().get(today).getYVals()[0], 0.001f);
        // In the day view, labels take the day-and-short-month form.
        assertEquals(new SimpleDateFormat("d MMM").format(new Date()), xLabel(today));
        // income: one source, so no pie chart and no total
        activity.findViewById(R.id.incomeTab).performClick();
        assertEquals(activity.getString(R.string.your_income_sources), text(R.id.distributionChartTitle));
        // With a single income source, both the pie chart and the total are hidden.
        assertTrue(!shown(R.id.distributionChart) && !shown(R.id.totalItems));
        assertEquals(1, rows());
        // expenses: "food" joins "Food" in one row
        activity.findViewById(R.id.expensesTab).performClick();
        assertEquals(activity.getString(R.string.expenses_distribution), text(R.id.distributionChartTitle));
        // 20 + 50 + 5 = 75.
        assertEquals("$75", text(R.id.totalItems));
        assertTrue(shown(R.id.distributionChart));
        assertEquals(2, rows());
        RecyclerView list = activity.findViewById(R.id.chartItems);
        // Rent at 50 comes first, so the second row is the merged Food row: 20 + 5 = 25.
        assertEquals("$25", ((TextView) list.getChildAt(1).findViewById(R.id.amount)).getText().toString());
    }

    @Test
    public void resolutionSpinnerReloadsByMonthAndYear() {
        openStats();
        Spinner spinner = activity.findViewById(R.id.savingsChartDateSpinner);
        String month = new SimpleDateFormat("MMM").format(new Date());
        // Selection 1 is by month. The last month spans two bars, and bar 1 is labelled with the
        // current month.
        spinner.setSelection(1);
        // The chart reloads asynchronously, so the label is polled.
        await(() -> month.equals(xLabel(1)));
        // Selection 2 is by year, so bar 0 is labelled with the current year.
        spinner.setSelection(2);
        String year = new SimpleDateFormat("yyyy").format(new Date());
        await(() -> year.equals(xLabel(0)));
    }

    /**
     * Depth-first search of the view tree for the first DatePicker, returning null if there is
     * none.
     */
    DatePicker picker(View view) {
        if (view instanceof DatePicker) return (DatePicker) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DatePicker found = picker(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Opens the date-range dialog, picks the given days and presses OK. */
    void pickRange(int... days) {
        // The given days are then set in turn on the first DatePicker found, all in the same month
        // and year, so the dialog sees one date change per day.
        activity.findViewById(R.id.dateRangeBtn).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int day : days)
            picker(dialog.getWindow().getDecorView()).updateDate(2026, Calendar.JANUARY, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !dialog.isShowing());
    }

    @Test
    public void dateRangeDialogSetsRangeAndAsksForTwoDates() {
        openStats();
        // Picking 10 and then 3 still gives the range from 3 to 10, because the earlier date
        // becomes the start.
        pickRange(10, 3);
        String range = range(new GregorianCalendar(2026, 0, 3).getTime(), new GregorianCalendar(2026, 0, 10).getTime());
        assertEquals(range, text(R.id.dateRange));
        // Days 3 to 10 inclusive are eight bars, indexes 0 to 7, so index 8 has an empty label.
        await(() -> range.equals(text(R.id.statsTitle)) && xLabel(0).equals("3 Jan") && xLabel(8).isEmpty());
        // a single day keeps the range and asks for a start and an end date
        pickRange(20);
        // One picked day is not a range, so the screen shows an info dialog instead and keeps the
        // previous range.
        Dialog info = ShadowDialog.getLatestDialog();
        // The info dialog is not an AlertDialog, which tells it apart from the date-picker dialog.
        assertTrue(info.isShowing() && !(info instanceof AlertDialog));
        assertTrue(((TextView) info.findViewById(R.id.title)).getText().toString().equals(activity.getString(R.string.info_select_date_range)));
        assertEquals(range, text(R.id.dateRange));
    }
}
