/*
 * Checks UserService's account calls against the test server. Registering leaves the user logged
 * in, a wrong password fails without ending the current session, and getUser returns the logged-in
 * user's data. Results come back through callbacks, so the tests wait on an Outcome or an
 * AtomicReference.
 */
package com.ixvofen.upsave.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.entities.User;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class UserServiceTest extends ServerTestCase {

    @Test
    public void registerLogsTheUserIn() {
        User user = register("ann@example.com");
        assertEquals("ann@example.com", user.email);
        assertEquals(true, UserService.isLoggedIn(context));
    }

    @Test
    public void aWrongPasswordFailsWithTheServersMessageAndDoesNotLogOut() {
        register("ann@example.com");
        UserService userService = new UserService(context);
        User user = new User();
        user.email = "ann@example.com";
        user.password = "wrong-password";
        Outcome<Object> wrong = new Outcome<>();
        userService.login(user, wrong);
        assertEquals("failure: Wrong e-mail or password.", wrong.get());
        // The failed login leaves the earlier session in place.
        assertTrue(UserService.isLoggedIn(context));

        user.password = "password1";
        Outcome<Object> right = new Outcome<>();
        userService.login(user, right);
        assertEquals("success", right.get());
        // A successful login rewrites the cached user with the server's data.
        assertEquals("ann@example.com", UserService.loadUserCache(context).email);
    }

    @Test
    public void getUserGivesTheLoggedInUser() {
        register("ann@example.com");
        AtomicReference<User> loaded = new AtomicReference<>();
        new UserService(context).getUser(new UserService.UserListener() {
            @Override
            public void onDone(User user) {
                loaded.set(user);
            }

            @Override
            public void onError(String error) {
                // Setting an empty User on error ends the wait, and the email check then fails.
                loaded.set(new User());
            }
        });
        await(() -> loaded.get() != null);
        assertEquals("ann@example.com", loaded.get().email);
        // The account was registered with a password, so hasSetPassword is true while isPremium is
        // still false.
        assertTrue(loaded.get().hasSetPassword);
        assertFalse(loaded.get().isPremium);
        assertNotNull(loaded.get().dateUpdated);
    }
}
