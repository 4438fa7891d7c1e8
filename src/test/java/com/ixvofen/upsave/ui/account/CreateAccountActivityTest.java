/*
 * Drives the sign-up screen in Robolectric against the test server. Each test fills the e-mail,
 * password, confirmation and terms box through fill, taps create, and then checks one of two
 * outcomes: the hand-off to MainActivity with the user cached, or the error left on the form.
 * Local rules stop the request before anything is sent, while a taken e-mail goes to the server
 * and comes back as a message.
 */
package com.ixvofen.upsave.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CreateAccountActivityTest extends ServerTestCase {
    CreateAccountActivity activity;

    @Before
    public void open() {
        // A fresh activity is fully set up for every test, so each test starts from an empty form.
        activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
    }

    /**
     * Sets all four inputs and clicks in one call, so a later call overwrites every field; the
     * click happens whether the form is valid or not.
     */
    void fill(String email, String password, String confirmation, boolean terms) {
        field(R.id.email).getEditText().setText(email);
        field(R.id.password).getEditText().setText(password);
        field(R.id.password_confirm).getEditText().setText(confirmation);
        ((CheckBox) activity.findViewById(R.id.terms_accept)).setChecked(terms);
        activity.findViewById(R.id.create_account).performClick();
    }

    TextInputLayout field(int id) {
        return activity.findViewById(id);
    }

    /**
     * String.valueOf turns a missing error into the text "null", so this helper only suits
     * comparing against an expected message; checks for no error read getError directly.
     */
    String error(int id) {
        return String.valueOf(field(id).getError());
    }

    @Test
    public void aValidFormRegistersAndOpensMain() {
        fill("bob@example.com", "password1", "password1", true);
        await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserService.isLoggedIn(context));
        assertEquals("bob@example.com", UserService.loadUserCache(context).email);
    }

    @Test
    public void mismatchedPasswordsPutAnErrorOnThePasswordFieldAndSendNothing() {
        fill("bob@example.com", "password1", "password2", true);
        assertEquals(activity.getString(R.string.message_passwords_do_not_match), error(R.id.password));
        assertEquals(View.GONE, activity.findViewById(R.id.message).getVisibility());
        assertTrue(activity.findViewById(R.id.create_account).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachRuleIsCheckedInTurn() {
        // "bob@example" is refused on the e-mail field, before any password rule applies.
        fill("bob@example", "password1", "password1", true);
        assertEquals(activity.getString(R.string.message_email_not_valid), error(R.id.email));
        // A 7-character password is refused as too short and the 26-character one below as too
        // long, both on the password field; "password1", at 9 characters, passes.
        fill("bob@example.com", "pass123", "pass123", true);
        assertEquals(activity.getString(R.string.message_password_length), error(R.id.password));
        fill("bob@example.com", "p2345678901234567890123456", "p2345678901234567890123456", true);
        assertEquals(activity.getString(R.string.message_password_length), error(R.id.password));
        fill("bob@example.com", "password1", "password1", false);
        // With valid fields and the terms unchecked, the password error left by the previous fill
        // is cleared and only the terms message shows.
        assertNull(field(R.id.password).getError());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_terms_accept).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.message).getVisibility());
    }

    @Test
    public void aTakenEmailShowsTheServersMessageAndTheButtonComesBack() {
        // Registering and then logging out leaves the address taken on the server while the app
        // holds no user.
        register("bob@example.com");
        new UserService(context).logout();
        fill("bob@example.com", "password1", "password1", true);
        // The button stays off while the request runs, so its return marks the server's reply.
        await(() -> activity.findViewById(R.id.create_account).isEnabled());
        assertEquals("This e-mail address is already registered.",
                ((TextView) activity.findViewById(R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
