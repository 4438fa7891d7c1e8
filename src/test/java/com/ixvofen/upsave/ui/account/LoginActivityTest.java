/*
 * Exercises the e-mail login form against the test server. A known account logs in and stores a
 * fresh token, while a wrong password shows the server's message both on screen and as a toast.
 * Local checks refuse bad input on its own field, the forgot-password link sends a reset for the
 * typed address, and the sign-up link opens CreateAccountActivity. Tests that need an account
 * create it first through annHasAnAccount.
 */
package com.ixvofen.upsave.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.ApiServer;

public class LoginActivityTest extends ServerTestCase {
    LoginActivity activity;

    void open(String email, String password) {
        // The app's own opener sends no action, so the e-mail form shows.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        field(R.id.email).getEditText().setText(email);
        field(R.id.password).getEditText().setText(password);
    }

    TextInputLayout field(int id) {
        return activity.findViewById(id);
    }

    /**
     * Reads the shared message line, where the server's errors appear.
     */
    String message() {
        return ((TextView) activity.findViewById(R.id.message)).getText().toString();
    }

    /** Registers ann on the server and leaves the app logged out, as on a new device. */
    void annHasAnAccount() {
        register("ann@example.com");
        // The account stays on the server while the app's session is cleared, so logging in has to
        // go through the server.
        new UserService(context).logout();
    }

    @Test
    public void theRightPasswordOpensMainWithTheTokenStored() {
        annHasAnAccount();
        open("ann@example.com", "password1");
        activity.findViewById(R.id.login_btn).performClick();
        await(activity::isFinishing);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(UserService.isLoggedIn(context));
        // Checks that the stored token is fresh, not only that a user is cached.
        assertFalse(UserService.isApiTokenExpired(context));
        assertEquals("ann@example.com", UserService.loadUserCache(context).email);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndTheButtonComesBack() {
        annHasAnAccount();
        open("ann@example.com", "password2");
        activity.findViewById(R.id.login_btn).performClick();
        // The button is disabled straight after the click while the request is in flight; its
        // return below marks the reply.
        assertFalse(activity.findViewById(R.id.login_btn).isEnabled());
        await(() -> activity.findViewById(R.id.login_btn).isEnabled());
        assertEquals("Wrong e-mail or password.", message());
        assertEquals("Wrong e-mail or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(UserService.isLoggedIn(context));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aBadEmailOrShortPasswordIsRefusedOnItsField() {
        open("ann@example", "password1");
        activity.findViewById(R.id.login_btn).performClick();
        // The e-mail rule is checked first; the 5-character password gets its own error only once
        // the address is fixed.
        assertEquals(activity.getString(R.string.message_email_not_valid), field(R.id.email).getError());
        field(R.id.email).getEditText().setText("ann@example.com");
        field(R.id.password).getEditText().setText("12345");
        activity.findViewById(R.id.login_btn).performClick();
        assertNull(field(R.id.email).getError());
        assertEquals(activity.getString(R.string.message_password_length), field(R.id.password).getError());
        // Refused input never disables the button, because nothing is sent.
        assertTrue(activity.findViewById(R.id.login_btn).isEnabled());
    }

    @Test
    public void aForgottenPasswordSendsTheEmailGiven() throws Exception {
        // The password is left empty because the reset needs only the e-mail.
        open("ann@example.com", "");
        activity.findViewById(R.id.forgot_pass_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.password_reset_sent),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // The server's private list of reset requests is read by reflection; matching List.of
        // means exactly one request was made, and for the typed address.
        Field resets = ApiServer.class.getDeclaredField("passwordResets");
        resets.setAccessible(true);
        assertEquals(List.of("ann@example.com"), resets.get(server));
    }

    @Test
    public void createAccountOpensTheSignUpForm() {
        open("", "");
        activity.findViewById(R.id.create_account_btn).performClick();
        assertEquals(CreateAccountActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
