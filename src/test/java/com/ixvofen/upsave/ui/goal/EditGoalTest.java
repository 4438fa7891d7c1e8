/*
 * Tests the goal edit screen as reached from the goal screen. openEdit opens the goal, captures
 * the edit button's for-result intent, builds the editor from it and waits for the goal's title to
 * fill in; save presses save and hands the editor's result code back to the goal screen through
 * that same captured intent. The tests change title, amount, dates and photo, check amount entry
 * under a German locale, and check that subgoals go to the premium screen unless the user is
 * premium, in which case a full subgoal session is saved with the goal. Results always travel as
 * result codes with no data intent.
 */
package com.ixvofen.upsave.ui.goal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.helpers.CurrencyEditText;
import com.ixvofen.upsave.pref.PrefCache;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.goal.editgoal.EditGoalActivity;
import com.ixvofen.upsave.ui.goal.subgoals.SubGoalActivity;
import com.ixvofen.upsave.ui.premium.PremiumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

public class EditGoalTest extends GoalTestCase {
    GoalActivity goal;
    /**
     * The goal screen's request for the edit screen, kept so save can deliver the result against
     * the same intent.
     */
    ShadowActivity.IntentForResult started;

    /** Opens the edit screen from the goal screen and waits for the goal to fill it. */
    EditGoalActivity openEdit(long id, String name) {
        goal = openGoal(id);
        goal.findViewById(R.id.editBtn).performClick();
        started = shadowOf(goal).getNextStartedActivityForResult();
        EditGoalActivity edit = Robolectric.buildActivity(EditGoalActivity.class, started.intent).setup().get();
        // The title is filled in once the goal has loaded, so matching it shows the form holds the
        // goal.
        await(() -> name.equals(title(edit).getEditText().getText().toString()));
        return edit;
    }

    static TextInputLayout title(Activity activity) {
        return activity.findViewById(R.id.goalTitle);
    }

    /** Saves the edit screen and hands its result back to the goal screen. */
    void save(EditGoalActivity edit) {
        edit.findViewById(R.id.saveBtn).performClick();
        await(edit::isFinishing);
        // Only the result code is handed back, with no data intent, so the goal screen must get
        // the changes some other way than from the result.
        shadowOf(goal).receiveResult(started.intent, shadowOf(edit).getResultCode(), null);
    }

    @Test
    public void editedTitleAmountDatesAndPhotoReachTheGoal() {
        long id = goal("Car", 100, null);
        EditGoalActivity edit = openEdit(id, "Car");
        title(edit).getEditText().setText("Red car");
        CurrencyEditText total = edit.findViewById(R.id.total);
        // A goal without subgoals lets its total be typed in.
        assertTrue(total.isEnabled());
        total.setText("250");
        // The start goes back one year and the target forward two, which sets up the time-passed
        // figure below.
        pickDate(edit.findViewById(R.id.startDate), inYears(-1));
        pickDate(edit.findViewById(R.id.targetDate), inYears(2));
        ImageView image = edit.findViewById(R.id.goalImg);
        // The placeholder is kept so the wait below can tell when it has been swapped for the
        // picked photo.
        Drawable placeholder = image.getDrawable();
        pickPhoto(edit, edit.findViewById(R.id.goalImgCard));
        await(() -> image.getDrawable() instanceof BitmapDrawable && image.getDrawable() != placeholder);
        save(edit);

        View screen = goal.getWindow().getDecorView();
        await(() -> "Red car".equals(goal.getSupportActionBar().getTitle()));
        assertEquals(goal.getString(R.string.of_amount, money(250)), text(screen, R.id.total));
        assertEquals(goal.getString(R.string.goal_target_date, Formatter.formatDate(inYears(2), goal)), text(screen, R.id.date));
        // One year gone out of a three-year span is 33% when whole percent are shown.
        assertEquals(goal.getString(R.string.goal_time_passed, 33), text(screen, R.id.timePassed));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.photo).getVisibility());
    }

    @Test
    public void aGermanDeviceTypesTheAmountWithItsOwnSeparators() {
        Locale locale = Locale.getDefault();
        // The default locale changes for the whole JVM, so the finally block restores it for the
        // tests that follow.
        Locale.setDefault(Locale.GERMANY);
        try {
            long id = goal("Car", 100, null);
            EditGoalActivity edit = openEdit(id, "Car");
            CurrencyEditText total = edit.findViewById(R.id.total);
            total.setText("1234,5");
            // German input uses a comma for decimals, and the field adds a dot between thousands:
            // "1234,5" shows as "1.234,5".
            assertEquals("1.234,5", total.getText().toString());
            save(edit);
            // The saved value is 1234.5, shown again in the goal screen's own money format.
            await(() -> goal.getString(R.string.of_amount, money(1234.5)).equals(text(goal.getWindow().getDecorView(), R.id.total)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void withoutPremiumSubgoalsOpenThePremiumScreen() {
        long id = goal("Car", 100, null);
        EditGoalActivity edit = openEdit(id, "Car");
        edit.findViewById(R.id.subgoalLayout).performClick();
        Intent premium = shadowOf(edit).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals(3, premium.getIntExtra("feature", 0));
    }

    /** Fills the subgoal dialog the tap opens and saves it. */
    static void subgoalDialog(View tap, String name, String amount) {
        tap.performClick();
        // The latest dialog is the one the tap just opened.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextInputLayout) dialog.findViewById(R.id.subgoalTitle)).getEditText().setText(name);
        ((CurrencyEditText) dialog.findViewById(R.id.amount)).setText(amount);
        dialog.findViewById(R.id.saveBtn).performClick();
    }

    @Test
    public void aPremiumUserAddsEditsReordersAndDeletesSubgoalsAndTheyAreSavedWithTheGoal() {
        // Premium status comes from the server; fetching the user again and waiting for isPremium
        // makes the app know about it before the goal is opened.
        server.setPremium("ann@example.com");
        new UserService(context).getUser(null);
        await(() -> UserService.isPremium(context));
        // The total of 0 is ignored once subgoals exist; the goal's amount is their sum, 100 + 200
        // = 300.
        long id = goal("House", 0, null, "Roof:100", "Garden:200");
        EditGoalActivity edit = openEdit(id, "House");
        CurrencyEditText total = edit.findViewById(R.id.total);
        // With subgoals, the total is derived from them and cannot be typed in.
        assertFalse(total.isEnabled());
        assertEquals(edit.getString(R.string.x_subgoals, 2), text(edit.getWindow().getDecorView(), R.id.subgoals));

        edit.findViewById(R.id.subgoalLayout).performClick();
        ShadowActivity.IntentForResult subgoalsStarted = shadowOf(edit).getNextStartedActivityForResult();
        // with no cached copy the rows come once, from the server; a later reload clears selections
        PrefCache.clearAllStartingWithKey(context, "goal_");
        SubGoalActivity subgoals = Robolectric.buildActivity(SubGoalActivity.class, subgoalsStarted.intent).setup().get();
        RecyclerView list = subgoals.findViewById(R.id.subgoalList);
        // Both real rows must be counted and row 1 laid out before it can be touched.
        await(() -> subgoals.adapter.getRealItemCount() == 2 && row(list, 1) != null);
        View screen = subgoals.getWindow().getDecorView();

        // long presses select rows, and a finger lifted soon after keeps each selected
        for (int i = 0; i < 2; i++) {
            int y = row(list, i).getTop() + 10;
            // Down lands 10 px below the row's top; the up is posted to come just after the
            // long-press timeout, and idling one second runs both, so the long press fires before
            // the finger lifts.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
            list.postDelayed(() -> list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, y, 0)),
                    ViewConfiguration.getLongPressTimeout() + 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(subgoals.adapter.isSelected(0) && subgoals.adapter.isSelectedReal(1));

        subgoalDialog(subgoals.findViewById(R.id.addSubgoalBtn), "Pool", "300");
        assertEquals("Pool", text(row(list, 2), R.id.title));
        // Adding Pool for 300 raises the total to 100 + 200 + 300 = 600.
        assertEquals(Formatter.formatPriceNoCurrency(600), text(screen, R.id.total));
        // Tapping an existing row opens the same dialog to edit it; Roof at 150 gives 150 + 200 +
        // 300 = 650.
        subgoalDialog(row(list, 0), "Roof", "150");
        assertEquals(money(150), text(row(list, 0), R.id.amount));
        assertEquals(Formatter.formatPriceNoCurrency(650), text(screen, R.id.total));

        // drag the pool above the garden, then swipe the roof away
        ItemTouchHelper.Callback touch = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        // Moving Pool from position 2 to 1 gives Roof, Pool, Garden; swiping position 0 then
        // removes Roof.
        touch.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1));
        touch.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals("Pool Garden", text(row(list, 0), R.id.title) + " " + text(row(list, 1), R.id.title));
        // Without Roof the total is 300 + 200 = 500.
        assertEquals(Formatter.formatPriceNoCurrency(500), text(screen, R.id.total));

        subgoals.findViewById(R.id.saveBtn).performClick();
        await(subgoals::isFinishing);
        // The subgoal screen's result code goes back to the editor, which then shows the new total
        // of 500.
        shadowOf(edit).receiveResult(subgoalsStarted.intent, shadowOf(subgoals).getResultCode(), null);
        await(() -> total.getCleanDoubleValue() == 500);
        save(edit);
        // The goal screen lists the saved subgoals in their edited order: Pool, then Garden.
        await(() -> goal.subgoalAdapter.subgoalContainer.getChildCount() == 2
                && "Pool".equals(text(goal.subgoalAdapter.subgoalContainer.getChildAt(0), R.id.title)));
        assertEquals("Garden", text(goal.subgoalAdapter.subgoalContainer.getChildAt(1), R.id.title));
        assertEquals(goal.getString(R.string.of_amount, money(500)), text(goal.getWindow().getDecorView(), R.id.total));
    }
}
