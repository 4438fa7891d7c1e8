/*
 * Shared setup for the goal tests. Before each test, a user called Ann is registered and logged
 * in, the clock is moved forward and the app's static goal repository is cleared. Helpers then
 * create users, goals, subgoals, transactions and invites through the app's own services, reading
 * each service's answer from an Outcome before going on. Other helpers drive the UI pieces the
 * tests share: the keypad, the invite dialog, the system photo picker and the date dialog.
 */
package com.ixvofen.upsave.ui.goal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.entities.GoalTransaction;
import com.ixvofen.upsave.entities.Invite;
import com.ixvofen.upsave.entities.SubGoal;
import com.ixvofen.upsave.entities.User;
import com.ixvofen.upsave.repositories.GoalRepository;
import com.ixvofen.upsave.services.GoalService;
import com.ixvofen.upsave.services.GoalTransactionService;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.goal.inviteFriends.InviteFriendsActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/** Goal jobs: a logged-in user and goals made through the app's services. */
public abstract class GoalTestCase extends ServerTestCase {

    @Before
    public void login() {
        // Every goal test starts logged in as Ann, which the members test relies on for the first
        // name.
        user("ann@example.com", "Ann");
        // a device that has been up for a while: the cache's rate limiter counts from boot
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        // the app keeps the repository of the first application it saw; each test has its own
        ReflectionHelpers.setStaticField(GoalRepository.class, "goalRepository", null);
    }

    /** Registers a user with a name and leaves it logged in. */
    protected void user(String email, String name) {
        User user = register(email);
        // The name is set on the registered user and saved through editUser, which is how the
        // members dialog can show it.
        user.name = name;
        Outcome<Object> saved = new Outcome<>();
        new UserService(context).editUser(user, null, saved);
        // get() reads the answer the service handed to the Outcome; the value is not used here.
        saved.get();
    }

    /** A second user joins the goal through an invite made by the service, and stays logged in. */
    protected void join(long goalId, boolean canEdit, String email, String name) {
        Outcome<Invite> invite = new Outcome<>();
        // The invite is made while the goal's owner is still logged in.
        new GoalService(context).createInvite(goalId, canEdit, invite);
        // Registering the second user logs them in, so the join and any later calls are made as
        // that user.
        user(email, name);
        Outcome<Boolean> joined = new Outcome<>();
        // Joining uses the invite's share URL.
        new GoalService(context).joinGroupByInvite(((Invite) invite.get()).shareUrl, joined);
        joined.get();
    }

    /** Presses keypad keys under the view: digits, and '<' for backspace. */
    protected static void press(View keypad, String keys) {
        // Indexed by digit value, so digits[3] is the key for 3.
        int[] digits = {R.id.keyboard0, R.id.keyboard1, R.id.keyboard2, R.id.keyboard3, R.id.keyboard4,
                R.id.keyboard5, R.id.keyboard6, R.id.keyboard7, R.id.keyboard8, R.id.keyboard9};
        for (char key : keys.toCharArray())
            keypad.findViewById(key == '<' ? R.id.keyboard_back : digits[key - '0']).performClick();
    }

    /** Invites friends from the goal screen, answering whether they may edit. */
    protected InviteFriendsActivity invite(long goalId, boolean canEdit) {
        GoalActivity goal = openGoal(goalId);
        goal.findViewById(R.id.inviteBtn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(canEdit ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
        return Robolectric.buildActivity(InviteFriendsActivity.class, shadowOf(goal).getNextStartedActivity()).setup().get();
    }

    /** The invite link, once the invite screen shows it. */
    protected static String link(InviteFriendsActivity invite) {
        EditText link = invite.findViewById(R.id.link);
        // The link is filled in after the screen opens, so the wait needs a non-empty field.
        await(() -> link.length() > 0);
        return link.getText().toString();
    }

    /** Saves a goal (with subgoals named "name:total") and gives its id. */
    protected long goal(String name, double total, Date target, String... subgoals) {
        Goal goal = new Goal();
        goal.name = name;
        goal.total = total;
        // The start is set to now; the target may be null, meaning no target date.
        goal.dateStart = new Date();
        goal.dateTarget = target;
        for (String s : subgoals) {
            SubGoal subGoal = new SubGoal();
            subGoal.name = s.split(":")[0];
            // "Roof:100" gives the name "Roof" and a total of 100; the name must not contain ':'.
            subGoal.total = Double.parseDouble(s.split(":")[1]);
            goal.subgoals.add(subGoal);
        }
        Outcome<Long> id = new Outcome<>();
        new GoalService(context).saveGoal(goal, id);
        return (Long) id.get();
    }

    protected void deposit(long goalId, double amount, boolean isDeposit, String note) {
        GoalTransaction tx = new GoalTransaction();
        tx.goalId = goalId;
        // Transaction amounts are stored as float, so the double is narrowed here.
        tx.amount = (float) amount;
        tx.isDeposit = isDeposit;
        tx.note = note;
        Outcome<Long> done = new Outcome<>();
        new GoalTransactionService(context).saveTransaction(tx, done);
        done.get();
    }

    protected Goal fetch(long goalId) {
        Outcome<Goal> goal = new Outcome<>();
        new GoalService(context).getGoal(goalId, 0, goal);
        return (Goal) goal.get();
    }

    /** Opens the goal screen and waits until the goal shows. */
    protected GoalActivity openGoal(long goalId) {
        Intent intent = new Intent(context, GoalActivity.class).putExtra("id", goalId);
        GoalActivity activity = Robolectric.buildActivity(GoalActivity.class, intent).setup().get();
        // The action bar area becomes visible once the goal has loaded, and tests wait for that
        // before reading the screen.
        await(() -> activity.actions.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Picks a photo in the system photo picker the tap on the view opens. */
    protected static void pickPhoto(Activity activity, View picture) {
        picture.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A content URI is registered so that reading it returns a real 300 × 300 PNG.
        Uri photo = Uri.parse("content://media/picker/0/photo/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Quality 100 is ignored for PNG, which is lossless.
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // The picker's result carries the photo URI as its data, as a real picker returns it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Picks the date in the date dialog a tap on the field opens. */
    protected static void pickDate(TextInputLayout field, Date date) {
        field.getEditText().performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months count from 0, as DatePickerDialog.updateDate expects, so they can be
        // passed straight through.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button applies the date to the field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected static Date inYears(int years) {
        // Counts from now, so a negative number of years gives a past date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        return c.getTime();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
