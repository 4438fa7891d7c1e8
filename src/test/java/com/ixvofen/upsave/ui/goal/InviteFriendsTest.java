/*
 * Drives the invite-friends screen against the test server and checks both sides of editing
 * rights. A goal owner gets a link whose nested goal code resolves back to the goal, and the copy
 * and share buttons pass that link on unchanged. A member who joined without edit rights gets no
 * link, so both buttons do nothing.
 */
package com.ixvofen.upsave.ui.goal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Invite;
import com.ixvofen.upsave.services.GoalService;
import com.ixvofen.upsave.ui.goal.inviteFriends.InviteFriendsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InviteFriendsTest extends GoalTestCase {

    @Test
    public void theInviteLinkCarriesTheCodeAndIsCopiedOrShared() {
        long id = goal("Trip", 500, null);
        InviteFriendsActivity activity = invite(id, true);
        String link = link(activity);
        // The link wraps a second URL in its link parameter, and the goal code sits in that inner
        // URL's goalcode parameter, so the link is parsed twice; the code is then looked up
        // through GoalService to show it names this goal.
        String code = Uri.parse(Uri.parse(link).getQueryParameter("link")).getQueryParameter("goalcode");
        Outcome<Invite> invite = new Outcome<>();
        new GoalService(context).getInviteDetails(code, invite);
        assertEquals("Trip", ((Invite) invite.get()).goalName);

        activity.findViewById(R.id.linkBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.shareBtn).performClick();
        // Sharing goes through a chooser, so the shared text is read from the intent wrapped in
        // the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFriendWhoMayNotEditGetsNoLinkAndCopyAndShareDoNothing() {
        long id = goal("Trip", 500, null);
        join(id, false, "bob@example.com", "Bob");

        // the server refuses the invite, so the link never exists
        InviteFriendsActivity activity = invite(id, true);
        // Nothing on screen marks the refused request, so the test waits one second of wall-clock
        // time for the answer before pressing the buttons.
        long answered = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > answered);
        activity.findViewById(R.id.linkBtn).performClick();
        activity.findViewById(R.id.shareBtn).performClick();
        assertEquals(0, ((EditText) activity.findViewById(R.id.link)).length());
        assertFalse(((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
