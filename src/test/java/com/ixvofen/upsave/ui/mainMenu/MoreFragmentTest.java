/*
 * Tests the profile tab of the main screen against the test server for a user registered with the
 * newsletter accepted. Edits made in ProfileActivity are saved to the server and shown in the
 * header once the result comes back. They are read back when the profile opens again, including
 * the currency, which then changes how money is shown. Other tests cover signing out, the feedback
 * email and its fallback toast, uploading a picked photo in place of an avatar, and logging out on
 * an unauthorised answer.
 */
package com.ixvofen.upsave.ui.mainMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.User;
import com.ixvofen.upsave.pref.PrefCache;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.account.LoginActivity;
import com.ixvofen.upsave.ui.account.ProfileActivity;
import com.ixvofen.upsave.ui.main.MainActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MoreFragmentTest extends ServerTestCase {
    MainActivity main;

    @Before
    public void signUpAndOpenMore() {
        User user = new User();
        user.email = "cat@example.com";
        user.password = "password1";
        // The newsletter starts accepted, so unchecking it later is a visible change.
        user.acceptedNewsletter = true;
        Outcome<Object> outcome = new Outcome<>();
        new UserService(context).registerAccount(user, outcome);
        assertEquals("success", outcome.get());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(R.id.action_profile);
    }

    /**
     * Selects a bottom navigation tab and runs the main looper until idle, so the fragment's views
     * exist when the method returns.
     */
    void tab(int id) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens the profile from the header, as the user does, once the server's copy has shown. */
    ProfileActivity openProfile() {
        // a mark in the cached copy tells it apart from the server's, which replaces it
        User cached = UserService.loadUserCache(context);
        // The name is overwritten in the local cache. Waiting for the profile's field to differ
        // from it shows that the server's copy has replaced the cached one.
        cached.name = "cached copy";
        UserService.saveUserCache(context, cached);
        main.findViewById(R.id.profile_btn).performClick();
        // Peeks at the started intent instead of taking it, so the intent stays queued for the
        // caller to deliver a result against.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TextView name = ((TextInputLayout) profile.findViewById(R.id.name)).getEditText();
        // The wait also ends if the session is gone, because an unauthorised answer logs the user
        // out and the server's copy never shows.
        await(() -> !UserService.isLoggedIn(context) || !name.getText().toString().equals(cached.name));
        return profile;
    }

    static View row(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        // Measures the list and lays it out in a 2000 by 200 box so its view holders exist; a
        // position with no holder yields null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 2000, 200);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void theEditedProfileReachesTheServerAndTheHeader() {
        // A new account with no name shows Unnamed in the header.
        assertEquals("Unnamed", text(R.id.username));
        ProfileActivity profile = openProfile();
        ((TextInputLayout) profile.findViewById(R.id.name)).getEditText().setText("Cat");
        ((TextInputLayout) profile.findViewById(R.id.age)).getEditText().setText("31");
        // Picks avatar 2 and colour 3, which are checked later in the header tint and in the
        // cached avatarId.
        row(profile, R.id.avatar_list, 2).findViewById(R.id.image).performClick();
        row(profile, R.id.color_list, 3).findViewById(R.id.circle).performClick();
        Spinner currency = profile.findViewById(R.id.currency);
        currency.setSelection(((android.widget.ArrayAdapter<String>) currency.getAdapter()).getPosition("JPY"));
        ((CheckBox) profile.findViewById(R.id.newsletter)).setChecked(false);
        profile.findViewById(R.id.save_btn).performClick();
        await(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

        // Delivers OK for the profile request so the header refreshes from the saved profile.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("Cat", text(R.id.username));
        // The profile colour becomes a SRC_IN tint of colour 3 on the header's image background.
        assertEquals(new PorterDuffColorFilter(Utils.getAllColors(context).get(3), PorterDuff.Mode.SRC_IN),
                ((ImageView) main.findViewById(R.id.profile_img_back)).getColorFilter());
        assertEquals(2, (int) UserService.loadUserCache(context).avatarId);

        // The server's copy, as the profile shows it again.
        profile = openProfile();
        assertEquals("31", ((TextInputLayout) profile.findViewById(R.id.age)).getEditText().getText().toString());
        assertFalse(((CheckBox) profile.findViewById(R.id.newsletter)).isChecked());
        assertEquals("JPY", ((Spinner) profile.findViewById(R.id.currency)).getSelectedItem());
        assertEquals(View.VISIBLE, row(profile, R.id.avatar_list, 2).findViewById(R.id.select).getVisibility());

        // Money is now shown in yen.
        tab(R.id.action_budget);
        // With JPY chosen, the budget tab formats amounts with the yen sign.
        await(() -> text(R.id.leftForSavingAmount).startsWith("¥"));
    }

    @Test
    public void signingOutClearsTheSessionAndOpensTheLoginForm() {
        // Seeds a cached goals entry so the test can show that signing out clears it.
        PrefCache.save(context, "cached", "goals");
        main.findViewById(R.id.signout_btn).performClick();
        assertFalse(UserService.isLoggedIn(context));
        // The user cache is reset, leaving an empty email rather than null.
        assertEquals("", UserService.loadUserCache(context).email);
        assertNull(PrefCache.getString(context, "goals"));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(login.getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedbackOpensAnEmailToTheFeedbackAddress() {
        main.findViewById(R.id.feedback_btn).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(main.getString(R.string.feedback_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void feedbackWithNoEmailAppShowsAMessage() {
        // With activity checking on, starting an intent that no app can handle fails, which
        // produces the case where there is no email app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.feedback_btn).performClick();
        assertEquals(main.getString(R.string.feedback_no_email), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedPhotoIsUploadedInPlaceOfTheAvatarKeptThroughOtherEditsAndAnAvatarReplacesIt() throws Exception {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.photo_btn).performClick();
        Intent picker = shadowOf(profile).getNextStartedActivity();
        Uri photo = Uri.parse("content://media/picker/photo1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 300 by 300 PNG made in memory is served as the content behind the picked URI.
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(profile.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        // Once the photo is chosen, avatar 0's selection mark is hidden, which shows the photo has
        // taken the avatar's place.
        await(() -> row(profile, R.id.avatar_list, 0).findViewById(R.id.select).getVisibility() == View.GONE);
        profile.findViewById(R.id.save_btn).performClick();
        await(profile::isFinishing);
        String photoUrl = UserService.loadUserCache(context).photoUrl;
        // Saving uploads the photo; its URL points under the test server's files path, and the
        // user no longer counts as using a built-in avatar.
        assertTrue(photoUrl.startsWith(server.rootUrl() + "/files/"));
        assertFalse(UserService.loadUserCache(context).isBuiltInAvatar());

        // Takes the profile start left queued by the previous openProfile, which only peeked at
        // it.
        shadowOf(main).getNextStartedActivity();
        ProfileActivity renamed = openProfile();
        ((TextInputLayout) renamed.findViewById(R.id.name)).getEditText().setText("Cat");
        renamed.findViewById(R.id.save_btn).performClick();
        await(renamed::isFinishing);
        // Saving only a new name keeps the uploaded photo URL.
        assertEquals(photoUrl, UserService.loadUserCache(context).photoUrl);

        shadowOf(main).getNextStartedActivity();
        ProfileActivity avatar = openProfile();
        row(avatar, R.id.avatar_list, 1).findViewById(R.id.image).performClick();
        // the preview's Glide request names what it loads
        Request preview = new DrawableImageViewTarget(avatar.findViewById(R.id.profile_img)).getRequest();
        await(preview::isComplete);
        assertTrue(preview.toString(), preview.toString().contains("[model=" + Utils.getAvatarImgRes(1) + ","));
        avatar.findViewById(R.id.save_btn).performClick();
        await(avatar::isFinishing);
        assertTrue(UserService.loadUserCache(context).isBuiltInAvatar());
        assertEquals(1, (int) UserService.loadUserCache(context).avatarId);
    }

    @Test
    public void anUnauthorisedAnswerLogsTheUserOut() {
        // Replaces the session token with one the server rejects, so the profile's fetch gets an
        // unauthorised answer.
        UserService.saveApiToken(context, "a-token-the-server-does-not-know");
        openProfile();
        await(() -> !UserService.isLoggedIn(context));
        // The logout also clears the cached user.
        assertEquals("", UserService.loadUserCache(context).email);
    }
}
