/*
 * Tests setting, removing and entering a PIN lock for a signed-up user. A PIN is set from settings
 * by typing it twice on SetLockActivity, a mismatch starts the entry over, and the settings button
 * label flips between set and remove. LockActivity opens the main screen for the stored PIN and
 * clears the field on a wrong one. Its forgot button signs out, drops the PIN and opens the login
 * form.
 */
package com.ixvofen.upsave.ui.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.pref.PrefDao;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.Settings.SettingsActivity;
import com.ixvofen.upsave.ui.account.LoginActivity;
import com.ixvofen.upsave.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LockScreenTest extends ServerTestCase {
    /**
     * Keypad button ids indexed by digit, so KEYS[3] is the button for 3.
     */
    static final int[] KEYS = {R.id.keyboard0, R.id.keyboard1, R.id.keyboard2, R.id.keyboard3, R.id.keyboard4,
            R.id.keyboard5, R.id.keyboard6, R.id.keyboard7, R.id.keyboard8, R.id.keyboard9};

    @Before
    public void signUp() {
        // Each test starts registered, which the forgot-PIN test relies on to see the session end.
        register("dan@example.com");
    }

    /** Types the digits on the screen's keyboard and presses Next. */
    static void enter(Activity activity, String pin) {
        for (char digit : pin.toCharArray())
            activity.findViewById(KEYS[digit - '0']).performClick();
        activity.findViewById(R.id.nextBtn).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the settings PIN button started SetLockActivity and builds that screen from the
     * started intent.
     */
    SetLockActivity openSetLock(ActivityController<SettingsActivity> settings) {
        settings.get().findViewById(R.id.pin_btn).performClick();
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(SetLockActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SetLockActivity.class, intent).setup().get();
    }

    @Test
    public void aPinIsSetFromSettingsAndRemoved() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(context.getString(R.string.set_pin_lock), text(settings.get(), R.id.pin_btn));
        SetLockActivity setLock = openSetLock(settings);
        enter(setLock, "1234");
        // After the first entry the same screen asks for the PIN again instead of finishing.
        assertEquals(context.getString(R.string.enter_pin_again), text(setLock, R.id.title));
        enter(setLock, "1234");
        assertTrue(setLock.isFinishing());
        assertEquals("1234", PrefDao.getPin(context));

        // Pausing and resuming settings brings the stored PIN into its label, which now offers
        // removal.
        settings.pause().resume();
        assertEquals(context.getString(R.string.remove_pin_lock), text(settings.get(), R.id.pin_btn));
        // With a PIN set, the same button removes it at once, with no confirmation step.
        settings.get().findViewById(R.id.pin_btn).performClick();
        assertFalse(PrefDao.hasPin(context));
        assertEquals(context.getString(R.string.set_pin_lock), text(settings.get(), R.id.pin_btn));
    }

    @Test
    public void aMismatchedSecondEntryStartsOver() {
        SetLockActivity setLock = openSetLock(Robolectric.buildActivity(SettingsActivity.class).setup());
        enter(setLock, "1234");
        enter(setLock, "1235");
        assertFalse(setLock.isFinishing());
        assertFalse(PrefDao.hasPin(context));
        // A mismatch goes back to the first prompt with an empty field, and Next stays disabled
        // until digits are typed again.
        assertEquals(context.getString(R.string.set_pin), text(setLock, R.id.title));
        assertEquals("", text(setLock, R.id.pin));
        assertFalse(setLock.findViewById(R.id.nextBtn).isEnabled());
        enter(setLock, "5678");
        enter(setLock, "5678");
        assertEquals("5678", PrefDao.getPin(context));
    }

    @Test
    public void theRightPinUnlocksAndAWrongOneClearsTheField() {
        // The PIN is stored directly so the lock screen can be tested without going through
        // settings.
        PrefDao.setPin(context, "1234");
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        enter(lock, "1111");
        assertEquals("", text(lock, R.id.pin));
        assertFalse(lock.findViewById(R.id.nextBtn).isEnabled());
        // A wrong PIN starts no other screen.
        assertNull(shadowOf(lock).getNextStartedActivity());
        enter(lock, "1234");
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aForgottenPinLogsOutAndOpensTheLoginForm() {
        PrefDao.setPin(context, "1234");
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        lock.findViewById(R.id.forgot_pass_btn).performClick();
        assertFalse(UserService.isLoggedIn(context));
        assertFalse(PrefDao.hasPin(context));
        Intent login = shadowOf(lock).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login form is opened with a plain intent that has no action set.
        assertNull(login.getAction());
        assertTrue(lock.isFinishing());
    }
}
