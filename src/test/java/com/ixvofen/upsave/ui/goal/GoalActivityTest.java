/*
 * Tests the goal screen itself. It checks the header figures, the need-to-save rows, the savings
 * chart at two resolutions, subgoal rows, deposits and withdrawals made on the add screen, money
 * moved between subgoals, and the members dialog. Goals and transactions are made through the
 * services in the base class before the screen opens. Add screens are built from the intent the
 * goal screen starts for a result, and their result code is handed back through that intent, as
 * the edit tests do.
 */
package com.ixvofen.upsave.ui.goal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.BarEntry;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ui.goal.addTransaction.AddGoalTransactionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class GoalActivityTest extends GoalTestCase {

    @Test
    public void aGoalShowsItsProgressNeedToSaveChartAndSubgoals() {
        // Subgoals of 200 and 100 make the goal 300, so the 150 deposited is 50%.
        long id = goal("Bike", 0, inYears(1), "Frame:200", "Wheels:100");
        deposit(id, 150, true, null);
        GoalActivity activity = openGoal(id);
        View screen = activity.getWindow().getDecorView();
        assertEquals("Bike", activity.getSupportActionBar().getTitle());
        assertEquals(money(150) + " " + activity.getString(R.string.of_amount, money(300)) + " 50% saved",
                text(screen, R.id.saved) + " " + text(screen, R.id.total) + " " + text(screen, R.id.percent));
        assertEquals(View.VISIBLE, activity.needToSaveLayout.getVisibility());
        // Position 4 holds the yearly figure and position 3 the monthly one.
        View yearly = row(activity.needToSaveList, 4), monthly = row(activity.needToSaveList, 3);
        // With 150 still to save and the target a year away, that is 150 per year and 150 / 12 =
        // 12.5 per month.
        assertEquals(money(150) + " per year", text(yearly, R.id.amount) + " " + text(yearly, R.id.description));
        assertEquals(money(12.5), text(monthly, R.id.amount));

        // the chart: a week of daily bars ending today, then a year of monthly bars
        List<BarEntry> bars = activity.savingsChart.chartHelper.getDataSet();
        // The default view is a week of daily bars, so today's 150 deposit lands in the last bar,
        // index 6.
        assertEquals(7, bars.size());
        assertEquals(150, bars.get(6).getYVals()[0], 0.001);
        activity.rangeDateSpinner.setSelection(SavingsBarChart.YEARLY);
        // Choosing the yearly range switches the resolution to months and gives 12 bars, with the
        // current month last.
        await(() -> activity.viewModel.resolution == SavingsBarChart.MONTH && activity.savingsChart.chartHelper.getDataSet().size() == 12);
        await(() -> activity.savingsChart.chartHelper.getDataSet().get(11).getYVals()[0] == 150);

        // the subgoals, in their order
        assertEquals(2, activity.subgoalAdapter.subgoalContainer.getChildCount());
        View frame = activity.subgoalAdapter.subgoalContainer.getChildAt(0);
        // Frame shows 150 saved of its 200, and its percent is its share of the goal, 200 / 300,
        // shown as 66.
        assertEquals("Frame " + money(150) + " " + activity.getString(R.string.of_amount, money(200)) + " 66% of the goal",
                text(frame, R.id.title) + " " + text(frame, R.id.amount) + " " + text(frame, R.id.total) + " " + text(frame, R.id.percent));
    }

    ShadowActivity.IntentForResult started;

    /** Opens the add screen with the goal screen's deposit or withdraw button. */
    AddGoalTransactionActivity openAdd(GoalActivity activity, int button) {
        activity.findViewById(button).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        return Robolectric.buildActivity(AddGoalTransactionActivity.class, started.intent).setup().get();
    }

    /** Types the amount, presses the action key and hands the result back to the goal screen. */
    void add(GoalActivity activity, AddGoalTransactionActivity add, String keys) {
        press(add.getWindow().getDecorView(), keys);
        add.findViewById(R.id.action).performClick();
        await(add::isFinishing);
        // Only the result code is delivered, with no data intent.
        shadowOf(activity).receiveResult(started.intent, shadowOf(add).getResultCode(), null);
    }

    @Test
    public void depositsAndWithdrawalsChangeWhatIsSavedAndCompletingFiresGoalDone() {
        long id = goal("Car", 100, null);
        GoalActivity activity = openGoal(id);
        View screen = activity.getWindow().getDecorView();

        // an amount of 0 only flashes the field
        AddGoalTransactionActivity add = openAdd(activity, R.id.depositBtn);
        // Two zeros still make an amount of 0, so the action must not close the screen.
        press(add.getWindow().getDecorView(), "00");
        add.findViewById(R.id.action).performClick();
        assertFalse(add.isFinishing());
        // the icon turns a deposit into a withdrawal and back
        assertEquals(activity.getString(R.string.deposit), text(add.getWindow().getDecorView(), R.id.action));
        // Each tap on the icon swaps the action between deposit and withdrawal; two taps bring it
        // back to deposit.
        add.findViewById(R.id.iconBack).performClick();
        assertEquals(activity.getString(R.string.withdraw), text(add.getWindow().getDecorView(), R.id.action));
        add.findViewById(R.id.iconBack).performClick();
        // Depositing 100 fills the 100 goal, so the done dialog appears and the goal screen sets
        // RESULT_OK.
        add(activity, add, "100");
        await(() -> money(100).equals(text(screen, R.id.saved)));
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.goal_done_title), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Clearing the dialogs lets the null check below show that the withdrawal opened no new
        // one.
        ShadowDialog.reset();
        add = openAdd(activity, R.id.withdrawBtn);
        assertEquals(activity.getString(R.string.withdraw), text(add.getWindow().getDecorView(), R.id.action));
        add(activity, add, "35");
        await(() -> money(65).equals(text(screen, R.id.saved)));
        // 100 − 35 = 65 saved out of 100 is 65%.
        assertEquals("65% saved", text(screen, R.id.percent));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Touches a subgoal's bar at a share of its width, as a finger dragging it there. */
    static void drag(GoalActivity activity, int subgoal, float share) {
        View bar = activity.subgoalAdapter.subgoalContainer.getChildAt(subgoal).findViewById(R.id.leftBar);
        // Down and up at the same point act as a tap at the chosen share of the bar's width,
        // halfway up.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() * share, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() * share, bar.getHeight() / 2f, 0));
    }

    @Test
    public void savedMoneyMovesBetweenSubgoalsUpToWhatIsFreedAndIsSaved() {
        long id = goal("House", 0, null, "Roof:100", "Garden:200");
        deposit(id, 150, true, null);
        GoalActivity activity = openGoal(id);
        LinearLayout rows = activity.subgoalAdapter.subgoalContainer;
        activity.moveMoneyBtn.performClick();
        // Before any change, all 150 saved is spread over the subgoals (Roof 100, Garden 50), so
        // nothing is free to move.
        assertEquals(activity.getString(R.string.goal_available_to_move, money(0)), activity.availableView.getText().toString());

        // Setting Roof to half its bar takes it to 50 of 100, which frees 50.
        drag(activity, 0, 0.5f);
        assertEquals(activity.getString(R.string.goal_available_to_move, money(50)), activity.availableView.getText().toString());
        assertEquals(money(50), text(rows.getChildAt(0), R.id.amount));
        // the garden wants 150 more, but only 50 are free
        drag(activity, 1, 1);
        // Garden goes from 50 to 100 using the 50 freed, which leaves nothing free.
        assertEquals(activity.getString(R.string.goal_available_to_move, money(0)), activity.availableView.getText().toString());
        assertEquals(money(100), text(rows.getChildAt(1), R.id.amount));

        // Pressing the button again ends moving, restores its label and keeps the new amounts,
        // down to the goal's stored subgoal data.
        activity.moveMoneyBtn.performClick();
        assertEquals(activity.getString(R.string.goal_move_money), activity.moveMoneyBtn.getText().toString());
        await(() -> money(100).equals(text(rows.getChildAt(1), R.id.amount)) && money(50).equals(text(rows.getChildAt(0), R.id.amount))
                && activity.subgoalAdapter.goal.subgoals.get(1).saved == 100);
    }

    static Bitmap avatar(View row) {
        // The cast needs the avatar view to hold a bitmap drawable.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.avatar)).getDrawable()).getBitmap();
    }

    @Test
    public void theMembersDialogListsWhoSharesTheGoalWithWhatTheySavedAndTheirAvatar() {
        long id = goal("Trip", 500, null);
        deposit(id, 30, true, null);
        // Bob stays logged in after joining, so the next deposit of 20 is his.
        join(id, true, "bob@example.com", "Bob");
        deposit(id, 20, true, null);

        GoalActivity activity = openGoal(id);
        activity.findViewById(R.id.membersBtn).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The title counts the two members, Ann and Bob.
        assertEquals(activity.getString(R.string.users_in_goal, "2"), text(dialog, R.id.title));
        RecyclerView users = dialog.findViewById(R.id.users);
        await(() -> avatar(row(users, 0)) != null && avatar(row(users, 1)) != null);
        assertEquals("Ann " + money(30), text(row(users, 0), R.id.name) + " " + text(row(users, 0), R.id.amount));
        assertEquals("Bob " + money(20), text(row(users, 1), R.id.name) + " " + text(row(users, 1), R.id.amount));
    }
}
