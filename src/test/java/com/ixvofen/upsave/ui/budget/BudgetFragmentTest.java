/*
 * Checks the budget tab of MainActivity against plans and transactions saved on the test server
 * through BudgetTestCase. It covers the saving summary and its colour, the rows for income, each
 * planned category and "Other" for unplanned spending, pull to refresh, the empty row with its
 * help link, and paging months from the account's creation to now. The last test feeds
 * Budget.fromJSON directly to show how amounts are split and scaled. UI checks wait with await,
 * because loading goes through the server and back.
 */
package com.ixvofen.upsave.ui.budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Budget;
import com.ixvofen.upsave.entities.Category;
import com.ixvofen.upsave.entities.User;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.WebActivity;
import com.ixvofen.upsave.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Calendar;

public class BudgetFragmentTest extends BudgetTestCase {
    /**
     * Set by open(); tests save their data first so the first load already sees it.
     */
    MainActivity activity;

    void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    RecyclerView list() {
        return activity.findViewById(R.id.goals);
    }

    void awaitLeftForSaving(double amount) {
        // Polls until the text matches money(amount) exactly, so a sign or rounding difference
        // keeps it waiting.
        await(() -> money(amount).equals(text(R.id.leftForSavingAmount)));
    }

    int leftColor() {
        return ((TextView) activity.findViewById(R.id.leftForSavingAmount)).getCurrentTextColor();
    }

    @Test
    public void showsThisMonthsBudget() {
        Category food = category("Food", 300);
        food.iconUrl = "food/apple.svg";
        // Planned income 2000 minus categories 300 and 800 gives the planned saving of 900
        // asserted below.
        plan(2000, food, category("Rent", 800));
        record(null, 1500);
        record(food, 120);
        record(category("Gifts", 0), 30);
        open();
        // Income 1500 minus spending of 120 and 30 leaves 1350, above the 900 plan, so the amount
        // is green.
        awaitLeftForSaving(1350);
        assertEquals("/" + money(900), text(R.id.plannedSavingAmount));
        assertEquals(money(150), text(R.id.totalExpense));
        assertEquals(ContextCompat.getColor(context, R.color.colorGreen), leftColor());
        // Four rows: income, Food, Rent, and Other for the Gifts spending, which is in no planned
        // category.
        assertEquals(4, list().getAdapter().getItemCount());
        View income = row(list(), 0), foodRow = row(list(), 1), other = row(list(), 3);
        assertEquals("Income " + money(1500) + " /" + money(2000),
                text(income, R.id.title) + " " + text(income, R.id.amountSpent) + " " + text(income, R.id.amountPlanned));
        assertEquals("Food " + money(120) + " /" + money(300),
                text(foodRow, R.id.title) + " " + text(foodRow, R.id.amountSpent) + " " + text(foodRow, R.id.amountPlanned));
        assertEquals("Other " + money(30), text(other, R.id.title) + " " + text(other, R.id.amountSpent));
        // The Other row has no plus button, so nothing can be added to it from the list.
        assertEquals(View.GONE, other.findViewById(R.id.typeIcon).getVisibility());
        // the category's icon is drawn from its SVG
        await(() -> ((ImageView) row(list(), 1).findViewById(R.id.icon)).getDrawable() instanceof PictureDrawable);
    }

    @Test
    public void leftForSavingTurnsRedAtZeroOrBelowAndNeutralBelowThePlan() throws Exception {
        Category food = category("Food", 500);
        plan(1000, food);
        record(null, 400);
        record(food, 450);
        open();
        // Plan 1000 with Food 500 sets a planned saving of 500; income 400 minus 450 spent gives
        // -50, shown in red.
        awaitLeftForSaving(-50);
        assertEquals(ContextCompat.getColor(context, R.color.redColor), leftColor());

        // Another 100 of income raises the amount to 50: above zero but under the 500 plan, so it
        // takes the neutral text colour.
        record(null, 100);
        pullToRefresh();
        awaitLeftForSaving(50);
        assertEquals(ContextCompat.getColor(context, R.color.textOnSecondary), leftColor());
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        Category food = category("Food", 300);
        plan(1000, food);
        open();
        // No income is recorded yet, so left for saving starts at 0.
        awaitLeftForSaving(0);
        // Saved after the screen has loaded, so only a refresh can show it.
        record(food, 40);
        pullToRefresh();
        await(() -> money(40).equals(text(R.id.totalExpense)));
        assertEquals(money(40), text(row(list(), 1), R.id.amountSpent));
    }

    @Test
    public void withoutAPlanSpendingStillCountsAndTheEmptyRowOffersGettingStarted() {
        record(category("Gifts", 0), 20);
        open();
        await(() -> money(20).equals(text(R.id.totalExpense)));
        // With no plan the list holds only the empty row, yet the 20 spent still shows in the
        // total.
        assertEquals(1, list().getAdapter().getItemCount());
        row(list(), 0).findViewById(R.id.helpBtn).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The help button passes its page to WebActivity in the "url" extra, which the test then
        // loads and checks.
        assertTrue(web.getStringExtra("url").endsWith("/getting-started"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(page.getString(R.string.getting_started), ((Toolbar) page.findViewById(R.id.toolbar)).getTitle());
        assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void monthsGoBackToTheAccountsCreationAndForwardToThisMonth() {
        Calendar created = Calendar.getInstance();
        created.add(Calendar.MONTH, -2);
        User user = UserService.loadUserCache(context);
        // Backdating the cached user's creation date by two months is what lets prev go back two
        // months and no further.
        user.dateCreated = created.getTime();
        UserService.saveUserCache(context, user);
        // each month shows its own number of rows: the creation month 3, the month after 1, this month 2
        plan(created, 1000, category("Food", 300), category("Rent", 500));
        plan(1000, category("Food", 300));
        open();
        View prev = activity.findViewById(R.id.prevMonth), next = activity.findViewById(R.id.nextMonth);
        assertEquals(Formatter.getMonthYear(now.getTime(), context), text(R.id.monthTitle));
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, prev.getVisibility());
        await(() -> list().getAdapter().getItemCount() == 2);

        prev.performClick();
        // while the month before loads, this month's saving amounts are not shown for it
        assertEquals("", text(R.id.leftForSavingAmount) + text(R.id.plannedSavingAmount));
        // the month before has no plan: its empty row replaces this month's rows
        await(() -> list().getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, prev.getVisibility());
        prev.performClick();
        assertEquals(Formatter.getMonthYear(created.getTime(), context), text(R.id.monthTitle));
        // At the creation month there is no earlier month, so prev hides.
        assertEquals(View.GONE, prev.getVisibility());
        await(() -> list().getAdapter().getItemCount() == 3);

        next.performClick();
        await(() -> list().getAdapter().getItemCount() == 1);
        next.performClick();
        assertEquals(Formatter.getMonthYear(now.getTime(), context), text(R.id.monthTitle));
        assertEquals(View.GONE, next.getVisibility());
        await(() -> list().getAdapter().getItemCount() == 2);
    }

    @Test
    public void budgetSplitsSpendingIntoPlannedCategoriesAndOther() throws Exception {
        Budget budget = new Budget();
        // Amounts arrive in hundredths: income 200000 becomes 2000, and Food's planned 20000
        // becomes 200.
        budget.fromJSON(new JSONObject("{\"income\":200000,\"spent\":[{\"category_id\":\"a\",\"amount\":5000},"
                + "{\"category_id\":\"x\",\"amount\":2500},{\"category_id\":null,\"amount\":500}],"
                + "\"budget\":{\"income\":250000,\"saving\":50000,\"categories\":[{\"id\":\"a\",\"planned\":20000},"
                + "{\"id\":\"b\",\"planned\":10000}]}}"));
        // Only spending on a planned category's id counts toward it: 5000 on "a" gives 50, while
        // "b" gets 0.
        assertEquals(50, budget.budgetPlan.categories.get(0).spentAmount, 1e-6);
        assertEquals(0, budget.budgetPlan.categories.get(1).spentAmount, 1e-6);
        // Spending on "x", which is not in the plan, and on no category both fall to other: 25
        // plus 5 makes 30.
        assertEquals(30, budget.otherSpent, 1e-6);
        // Left for saving is income minus all spending: 50 plus 30 spent leaves 1920.
        assertEquals(2000 - 80, budget.getLeftForSaving(), 1e-6);
        // Income of 2000 against the planned 2500 is 80 percent.
        assertEquals(80, budget.getPercentIncome(), 1e-6);
        // 50 spent of the 200 planned is 25 percent.
        assertEquals(25, budget.budgetPlan.categories.get(0).getPercentSpent(), 1e-6);
    }

    /** Drags the list down from its top, as a finger pulls to refresh. */
    void pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefresh);
        long t = SystemClock.uptimeMillis();
        // The drag starts near the top at y 10, moves down in 20-pixel steps to 1000, well past
        // the pull that starts a refresh, and then lifts.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 1000; y += 20)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 1000, 0));
        // Releasing past the trigger distance sets the layout refreshing before any listener is
        // called.
        assertEquals(true, swipe.isRefreshing());
        // the layout tells its listener when the spinner's animation ends, which takes a drawn screen
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
