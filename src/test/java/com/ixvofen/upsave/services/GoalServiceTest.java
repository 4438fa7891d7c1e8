/*
 * Checks goals end to end against the test server: saving with or without a photo, listing through
 * GoalRepository, fetching by id through GoalService, and sharing a goal by invite with a second
 * account. saveGoal is also used by the goal-transaction and stats tests to create the goal they
 * work on. Each register call switches the logged-in account, so the invite test acts as the first
 * user until the second registration and as the new account after it.
 */
package com.ixvofen.upsave.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.entities.Invite;
import com.ixvofen.upsave.repositories.GoalRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

public class GoalServiceTest extends ServerTestCase {

    /** Saves a new goal as the new-goal screen does and gives its id. */
    static long saveGoal(Context context, String name, Bitmap img) {
        Goal goal = new Goal();
        goal.name = name;
        goal.total = 1500;
        goal.dateStart = new Date();
        goal.img = img;
        Outcome<Long> saved = new Outcome<>();
        new GoalService(context).saveGoal(goal, saved);
        // On success the outcome holds the new id. If saving failed instead, the cast throws and
        // the calling test stops here.
        return (Long) saved.get();
    }

    @Test
    public void aGoalSavedWithAPhotoIsListedAndFetchedById() {
        register("ann@example.com");
        // A blank 200 by 200 bitmap makes saveGoal send an image with the goal.
        long id = saveGoal(context, "Bike", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));

        Loaded<List<Goal>> goals = new Loaded<>();
        new GoalRepository(RuntimeEnvironment.getApplication()).getGoals(false, goals);
        assertEquals(1, goals.get().size());
        assertEquals("Bike", goals.get().get(0).name);

        Outcome<Goal> fetched = new Outcome<>();
        new GoalService(context).getGoal(id, 0, fetched);
        Goal goal = (Goal) fetched.get();
        assertEquals("Bike", goal.name);
        assertEquals(1500, goal.total, 0.001);
        // The photo URL lies under the server's /files/ path, which shows the image was stored and
        // its address returned.
        assertTrue(goal.photoUrl, goal.photoUrl.startsWith(server.rootUrl() + "/files/"));
    }

    @Test
    public void anInviteIsCreatedReadAndJoinedByASecondUser() {
        register("ann@example.com");
        long id = saveGoal(context, "Trip", null);
        Outcome<Invite> created = new Outcome<>();
        new GoalService(context).createInvite(id, true, created);
        // shareUrl is what the later calls take as the invite code.
        String code = ((Invite) created.get()).shareUrl;

        register("bob@example.com");
        GoalService goalService = new GoalService(context);
        Outcome<Invite> read = new Outcome<>();
        goalService.getInviteDetails(code, read);
        assertEquals("Trip", ((Invite) read.get()).goalName);
        // canEdit carries the true that was passed to createInvite.
        assertTrue(((Invite) read.get()).canEdit);
        Outcome<Boolean> joined = new Outcome<>();
        goalService.joinGroupByInvite(code, joined);
        assertEquals(true, joined.get());

        Loaded<List<Goal>> goals = new Loaded<>();
        new GoalRepository(RuntimeEnvironment.getApplication()).getGoals(false, goals);
        assertEquals("Trip", goals.get().get(0).name);
        // After joining, the goal lists both accounts.
        assertEquals(2, goals.get().get(0).usersInGoal.size());
    }
}
