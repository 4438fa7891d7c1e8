/*
 * Goes from the budget list to the entry screen and back. tapPlus opens MainActivity, waits for
 * its two rows (income, then the single planned category), taps a row's plus icon and starts
 * AddTransactionActivity with the intent that tap sent. type presses the screen's keypad, and done
 * saves, checks for RESULT_OK and brings MainActivity back so the test can wait for the new amount
 * in its row. The note editor's result is handed back by hand with receiveResult.
 */
package com.ixvofen.upsave.ui.addTransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Category;
import com.ixvofen.upsave.network.VolleySingleton;
import com.ixvofen.upsave.ui.TextEditorActivity;
import com.ixvofen.upsave.ui.budget.BudgetTestCase;
import com.ixvofen.upsave.ui.category.CategoryActivity;
import com.ixvofen.upsave.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

public class AddTransactionActivityTest extends BudgetTestCase {
    /**
     * Kept as a controller so it can be paused, stopped and later restarted around the entry
     * screen.
     */
    ActivityController<MainActivity> main;
    AddTransactionActivity screen;

    RecyclerView budget() {
        return main.get().findViewById(R.id.goals);
    }

    String text(int row, int id) {
        return ((TextView) row(budget(), row).findViewById(id)).getText().toString();
    }

    /** Taps "+" on a budget row and opens the screen it asks for. */
    void tapPlus(int row) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // There are two rows, income at 0 and the one category at 1; tapping before they load
        // would find no row.
        await(() -> budget().getAdapter().getItemCount() == 2);
        row(budget(), row).findViewById(R.id.typeIcon).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Moves main to the background, as the system does when the entry screen covers it.
        main.pause().stop();
        screen = Robolectric.buildActivity(AddTransactionActivity.class, intent).setup().get();
    }

    void type(int... keys) {
        // Indexes 0 to 9 are the digits and 10 is the decimal point, so type(1, 2, 10, 5) enters
        // 12.5.
        int[] ids = {R.id.keyboard0, R.id.keyboard1, R.id.keyboard2, R.id.keyboard3, R.id.keyboard4,
                R.id.keyboard5, R.id.keyboard6, R.id.keyboard7, R.id.keyboard8, R.id.keyboard9, R.id.keyboard_dot};
        for (int key : keys)
            screen.findViewById(ids[key]).performClick();
    }

    void done() {
        screen.findViewById(R.id.action).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Brings main back to the foreground, where the awaits after each done() expect the saved
        // amount.
        main.restart().resume();
    }

    @Test
    public void recordAnExpenseWithANote() {
        Category food = category("Food", 300);
        plan(1000, food);
        tapPlus(1);
        assertEquals("Food", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        screen.findViewById(R.id.addNoteBtn).performClick();
        Intent note = shadowOf(screen).getNextStartedActivityForResult().intent;
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, note).setup().get();
        ((TextView) editor.findViewById(R.id.text)).setText("Lunch");
        editor.findViewById(R.id.save_btn).performClick();
        // The editor's result is delivered to the screen as it would receive it from a returning
        // activity.
        shadowOf(screen).receiveResult(note, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Lunch", ((TextView) screen.findViewById(R.id.addNoteBtn)).getText().toString());
        type(1, 2, 10, 5);
        done();
        await(() -> money(12.5).equals(text(1, R.id.amountSpent)));

        row(budget(), 1).performClick();
        Intent category = shadowOf(main.get()).getNextStartedActivity();
        CategoryActivity transactions = Robolectric.buildActivity(CategoryActivity.class, category).setup().get();
        RecyclerView list = transactions.findViewById(R.id.transactions);
        await(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.note) != null);
        assertEquals("Lunch", ((TextView) row(list, 0).findViewById(R.id.note)).getText().toString());
    }

    @Test
    public void recordIncome() {
        plan(1000, category("Food", 300));
        tapPlus(0);
        assertEquals(screen.getString(R.string.income), ((TextView) screen.findViewById(R.id.name)).getText().toString());
        type(2, 0, 0);
        done();
        await(() -> money(200).equals(text(0, R.id.amountSpent)));
        // Planned income 1000 against Food 300 plans a 700 saving; the 200 of income with nothing
        // spent leaves exactly 200.
        assertEquals(money(200), ((TextView) main.get().findViewById(R.id.leftForSavingAmount)).getText().toString());
    }

    @Test
    public void anAmountOfZeroSendsNothing() throws Exception {
        plan(1000, category("Food", 300));
        tapPlus(1);
        // The queue is a static field, hence get(null); the listener counts every request queued
        // while zero is entered.
        Field field = VolleySingleton.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        AtomicInteger sent = new AtomicInteger();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.incrementAndGet();
        };
        ((RequestQueue) field.get(null)).addRequestEventListener(listener);
        type(0, 0);
        screen.findViewById(R.id.action).performClick();
        // the field's flash is an AnimatorSet, which does not advance here
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((RequestQueue) field.get(null)).removeRequestEventListener(listener);
        // A zero amount keeps the screen open, and the counter, read after the listener is
        // removed, shows nothing was queued.
        assertFalse(screen.isFinishing());
        assertEquals(0, sent.get());
    }
}
