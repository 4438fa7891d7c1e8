/*
 * Covers the ways into the premium paywall and how it behaves when no billing store is available.
 * The paywall is opened from the More tab's card and from a premium icon in the icon picker, which
 * lands on a different pager page. The card must be hidden for a premium user. Purchase taps with
 * no store, or with no logged-in user, must start nothing and leave the screen open. Users are
 * registered on the test server through ServerTestCase.
 */
package com.ixvofen.upsave.ui.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.entities.User;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.WebActivity;
import com.ixvofen.upsave.ui.iconpicker.IconPickerActivity;
import com.ixvofen.upsave.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PremiumActivityTest extends ServerTestCase {

    /** The More tab's premium card, or null while the tab is loading. */
    static View premiumCard(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_profile);
        // Selecting the profile item builds the tab, and the wait ensures the card exists. The
        // card may still be hidden, which the third test relies on.
        await(() -> main.findViewById(R.id.go_premium_card) != null);
        return main.findViewById(R.id.go_premium_card);
    }

    @Test
    public void premiumCardOpensPaywallWithoutAStore() {
        register("ann@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        premiumCard(main).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), intent.getComponent().getClassName());
        Activity premium = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        // Opened from the card, the paywall starts on its first page.
        assertEquals(0, ((ViewPager) premium.findViewById(R.id.view_pager)).getCurrentItem());
        // no store: no price, and buying does nothing
        TextView buy = premium.findViewById(R.id.lifetime_buy_btn);
        buy.performClick();
        shadowOf(premium.getMainLooper()).idle();
        // With no store there is no price to show, so the button keeps its plain label.
        assertEquals(premium.getString(R.string.lifetime_premium), buy.getText().toString());
        assertNull(shadowOf(premium).getNextStartedActivity());
        assertFalse(premium.isFinishing());
        premium.findViewById(R.id.terms).performClick();
        Intent terms = shadowOf(premium).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        // Only the scheme of the terms link is checked.
        assertTrue(terms.getStringExtra("url").startsWith("https://"));
    }

    @Test
    public void premiumIconOpensPaywallOnIconsPage() {
        register("ann@example.com");
        IconPickerActivity picker = Robolectric.buildActivity(IconPickerActivity.class).setup().get();
        RecyclerView icons = picker.findViewById(R.id.list);
        // More than two icons means the full set has loaded, so the later count of two reflects
        // the search alone.
        await(() -> icons.getAdapter().getItemCount() > 2);
        ((EditText) picker.findViewById(R.id.search)).setText("diamond");
        await(() -> icons.getAdapter().getItemCount() == 2);
        // Measuring and laying out gives the RecyclerView real children; without it getChildAt
        // would return null.
        icons.measure(0, 0);
        icons.layout(0, 0, 600, 600);
        // The second match is the premium icon, and clicking it opens the paywall instead of
        // picking it.
        icons.getChildAt(1).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), intent.getComponent().getClassName());
        Activity premium = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        // Opened from an icon, the paywall starts on page index 2 rather than 0.
        assertEquals(2, ((ViewPager) premium.findViewById(R.id.view_pager)).getCurrentItem());
        // The picker stays open behind the paywall.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void premiumUserHasNoCardAndLoggedOutTapDoesNothing() {
        register("ann@example.com");
        // The account is marked premium on the server before logging in, so the login brings back
        // premium status.
        server.setPremium("ann@example.com");
        User ann = new User();
        ann.email = "ann@example.com";
        ann.password = "password1";
        Outcome<Object> login = new Outcome<>();
        new UserService(context).login(ann, login);
        // Waits for the login to finish before the main screen is built, so the card sees the
        // premium user.
        login.get();
        assertEquals(View.GONE, premiumCard(Robolectric.buildActivity(MainActivity.class).setup().get()).getVisibility());

        new UserService(context).logout();
        // Built after logout and without an intent, so the paywall has neither a user nor an entry
        // page.
        Activity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        premium.findViewById(R.id.lifetime_buy_btn).performClick();
        // With no logged-in user, tapping buy starts nothing.
        assertNull(shadowOf(premium).getNextStartedActivity());
        assertFalse(premium.isFinishing());
    }
}
