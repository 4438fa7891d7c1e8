/*
 * Tests the goal's history screen. A goal gets 31 deposits of 1 and one withdrawal of 5 with a
 * note, and the screen opened from the history button shows a first page of 30 rows, totals for
 * the whole window and the weekly date range. A tap shows a row's note, and scrolling to the end
 * loads the last two rows. Each change of window starts paging again from a 30-row first page.
 */
package com.ixvofen.upsave.ui.goal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ui.goal.goalTransactions.GoalTransactionActivity;
import com.ixvofen.upsave.ui.goal.goalTransactions.GoalTransactionViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.Date;

public class GoalHistoryTest extends GoalTestCase {

    @Test
    public void theHistoryShowsTotalsPerWindowLoadsMorePagesAndNotes() {
        long id = goal("Car", 1000, null);
        // 32 transactions in all, so a 30-row first page leaves two for the next page.
        for (int i = 0; i < 31; i++)
            deposit(id, 1, true, null);
        deposit(id, 5, false, "Bike repair");
        GoalActivity goal = openGoal(id);
        goal.findViewById(R.id.historyBtn).performClick();
        GoalTransactionActivity activity = Robolectric.buildActivity(GoalTransactionActivity.class,
                shadowOf(goal).getNextStartedActivity()).setup().get();
        View screen = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(R.id.list);
        await(() -> list.getAdapter().getItemCount() == 30);
        // The totals cover every transaction in the window, not just the loaded page: 31 × 1
        // deposited and 5 withdrawn.
        assertEquals(money(31) + " " + money(5), text(screen, R.id.depositAmount) + " " + text(screen, R.id.withdrawalAmount));
        Calendar weekAgo = Calendar.getInstance();
        // The weekly range is seven days including today, so it starts six days back.
        weekAgo.add(Calendar.DAY_OF_YEAR, -6);
        assertEquals(Formatter.formatDate(weekAgo.getTime(), activity) + " - " + Formatter.formatDate(new Date(), activity),
                text(screen, R.id.dateRange));

        // the newest row, a withdrawal, shows its note when tapped
        View newest = row(list, 0);
        assertEquals(activity.getString(R.string.withdrawal) + " " + money(5), text(newest, R.id.title) + " " + text(newest, R.id.amount));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.noteIcon).getVisibility());
        assertEquals(View.GONE, newest.findViewById(R.id.note).getVisibility());
        newest.performClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.note).getVisibility());
        assertEquals("Bike repair", text(row(list, 0), R.id.note));

        // scrolling to the end loads the next page
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The list is given a fixed 480 × 800 size so scrolling has an end to reach.
        list.layout(0, 0, 480, 800);
        // Scrolling far past the end reaches the last row, which asks for the next page.
        list.scrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() == 32);

        // each new window's first page starts the paging again
        Spinner window = activity.findViewById(R.id.rangeDateSpinner);
        window.setSelection(GoalTransactionViewModel.MONTHLY);
        // A new window loads only its first page, 30 rows, again.
        await(() -> list.getAdapter().getItemCount() == 30);
        window.setSelection(GoalTransactionViewModel.LIFETIME);
        await(() -> activity.getString(R.string.forever).equals(text(screen, R.id.dateRange)));
        await(() -> list.getAdapter().getItemCount() == 30);
        // The lifetime window includes all 31 deposits.
        assertEquals(money(31), text(screen, R.id.depositAmount));
        list.scrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() == 32);
    }
}
