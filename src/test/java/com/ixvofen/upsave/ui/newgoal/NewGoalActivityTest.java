/*
 * Drives goal creation end to end under Robolectric. The goals tab of the main screen starts the
 * new-goal screen for a result. The test fills its three pager pages (title and photo, amount
 * keypad, target date), saves, and hands the result back so the goals list reloads. A second test
 * checks the keypad's cap on digits. The helpers await, pickPhoto, press, pickDate, inYears, row,
 * text and money are inherited from GoalTestCase.
 */
package com.ixvofen.upsave.ui.newgoal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ui.goal.GoalTestCase;
import com.ixvofen.upsave.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;


public class NewGoalActivityTest extends GoalTestCase {

    @Test
    public void aGoalMadeOnTheThreePagesIsSavedWithItsPhotoAndListed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_goals);
        // The add button exists only once the goals tab has loaded, so clicking before this wait
        // would hit a null view.
        await(() -> main.findViewById(R.id.addGoalBtn) != null);
        main.findViewById(R.id.addGoalBtn).performClick();
        // This intent serves twice: it builds the new-goal screen, and later it is the key for the
        // result handed back to the main screen.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        NewGoalActivity activity = Robolectric.buildActivity(NewGoalActivity.class, started.intent).setup().get();
        NewGoalPagerAdapter pages = activity.newGoalPagerAdapter;

        // page 1: title and a photo from the system photo picker
        pages.titleLayout.getEditText().setText("Bike");
        pickPhoto(activity, pages.imgCardView);
        // The photo pick completes asynchronously, and the adapter's img field is filled only when
        // it does.
        await(() -> pages.img != null);
        pages.page1View.findViewById(R.id.nextBtn).performClick();

        // page 2: the amount keypad
        assertEquals(1, activity.viewPager.getCurrentItem());
        // Keys go in order: 1, 5, 0, 0 and 7 give 15007, then the backspace drops the 7, leaving
        // 1500.
        press(pages.page2View, "15007<");
        assertEquals(1500, pages.totalLayout.getCleanDoubleValue(), 0);
        pages.page2View.findViewById(R.id.nextBtn).performClick();

        // page 3: the target date, then save
        pickDate(pages.dateLayout, inYears(1));
        pages.saveBtn.performClick();
        // Saving finishes the activity asynchronously, so the result code is read only after this
        // wait.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The shadow does not pass results between activities by itself, so the result is
        // delivered by hand, and that makes the main screen reload its goals.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        RecyclerView list = main.findViewById(R.id.goals);
        // Waits for both the row count and a bound row, since the adapter can report the item
        // before its view exists.
        await(() -> list.getAdapter().getItemCount() == 1 && row(list, 0).findViewById(R.id.name) != null);
        View row = row(list, 0);
        assertEquals("Bike", text(row, R.id.name));
        assertEquals(main.getString(R.string.of_amount, money(1500)), text(row, R.id.total));
        // A visible image shows that the picked photo was stored with the goal.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img).getVisibility());
    }

    @Test
    public void theKeypadStopsTakingDigitsAt1e8() {
        // Built without an intent, the screen still sets up its pager, so the keypad page can be
        // driven directly.
        NewGoalActivity activity = Robolectric.buildActivity(NewGoalActivity.class).setup().get();
        NewGoalPagerAdapter pages = activity.newGoalPagerAdapter;
        // A 1 and eight zeros make 100000000 (1e8); the final 5 is refused, so the value stays at
        // 1e8.
        press(pages.page2View, "1000000005");
        assertEquals(1e8, pages.totalLayout.getCleanDoubleValue(), 0);
        // A backspace drops the last digit, so 1e8 becomes 1e7.
        press(pages.page2View, "<");
        assertEquals(1e7, pages.totalLayout.getCleanDoubleValue(), 0);
    }
}
