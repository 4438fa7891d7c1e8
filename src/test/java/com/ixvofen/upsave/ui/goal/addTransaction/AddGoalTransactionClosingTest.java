/*
 * Checks that the add-transaction screen finishes itself straight away when started with no
 * extras, and again when its goal extra is not parseable JSON.
 */
package com.ixvofen.upsave.ui.goal.addTransaction;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddGoalTransactionClosingTest {

    @Test
    public void aMissingOrBadGoalClosesTheScreen() {
        assertTrue(Robolectric.buildActivity(AddGoalTransactionActivity.class).setup().get().isFinishing());
        // isDeposit is present here, so only the unreadable goal extra can cause the screen to
        // close.
        Intent bad = new Intent(RuntimeEnvironment.getApplication(), AddGoalTransactionActivity.class)
                .putExtra("goal", "not json").putExtra("isDeposit", true);
        assertTrue(Robolectric.buildActivity(AddGoalTransactionActivity.class, bad).setup().get().isFinishing());
    }
}
