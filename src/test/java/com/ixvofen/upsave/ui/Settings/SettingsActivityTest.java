/*
 * Drives the settings screen's password change and account deletion against the test server. open
 * builds SettingsActivity after the account is set up, so the screen starts with that user logged
 * in. The change-password button starts ChangePasswordActivity and the delete button shows a
 * dialog, which the helpers open and return. type sets the text of a TextInputLayout found by id,
 * and field returns the layout so its error text can be checked. Results are checked against the
 * server by logging in again with the old or new password.
 */
package com.ixvofen.upsave.ui.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.entities.User;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.account.ChangePasswordActivity;
import com.ixvofen.upsave.ui.onboarding.OnboardingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends ServerTestCase {
    /**
     * Set by open; the helpers that click on it need open called first.
     */
    SettingsActivity settings;

    void open() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    static TextInputLayout field(View screen, int id) {
        return screen.findViewById(id);
    }

    static void type(View screen, int id, String text) {
        field(screen, id).getEditText().setText(text);
    }

    /**
     * Logs in with the given credentials and returns the outcome's value, such as success or a
     * failure message.
     */
    Object login(String email, String password) {
        User user = new User();
        user.email = email;
        user.password = password;
        Outcome<Object> outcome = new Outcome<>();
        new UserService(context).login(user, outcome);
        return outcome.get();
    }

    ChangePasswordActivity openChangePassword() {
        settings.findViewById(R.id.change_password_btn).performClick();
        // Robolectric records the started intent instead of launching it, and that intent is then
        // used to build the real screen.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
    }

    @Test
    public void thePasswordIsChanged() {
        register("eve@example.com");
        open();
        ChangePasswordActivity screen = openChangePassword();
        View root = screen.getWindow().getDecorView();
        type(root, R.id.old_password, "password1");
        type(root, R.id.new_password, "password2");
        type(root, R.id.confirm_password, "password2");
        screen.findViewById(R.id.save_btn).performClick();
        // The screen finishes only after the server has accepted the change.
        await(screen::isFinishing);
        assertEquals("success", login("eve@example.com", "password2"));
    }

    @Test
    public void aShortOrMismatchedPasswordIsRefusedOnItsField() {
        register("eve@example.com");
        open();
        ChangePasswordActivity screen = openChangePassword();
        View root = screen.getWindow().getDecorView();
        type(root, R.id.old_password, "pass");
        screen.findViewById(R.id.save_btn).performClick();
        // Length is checked before anything is sent, and four characters already fail on the first
        // field.
        assertEquals(screen.getString(R.string.message_password_length), field(root, R.id.old_password).getError());
        type(root, R.id.old_password, "password1");
        type(root, R.id.new_password, "pass123");
        // pass123 has seven characters and still fails, while the nine-character password1 passes.
        type(root, R.id.confirm_password, "pass123");
        screen.findViewById(R.id.save_btn).performClick();
        // Each save clears the earlier field errors before checking again.
        assertNull(field(root, R.id.old_password).getError());
        assertEquals(screen.getString(R.string.message_password_length), field(root, R.id.new_password).getError());
        type(root, R.id.new_password, "password2");
        // The match is case-sensitive, so Password2 does not equal password2.
        type(root, R.id.confirm_password, "Password2");
        screen.findViewById(R.id.save_btn).performClick();
        assertNull(field(root, R.id.new_password).getError());
        assertEquals(screen.getString(R.string.message_passwords_do_not_match), field(root, R.id.confirm_password).getError());
        // No request was made, so message is still GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.message).getVisibility());
    }

    @Test
    public void aWrongCurrentPasswordShowsTheServersMessage() {
        register("eve@example.com");
        open();
        ChangePasswordActivity screen = openChangePassword();
        View root = screen.getWindow().getDecorView();
        type(root, R.id.old_password, "password9");
        type(root, R.id.new_password, "password2");
        type(root, R.id.confirm_password, "password2");
        screen.findViewById(R.id.save_btn).performClick();
        // Waiting for message to be GONE waits until the server's reply has been handled.
        await(() -> screen.findViewById(R.id.message).getVisibility() == View.GONE);
        assertEquals("The current password is wrong.", ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal so the user can retry.
        assertFalse(screen.isFinishing());
    }

    Dialog openDeleteDialog() {
        settings.findViewById(R.id.delete_account_btn).performClick();
        // ShadowDialog gives the dialog that the click showed.
        return ShadowDialog.getLatestDialog();
    }

    void awaitDeletedAndLoggedOut() {
        // Deleting finishes settings and starts OnboardingActivity. The old password then no
        // longer logs in, which proves the account is gone and not just logged out.
        await(settings::isFinishing);
        Intent onboarding = shadowOf(settings).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
        assertFalse(UserService.isLoggedIn(context));
        assertEquals("failure: Wrong e-mail or password.", login("eve@example.com", "password1"));
    }

    @Test
    public void theAccountIsDeletedWithThePassword() {
        register("eve@example.com");
        open();
        Dialog dialog = openDeleteDialog();
        View root = dialog.getWindow().getDecorView();
        // A password account sees the password field, while the type-the-word field stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.deleteInput).getVisibility());
        type(root, R.id.password, "password1");
        dialog.findViewById(R.id.deleteBtn).performClick();
        awaitDeletedAndLoggedOut();
    }

    @Test
    public void aWrongPasswordKeepsTheAccount() {
        register("eve@example.com");
        open();
        Dialog dialog = openDeleteDialog();
        type(dialog.getWindow().getDecorView(), R.id.password, "password9");
        dialog.findViewById(R.id.deleteBtn).performClick();
        // The toast text is polled because the reply arrives asynchronously.
        await(() -> "The password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserService.isLoggedIn(context));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void aSocialAccountIsDeletedWithTheWordDelete() {
        User user = new User();
        user.email = "eve@example.com";
        // Logging in with a Google token instead of a password makes this a social account, whose
        // dialog asks for the word instead.
        user.googleToken = "google-id-token";
        Outcome<Object> outcome = new Outcome<>();
        new UserService(context).login(user, outcome);
        assertEquals("success", outcome.get());
        open();
        Dialog dialog = openDeleteDialog();
        View root = dialog.getWindow().getDecorView();
        assertEquals(View.GONE, dialog.findViewById(R.id.password).getVisibility());
        // Any word other than delete is refused on the field, and the dialog stays open.
        type(root, R.id.deleteInput, "remove");
        dialog.findViewById(R.id.deleteBtn).performClick();
        assertEquals(settings.getString(R.string.type_delete), field(root, R.id.deleteInput).getError());
        assertTrue(dialog.isShowing());
        type(root, R.id.deleteInput, "delete");
        dialog.findViewById(R.id.deleteBtn).performClick();
        // On the valid word the dialog closes at once, before the server replies, so finishing is
        // awaited separately.
        assertFalse(dialog.isShowing());
        await(settings::isFinishing);
        assertFalse(UserService.isLoggedIn(context));
        assertEquals(OnboardingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
