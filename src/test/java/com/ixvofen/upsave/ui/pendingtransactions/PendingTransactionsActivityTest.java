/*
 * Checks that repeating transactions appear on the pending-transactions screen, which is reached
 * through the settings screen, and that deleting one removes its row. The test data and the row,
 * money and await helpers come from BudgetTestCase.
 */
package com.ixvofen.upsave.ui.pendingtransactions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ui.Settings.SettingsActivity;
import com.ixvofen.upsave.ui.budget.BudgetTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PendingTransactionsActivityTest extends BudgetTestCase {

    @Test
    public void repeatingTransactionsAreListedAndOneIsDeleted() {
        // Two repeating transactions of 500 and 30, each in its own category, and the list must
        // show them in this order.
        repeating(category("Rent", 500), 500);
        repeating(category("Gym", 30), 30);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.pending_btn).performClick();
        // The screen is built from the intent the settings button started, so it receives whatever
        // extras settings puts there.
        PendingTransactionsActivity screen = Robolectric.buildActivity(PendingTransactionsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.transactionsList);
        // Rows bind asynchronously, and a bound amount view in the second row means both rows are
        // ready.
        await(() -> row(list, 1) != null && row(list, 1).findViewById(R.id.amount) != null);
        assertEquals(money(500), ((TextView) row(list, 0).findViewById(R.id.amount)).getText().toString());
        assertEquals(money(30), ((TextView) row(list, 1).findViewById(R.id.amount)).getText().toString());

        // Deleting the first row must leave only the 30 entry, now at position 0.
        row(list, 0).findViewById(R.id.deleteBtn).performClick();
        await(() -> list.getAdapter().getItemCount() == 1 && row(list, 0).findViewById(R.id.amount) != null);
        assertEquals(money(30), ((TextView) row(list, 0).findViewById(R.id.amount)).getText().toString());
    }
}
