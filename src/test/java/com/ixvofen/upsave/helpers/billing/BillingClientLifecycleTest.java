/*
 * Feeds purchases straight into the billing client's purchase callback, with no store connection,
 * and checks that only an accepted purchase reaches the server and unlocks premium-gated screens.
 * purchase builds a Purchase from JSON, and buy hands that one purchase to the shared
 * BillingClientLifecycle instance with an OK result. Each test builds MainActivity before it
 * relies on the billing observer. Premium state is always read back through UserService.
 */
package com.ixvofen.upsave.helpers.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.entities.User;
import com.ixvofen.upsave.services.GoalService;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.goal.editgoal.EditGoalActivity;
import com.ixvofen.upsave.ui.goal.subgoals.SubGoalActivity;
import com.ixvofen.upsave.ui.main.MainActivity;
import com.ixvofen.upsave.ui.premium.PremiumActivity;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

public class BillingClientLifecycleTest extends ServerTestCase {

    /** What the Play store hands over for a purchase; state 4 is pending. */
    static Purchase purchase(String product, int state) throws JSONException {
        // The token is built from product and state, for example token-lifetime_premium1 and
        // token-lifetime_premium4, so each product and state pair gets its own token.
        return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + product + "\",\"purchaseTime\":1700000000000,"
                + "\"purchaseState\":" + state + ",\"purchaseToken\":\"token-" + product + state + "\"}", "signature");
    }

    void buy(Purchase purchase) {
        // getInstance returns one shared object, which mainActivityConnectsBillingWithoutAStore
        // relies on when it compares purchaseService before and after MainActivity starts.
        BillingClientLifecycle.getInstance((Application) context).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
    }

    @Test
    public void purchaseReachesServerAndOpensGatedScreens() throws Exception {
        register("ann@example.com");
        Goal goal = new Goal();
        goal.name = "Car";
        // The saved goal's id is needed so EditGoalActivity opens on that goal.
        Outcome<Long> id = new Outcome<>();
        new GoalService((Application) context).saveGoal(goal, id);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The cast boxes the value as a Long, so the extra is stored as a long under "id".
        Intent intent = new Intent(context, EditGoalActivity.class).putExtra("id", (Long) id.get());
        EditGoalActivity editGoal = Robolectric.buildActivity(EditGoalActivity.class, intent).setup().get();
        EditText title = ((TextInputLayout) editGoal.findViewById(R.id.goalTitle)).getEditText();
        // The goal loads asynchronously, and waiting for its title makes sure the screen is filled
        // in before the row is clicked.
        await(() -> title.getText().toString().equals("Car"));
        // subgoals are premium: the row opens the premium screen on the subgoals page
        editGoal.findViewById(R.id.subgoalLayout).performClick();
        Intent premium = shadowOf(editGoal).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        Activity paywall = Robolectric.buildActivity(PremiumActivity.class, premium).setup().get();
        assertEquals(3, ((ViewPager) paywall.findViewById(R.id.view_pager)).getCurrentItem());

        // The paywall closes itself once this completed lifetime purchase is handled, so waiting
        // for isFinishing puts the premium check after that round trip.
        buy(purchase("lifetime_premium", 1));
        await(paywall::isFinishing);
        assertTrue(UserService.isPremium(context));
        // The same row now starts SubGoalActivity instead of the paywall, which shows that the
        // gate reads the updated premium state.
        editGoal.findViewById(R.id.subgoalLayout).performClick();
        assertEquals(SubGoalActivity.class.getName(), shadowOf(editGoal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainActivityConnectsBillingWithoutAStore() {
        BillingClientLifecycle billing = BillingClientLifecycle.getInstance((Application) context);
        // Kept so it can be compared by identity once MainActivity has gone through onCreate.
        Object before = billing.purchaseService;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // ON_CREATE reached the observer: it built a new client and purchase service
        assertNotSame(before, billing.purchaseService);
        // With no store and no login, destroying the activity leaves the user non-premium.
        main.destroy();
        assertFalse(UserService.isPremium(context));
    }

    @Test
    public void onlyACompletedLifetimePurchaseOfALoggedInUserMakesPremium() throws Exception {
        // Order matters here: the first purchase arrives before anyone is logged in, then a
        // pending lifetime purchase and a completed purchase of another product come after
        // registration, and none of the three may grant premium.
        Robolectric.buildActivity(MainActivity.class).setup();
        buy(purchase("lifetime_premium", 1));
        register("ann@example.com");
        buy(purchase("lifetime_premium", 4));
        buy(purchase("coins", 1));
        // the server's own answer, asked after the purchases
        Outcome<Object> asked = new Outcome<>();
        User ann = new User();
        ann.email = "ann@example.com";
        ann.password = "password1";
        new UserService(context).login(ann, asked);
        // Waiting on this value makes sure the login has finished before isPremium is read.
        asked.get();
        assertFalse(UserService.isPremium(context));
    }
}
