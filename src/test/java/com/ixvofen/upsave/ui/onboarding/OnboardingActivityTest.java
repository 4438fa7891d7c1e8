/*
 * Exercises the onboarding screen: its slide pager, its terms link and its two sign-in routes. The
 * external sign-in activities never run. Each test takes the intent the screen started and feeds
 * back a result built from the sign-in library's own types. A successful result must end with the
 * main screen started, this screen finishing and the user logged in, while a cancelled or refused
 * one must leave the screen usable. Every test starts from the activity built in open.
 */
package com.ixvofen.upsave.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.WebActivity;
import com.ixvofen.upsave.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class OnboardingActivityTest extends ServerTestCase {
    /**
     * Rebuilt before every test by open, so no test sees another's state.
     */
    OnboardingActivity activity;

    @Before
    public void open() {
        // The sign-in services cannot be reached here: the libraries' own https calls go to a
        // closed local port instead (the stand-in server is plain http and not affected).
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        // Started by the system from the manifest on a device; Robolectric leaves providers to tests.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.ixvofen.upsave.FacebookInitProvider");
        activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
    }

    /**
     * Clicks the button and returns the intent it started, or null if none. The shadow's queue is
     * consumed, so each started intent can be fetched only once.
     */
    Intent tap(int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Sign-in completes asynchronously. Once the screen finishes, its next started activity must
     * be the main screen, and the login must be stored.
     */
    void awaitMain() {
        await(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserService.isLoggedIn(context));
    }

    @Test
    public void slidesPageThroughAndTermsOpenTheTermsPage() {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Four slides, and the loop below visits each one.
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            // Idling the main looper lets the page change and the creation of child pages run
            // before anything is read.
            shadowOf(activity.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // hasText looks only at the pager's current children, so this holds only for pages the
            // pager has actually created around the current one.
            assertTrue(hasText(pager, activity.getString(OnboardingPagerAdapter.ONBOARDING_TITLES[i])));
        }
        Intent web = tap(R.id.terms);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.example/terms", web.getStringExtra("url"));
        assertEquals(activity.getString(R.string.terms), web.getStringExtra("title"));
    }

    /**
     * Returns true if any child page's title view shows exactly the text. Every child must have a
     * title TextView, or the cast and getText fail.
     */
    static boolean hasText(ViewPager pager, String text) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (text.equals(((TextView) pager.getChildAt(i).findViewById(R.id.title)).getText().toString()))
                return true;
        return false;
    }

    @Test
    public void googleSignInLogsInWithTheGoogleToken() {
        Intent signIn = tap(R.id.google_btn);
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        // The expiry is given in seconds, current millis / 1000 + 3600, one hour ahead, so the
        // account is not already expired when the screen reads it.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-1", "google-id-token", "gina@example.com",
                "Gina", null, null, null, new Date().getTime() / 1000 + 3600, "g-1", Collections.emptySet());
        // These extra keys are the ones the Google sign-in result carries, so the screen's result
        // handler decodes this as a successful sign-in.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        awaitMain();
        // The cached user takes its e-mail and name from the account.
        assertEquals("gina@example.com", UserService.loadUserCache(context).email);
        assertEquals("Gina", UserService.loadUserCache(context).name);
    }

    @Test
    public void facebookSignInLogsInWithTheFacebookTokenOnceTheTermsAreAccepted() {
        Intent signIn = tap(R.id.facebook_btn);
        assertEquals(FacebookActivity.class.getName(), signIn.getComponent().getClassName());
        // The request is read back from the started intent, so the token and result below carry
        // the same application id and match the request the screen made.
        LoginClient.Request request = signIn.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token", request.getApplicationId(), "fb-42",
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.CHROME_CUSTOM_TAB, null, null, null);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)));
        // After the token arrives, the screen asks for the terms in a MaterialDialog, and the
        // login goes on only once its positive button is clicked.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        awaitMain();
    }

    @Test
    public void aCancelledSignInChangesNothing() {
        // Each tap starts a sign-in and returns its intent, which is answered at once with a
        // cancel.
        shadowOf(activity).receiveResult(tap(R.id.google_btn), Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(tap(R.id.facebook_btn), Activity.RESULT_CANCELED, null);
        // Idles the looper so any handling posted by the two results has run before the checks.
        shadowOf(activity.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(UserService.isLoggedIn(context));
        assertTrue(activity.findViewById(R.id.google_btn).isEnabled());
        // The message view stays hidden when nothing failed.
        assertEquals(View.GONE, activity.findViewById(R.id.message).getVisibility());
    }

    @Test
    public void aRefusedSignInShowsTheServersMessageAndTheButtonsComeBack() {
        Intent signIn = tap(R.id.google_btn);
        // This account matches the successful case except that its e-mail is null, which makes the
        // sign-in be refused.
        GoogleSignInAccount noEmail = GoogleSignInAccount.zaa("g-2", "google-id-token", null,
                "Gina", null, null, null, new Date().getTime() / 1000 + 3600, "g-2", Collections.emptySet());
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", noEmail).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        // The Facebook button is enabled again only after the failure is handled, so waiting on it
        // marks the end of the handling.
        await(() -> activity.findViewById(R.id.facebook_btn).isEnabled());
        // The same text must appear both in a toast and in the message view.
        assertEquals("Google sign-in gave no e-mail address.", ShadowToast.getTextOfLatestToast());
        assertEquals("Google sign-in gave no e-mail address.", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        assertFalse(UserService.isLoggedIn(context));
    }
}
