/*
 * Starts the launcher entry with ACTION_MAIN and checks where it forwards: onboarding when there
 * is no user, the main screen on its budget tab once registered, and the lock screen once a PIN is
 * saved.
 */
package com.ixvofen.upsave.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.pref.PrefDao;
import com.ixvofen.upsave.ui.budget.BudgetFragment;
import com.ixvofen.upsave.ui.lockscreen.LockActivity;
import com.ixvofen.upsave.ui.main.MainActivity;
import com.ixvofen.upsave.ui.onboarding.OnboardingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: the launcher routes a new user, a logged-in user and a user with a PIN.
 */
public class LauncherTest extends ServerTestCase {

    private Intent start() {
        // ACTION_MAIN selects routing rather than the e-mail form, which LoginActivityTest opens
        // with no action.
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The launcher forwards and finishes during setup, so the started intent is ready at once
        // with no await.
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void aNewUserGetsOnboarding() {
        assertEquals(OnboardingActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void aLoggedInUserGetsTheBudgetTab() {
        register("start@example.com");
        Intent next = start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The forwarded intent is fed to a real MainActivity to check that it lands on the budget
        // tab with BudgetFragment as its first fragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(R.id.action_budget, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof BudgetFragment);
    }

    @Test
    public void aUserWithAPinGetsTheLock() {
        register("pin@example.com");
        // A saved PIN sends a logged-in user to the lock screen instead of straight to main.
        PrefDao.setPin(context, "1234");
        assertEquals(LockActivity.class.getName(), start().getComponent().getClassName());
    }
}
