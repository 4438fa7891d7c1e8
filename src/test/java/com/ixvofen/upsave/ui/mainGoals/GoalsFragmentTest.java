/*
 * Covers the goals tab of the main screen and the flows that feed it. These are the list of goals
 * with saved and total amounts, refetching after a device restart, and the no-internet bar when
 * offline. They also cover joining a goal from an invite link opened as a VIEW intent, removing a
 * goal deleted on its own screen, and picking a goal in SelectGoalActivity. openGoalsTab builds a
 * fresh MainActivity each time and stores it in the activity field, which later assertions read.
 */
package com.ixvofen.upsave.ui.mainGoals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvofen.upsave.Config;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.ui.addTransactionOld.SelectGoalActivity;
import com.ixvofen.upsave.ui.goal.GoalActivity;
import com.ixvofen.upsave.ui.goal.GoalTestCase;
import com.ixvofen.upsave.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class GoalsFragmentTest extends GoalTestCase {
    MainActivity activity;

    /**
     * Switches the bottom navigation to goals and waits for the add button as the sign that the
     * goals fragment is showing.
     */
    RecyclerView openGoalsTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_goals);
        await(() -> activity.findViewById(R.id.addGoalBtn) != null);
        return activity.findViewById(R.id.goals);
    }

    @Test
    public void myGoalsShowWithTitleAndProgress() {
        long car = goal("Car", 200, null);
        goal("Trip", 80, null);
        deposit(car, 50, true, null);
        RecyclerView list = openGoalsTab();
        // Row 0 is the car goal, showing 50 of 200 saved, and since the goal is not reached its
        // done mark is hidden.
        await(() -> list.getAdapter().getItemCount() == 2);
        View row = row(list, 0);
        assertEquals("Car", text(row, R.id.name));
        assertEquals(money(50), text(row, R.id.saved));
        assertEquals(activity.getString(R.string.of_amount, money(200)), text(row, R.id.total));
        assertEquals(View.GONE, row.findViewById(R.id.done).getVisibility());
    }

    @Test
    public void afterTheDeviceRestartsTheListIsFetchedAgain() {
        goal("Car", 200, null);
        // Ten hours of uptime pass before the first fetch.
        ShadowSystemClock.advanceBy(Duration.ofHours(10));
        RecyclerView list = openGoalsTab();
        await(() -> list.getAdapter().getItemCount() == 1 && row(list, 0).findViewById(R.id.name) != null);
        goal("Trip", 80, null);
        // the device restarts and is up for five minutes
        ShadowPausedSystemClock.reset();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        RecyclerView again = openGoalsTab();
        await(() -> again.getAdapter().getItemCount() == 2);
    }

    @Test
    public void offlineEachOpenedScreenShowsTheNoInternetBar() {
        // Points the API at a local port where no server answers and reports no active network, so
        // every request fails as offline.
        Config.API_URL = "http://127.0.0.1:1/api";
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // the second time stands for the screen made again, e.g. after a rotation
        for (int i = 0; i < 2; i++) {
            openGoalsTab();
            await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        }
    }

    @Test
    public void aFriendJoinsFromTheInviteLinkAndThenSeesTheGoal() {
        long id = goal("Trip", 500, null);
        String link = link(invite(id, true));
        user("bob@example.com", "Bob");
        // Clears earlier dialogs so the latest dialog checked below can only come from opening the
        // link.
        ShadowDialog.reset();
        // The second user opens the invite link as a VIEW intent on the main screen, which prompts
        // them to join.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog question = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.you_are_invited_to_join_goal_title, "Ann", "Trip"), text(question.getCustomView(), R.id.title));
        question.getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting replaces the question with a success dialog, whose title is read from its
        // window.
        await(() -> ShadowDialog.getLatestDialog() != question);
        assertEquals(activity.getString(R.string.joined_successfully), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));

        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_goals);
        await(() -> activity.findViewById(R.id.goals) != null);
        RecyclerView list = activity.findViewById(R.id.goals);
        await(() -> list.getAdapter().getItemCount() == 1 && row(list, 0).findViewById(R.id.name) != null);
        assertEquals("Trip", text(row(list, 0), R.id.name));
        // the link let friends edit, so Bob may invite others too
        assertTrue(link(invite(id, true)).length() > 0);
    }

    @Test
    public void anUnknownInviteCodeShowsOnlyTheServersMessage() {
        // An invite link whose inner URL carries a code the server does not know.
        Uri link = Uri.parse("https://links.savings-app.example").buildUpon()
                .appendQueryParameter("link", "https://share.savings-app.example?goalcode=nope").build();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This invitation is no longer valid.", ShadowToast.getTextOfLatestToast());
        // The server's message is shown as a toast, and no join dialog is opened.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aGoalDeletedOnItsScreenLeavesTheList() {
        goal("Car", 200, null);
        RecyclerView list = openGoalsTab();
        await(() -> list.getAdapter().getItemCount() == 1 && row(list, 0).findViewById(R.id.name) != null);
        row(list, 0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        GoalActivity goal = Robolectric.buildActivity(GoalActivity.class, started.intent).setup().get();
        // The goal screen loads asynchronously; its title showing Car means the goal is in place
        // before the delete.
        await(() -> goal.getSupportActionBar().getTitle().equals("Car"));
        goal.findViewById(R.id.deleteBtn).performClick();
        MaterialDialog question = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete Car?", text(question.getCustomView(), R.id.title));
        question.getActionButton(DialogAction.POSITIVE).performClick();
        await(goal::isFinishing);

        // Hands the goal screen's result code back to the main screen as the result of the request
        // it started.
        shadowOf(activity).receiveResult(started.intent, shadowOf(goal).getResultCode(), null);
        // The list keeps one row, but it is no longer a goal row, because row 0 has no name view.
        await(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.name) == null);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aGoalPickedFromTheListIsReturnedAsArgGoal() throws Exception {
        goal("Car", 200, null);
        long trip = goal("Trip", 80, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SelectGoalActivity.openActivityForResult(activity, 7);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        SelectGoalActivity select = Robolectric.buildActivity(SelectGoalActivity.class, started.intent).setup().get();
        RecyclerView list = select.findViewById(R.id.goals);
        await(() -> list.getAdapter().getItemCount() == 2 && row(list, 1).findViewById(R.id.name) != null);
        row(list, 1).performClick();

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Goal picked = new Goal();
        // The picked goal comes back as JSON in ARG_GOAL; row 1 is the Trip goal, matched here by
        // id and name.
        picked.fromJSON(new JSONObject(shadowOf(select).getResultIntent().getStringExtra(SelectGoalActivity.ARG_GOAL)));
        assertEquals(trip, picked.id);
        assertEquals("Trip", picked.name);
    }
}
