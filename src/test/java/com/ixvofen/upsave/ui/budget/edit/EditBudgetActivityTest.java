/*
 * Exercises the budget editor screen under Robolectric: a month's plan is seeded, the editor is
 * opened either from the main screen's edit button or straight from month and year extras, and the
 * tests wait for the root to show before touching anything. They then edit fields, add, drag,
 * swipe and delete category rows, checking the planned saving after each step. The touch helpers
 * send synthetic motion events to the list and run the main looper after each one, so gesture
 * handlers react as they would to a finger. A saved plan is checked on the main screen once it is
 * resumed.
 */
package com.ixvofen.upsave.ui.budget.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ui.budget.BudgetTestCase;
import com.ixvofen.upsave.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

public class EditBudgetActivityTest extends BudgetTestCase {
    EditBudgetActivity editor;

    RecyclerView list() {
        return editor.findViewById(R.id.list);
    }

    TextView field(int position, int id) {
        return row(list(), position).findViewById(id);
    }

    String saving() {
        return ((TextView) editor.findViewById(R.id.plannedSaving)).getText().toString();
    }

    /**
     * The root becoming visible is the point at which the tests treat the plan as loaded; reading
     * fields earlier could catch their empty starting state.
     */
    void awaitLoaded() {
        await(() -> editor.findViewById(R.id.root).getVisibility() == View.VISIBLE);
    }

    @Test
    public void planAMonthAndTheBudgetShowsIt() {
        plan(1000, category("Food", 300), category("Rent", 500));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.editBtn).performClick();
        // The edit button's intent is captured rather than run, so the editor is built from
        // exactly the extras the main screen sends.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is stopped while the editor is in front, so starting and resuming it
        // later makes it show the saved plan again, much as it would after coming back from the
        // editor.
        main.pause().stop();
        editor = Robolectric.buildActivity(EditBudgetActivity.class, intent).setup().get();
        awaitLoaded();
        assertEquals("1,000", ((TextView) editor.findViewById(R.id.plannedIncome)).getText().toString());
        // Planned saving is income minus the category amounts: 1000 − 300 − 500 = 200.
        assertEquals(money(200), saving());

        ((TextView) editor.findViewById(R.id.plannedIncome)).setText("2000");
        // Raising the income recomputes the saving at once: 2000 − 800 = 1200.
        assertEquals(money(1200), saving());
        field(0, R.id.title).setText("Groceries");
        field(1, R.id.plannedAmount).setText("600");
        // Renaming a row leaves the saving as it is; Rent going to 600 gives 2000 − 300 − 600 =
        // 1100.
        assertEquals(money(1100), saving());
        editor.findViewById(R.id.addBtn).performClick();
        field(2, R.id.title).setText("Fun");
        field(2, R.id.plannedAmount).setText("100");
        // The added third row takes 100 more: 2000 − 300 − 600 − 100 = 1000.
        assertEquals(money(1000), saving());
        // Dragging Groceries just past the third row gives the order Rent, Fun, Groceries.
        drag(0, 2);
        assertEquals("Groceries", field(2, R.id.title).getText().toString());
        // After the drag, row 0 is Rent, so deleting it leaves Fun and Groceries and a saving of
        // 2000 − 100 − 300 = 1600.
        row(list(), 0).performLongClick();
        choose("Delete");
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(money(1600), saving());

        editor.findViewById(R.id.saveBtn).performClick();
        await(editor::isFinishing);
        main.start().resume();
        RecyclerView budget = main.get().findViewById(R.id.goals);
        // The main screen shows the planned saving after a slash, and it fills in after a reload,
        // so the test waits for it.
        await(() -> ("/" + money(1600)).equals(((TextView) main.get().findViewById(R.id.plannedSavingAmount)).getText().toString()));
        // The budget list has three rows because position 0 is the income row, which puts the two
        // categories at positions 1 and 2 in their edited order.
        assertEquals(3, budget.getAdapter().getItemCount());
        assertEquals("Fun", ((TextView) row(budget, 1).findViewById(R.id.title)).getText());
        assertEquals("Groceries", ((TextView) row(budget, 2).findViewById(R.id.title)).getText());
    }

    @Test
    public void swipingACategoryAwayDeletesIt() {
        plan(1000, category("Food", 300), category("Rent", 500));
        editor = open();
        awaitLoaded();
        // Swiping Food away leaves only Rent, so the saving becomes 1000 − 500 = 500.
        swipeLeft(0);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Rent", field(0, R.id.title).getText().toString());
        assertEquals(money(500), saving());
    }

    @Test
    public void saveBeforeThePlanHasLoadedDoesNothing() {
        Intent intent = new Intent(context, EditBudgetActivity.class)
                .putExtra("month", now.get(Calendar.MONTH)).putExtra("year", now.get(Calendar.YEAR));
        // The activity is only created, not started or resumed, so the save button is pressed
        // before the plan has loaded.
        editor = Robolectric.buildActivity(EditBudgetActivity.class, intent).create().get();
        editor.findViewById(R.id.saveBtn).performClick();
        assertFalse(editor.isFinishing());
        // With no plan saved for this month, the loaded editor offers one blank row and an income
        // of 0.
        awaitLoaded();
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("0", ((TextView) editor.findViewById(R.id.plannedIncome)).getText().toString());
    }

    EditBudgetActivity open() {
        Intent intent = new Intent(context, EditBudgetActivity.class)
                .putExtra("month", now.get(Calendar.MONTH)).putExtra("year", now.get(Calendar.YEAR));
        return Robolectric.buildActivity(EditBudgetActivity.class, intent).setup().get();
    }

    /** Where a view's centre is in the list's coordinates. */
    float[] centre(View view) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        // The drawing rect is in the view's own coordinates; moving it into the list's coordinates
        // gives a point that can be dispatched to the list.
        list().offsetDescendantRectToMyCoords(view, rect);
        return new float[]{rect.exactCenterX(), rect.exactCenterY()};
    }

    void touch(int action, float x, float y) {
        // Down time and event time are the same moment, so each event stands alone rather than as
        // part of a timed gesture.
        long t = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        // Runs whatever the event posted to the main looper before the next event is sent, so the
        // gesture progresses step by step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Holds a row's handle and moves it down just past a later row. */
    void drag(int from, int to) {
        float[] start = centre(row(list(), from).findViewById(R.id.handle));
        // Target y is the start plus the gap between the two rows' bottom edges, plus 10 px to
        // cross the edge; with 100 px rows, moving row 0 past row 2 from y = 50 ends at 50 + 200 +
        // 10 = 260.
        float end = start[1] + row(list(), to).getBottom() - row(list(), from).getBottom() + 10;
        touch(MotionEvent.ACTION_DOWN, start[0], start[1]);
        for (int i = 1; i <= 20; i++) {
            // The move is split into 20 equal steps; step i is at i/20 of the distance, and the
            // last step lands on the target.
            touch(MotionEvent.ACTION_MOVE, start[0], start[1] + (end - start[1]) * i / 20);
            row(list(), 0);
        }
        touch(MotionEvent.ACTION_UP, start[0], end);
        row(list(), 0);
    }

    void swipeLeft(int position) {
        float[] start = centre(row(list(), position));
        touch(MotionEvent.ACTION_DOWN, start[0], start[1]);
        for (int i = 1; i <= 20; i++)
            touch(MotionEvent.ACTION_MOVE, start[0] - 30 * i, start[1]);
        touch(MotionEvent.ACTION_UP, start[0] - 600, start[1]);
        // Two seconds of looper time let the swipe-out finish and the row be removed before
        // counting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        row(list(), 0);
    }
}
