/*
 * Tests the category detail screen. The main screen is built, and once its budget list has two
 * rows a row is tapped; the intent that tap starts is used to build the screen under test. Each
 * test records transactions first, then checks the name, budget, spent and left amounts and the
 * transaction list; deleting a transaction must also show on the main screen once it is brought
 * back.
 */
package com.ixvofen.upsave.ui.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Category;
import com.ixvofen.upsave.ui.budget.BudgetTestCase;
import com.ixvofen.upsave.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CategoryActivityTest extends BudgetTestCase {
    ActivityController<MainActivity> main;
    CategoryActivity screen;

    RecyclerView budget() {
        return main.get().findViewById(R.id.goals);
    }

    RecyclerView list() {
        return screen.findViewById(R.id.transactions);
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a budget row and opens the screen it asks for. */
    void open(int row) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Two rows means the income row at position 0 plus the single planned category.
        await(() -> budget().getAdapter().getItemCount() == 2);
        row(budget(), row).performClick();
        screen = Robolectric.buildActivity(CategoryActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The main screen is stopped while the category screen is in front, so restarting it later
        // reloads its figures.
        main.pause().stop();
    }

    @Test
    public void aCategorysTransactionsAndDeletingOne() {
        Category food = category("Food", 300);
        plan(1000, food);
        record(food, 50);
        record(food, 70);
        open(1);
        // Spent is 50 + 70 = 120, which leaves 300 − 120 = 180.
        await(() -> money(120).equals(text(R.id.spentAmount)));
        assertEquals("Food", text(R.id.name));
        assertEquals(money(300), text(R.id.budgetAmount));
        assertEquals(money(180), text(R.id.left));
        assertEquals(2, list().getAdapter().getItemCount());
        // The newest transaction comes first, so row 0 holds the 70 recorded last.
        assertEquals(money(70), ((TextView) row(list(), 0).findViewById(R.id.amount)).getText().toString());

        row(list(), 0).findViewById(R.id.deleteBtn).performClick();
        // Deleting the 70 leaves 50 spent and 300 − 50 = 250 left.
        await(() -> money(50).equals(text(R.id.spentAmount)));
        assertEquals(money(250), text(R.id.left));
        assertEquals(1, list().getAdapter().getItemCount());
        // Bringing the main screen back must show the lower spending on the Food row.
        main.restart().resume();
        await(() -> money(50).equals(((TextView) row(budget(), 1).findViewById(R.id.amountSpent)).getText().toString()));
    }

    @Test
    public void theIncomeRowShowsTheIncomeReceived() {
        Category food = category("Food", 300);
        plan(1000, food);
        // A transaction with no category counts as income received.
        record(null, 400);
        record(food, 50);
        open(0);
        // The row must exist as well as be counted before its amount view can be read.
        await(() -> list().getAdapter().getItemCount() == 1 && row(list(), 0).findViewById(R.id.amount) != null);
        assertEquals(screen.getString(R.string.income), text(R.id.name));
        assertEquals(money(400), ((TextView) row(list(), 0).findViewById(R.id.amount)).getText().toString());
        // On the income row, budget is the planned income, while spent and left both show the 400
        // received rather than 1000 − 400; the Food spending plays no part.
        assertEquals(money(1000), text(R.id.budgetAmount));
        assertEquals(money(400), text(R.id.spentAmount));
        assertEquals(money(400), text(R.id.left));
    }
}
