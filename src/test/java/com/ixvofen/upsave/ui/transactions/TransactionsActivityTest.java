/*
 * Checks the transactions screen under Robolectric, opened through the main screen's button, after
 * budget data is set up: a food category, a repeating rent, 1000 of income and 50 spent on food.
 * It reads the totals, the row titles and the row opacity, then deletes two rows through the
 * long-click menu and checks what remains.
 */
package com.ixvofen.upsave.ui.transactions;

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

public class TransactionsActivityTest extends BudgetTestCase {
    TransactionsActivity screen;

    RecyclerView list() {
        return screen.findViewById(R.id.goals);
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    String title(int row) {
        return ((TextView) row(list(), row).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void theMonthsTransactionsWithPendingOnesAndDeletingThem() {
        Category food = category("Food", 300);
        plan(1000, food);
        repeating(category("Rent", 500), 500);
        record(null, 1000);
        record(food, 50);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.transactionsBtn).performClick();
        // Robolectric only records the intent that the click started, so the screen is built from
        // that intent by hand.
        screen = Robolectric.buildActivity(TransactionsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> list().getAdapter().getItemCount() == 3);
        assertEquals(money(1000), text(R.id.totalIncome));
        // The pending 500 rent stays out of the expense total.
        assertEquals(money(50), text(R.id.totalExpense));
        assertEquals("Food Income Rent", title(0) + " " + title(1) + " " + title(2));
        assertEquals(1f, row(list(), 0).findViewById(R.id.background).getAlpha(), 0);
        // Row 2, the rent, is faded to a quarter opacity, while the recorded rows stay fully
        // opaque.
        assertEquals(0.25f, row(list(), 2).findViewById(R.id.background).getAlpha(), 0);

        row(list(), 0).performLongClick();
        choose("Delete");
        await(() -> money(0).equals(text(R.id.totalExpense)));
        assertEquals(2, list().getAdapter().getItemCount());

        // With Food gone, row 1 is Rent.
        row(list(), 1).performLongClick();
        choose("Delete");
        await(() -> list().getAdapter().getItemCount() == 1 && money(1000).equals(text(R.id.totalIncome)));
        assertEquals("Income", title(0));
    }
}
