/*
 * Loads the list of goals, and single goals with their history at a chosen resolution, from
 * GoalService. Each raw JSON reply is cached by key through SimpleCache and decoded into Goal
 * entities before it is passed on. A getter builds a SimpleCache whose createCall starts the
 * service request, and the caller receives the decoded result in a Resource that keeps the cache's
 * status. One shared instance holds the Application, service and executors.
 */
package com.ixvofen.upsave.repositories;

import android.app.Application;
import android.content.Context;

import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.helpers.AppExecutors;
import com.ixvofen.upsave.helpers.RateLimiter;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.network.SimpleCache;
import com.ixvofen.upsave.services.GoalService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoalRepository {
    /**
     * Process-wide instance; null until getInstance first runs.
     */
    static GoalRepository goalRepository;

    Application application;
    GoalService goalService;

    /**
     * Only the first call constructs the instance, so later Application arguments are ignored.
     */
    public static GoalRepository getInstance(Application application) {
        if (goalRepository == null) {
            goalRepository = new GoalRepository(application);
        }
        return goalRepository;
    }

    /**
     * Executors passed to every SimpleCache created here.
     */
    AppExecutors mAppExecutors = new AppExecutors();

    public GoalRepository(Application application) {
        this.application = application;
        goalService = new GoalService(application);
    }

    /**
     * Return the list of Goals
     */
    public void getGoals(boolean refresh, OnDoneListener<Resource<List<Goal>>> onDoneListener) {
        // In that case nothing is requested and the listener is never called.
        if (application == null) return;
        // The one key "goals" holds the whole list, separate from the per-goal keys.
        new SimpleCache("goals", refresh, application, mAppExecutors, new OnDoneListener<Resource<String>>() {
            @Override
            public void onSuccess(Resource<String> result) {
                onDoneListener.onSuccess(new Resource<List<Goal>>(result.status, decodeGoals(result.data), null));
            }
        }) {
            @Override
            protected void createCall(String key, OnEventListener onEventListener) {
                goalService.getGoalsJSON(onEventListener);
            }
        };
    }

    /**
     * Expects a JSON array whose elements are objects, since each is cast before decoding; goals
     * keep array order. Any JSONException returns null rather than a partial list, while an empty
     * array gives an empty list.
     */
    public List<Goal> decodeGoals(String result) {
        if (result == null) {
            return null;
        }
        JSONArray jsonArray;
        List<Goal> goalList = null;
        try {
            jsonArray = new JSONArray(result);
            goalList = new ArrayList<Goal>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Goal goal = new Goal();
                goal.fromJSON((JSONObject) jsonArray.get(i));
                goalList.add(goal);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return goalList;
    }

    public void getGoal(long goalId, int historyResolution, boolean refresh, OnDoneListener<Resource<Goal>> onDoneListener) {
        // Id and resolution are both in the key, so goal 5 at resolution 1 ("goal_5_1") and at
        // resolution 2 ("goal_5_2") are cached separately.
        new SimpleCache("goal_" + goalId + "_" + historyResolution, refresh, application, mAppExecutors, new OnDoneListener<Resource<String>>() {
            @Override
            public void onSuccess(Resource<String> result) {
                onDoneListener.onSuccess(new Resource<Goal>(result.status, decodeGoal(result.data), null));
            }
        }) {
            @Override
            protected void createCall(String key, OnEventListener onEventListener) {
                goalService.getGoalJSON(goalId, historyResolution, onEventListener);
            }
        };
    }

    /**
     * Null input or a JSONException gives null; otherwise a Goal filled by fromJSON.
     */
    public Goal decodeGoal(String result) {
        if (result == null) {
            return null;
        }
        JSONObject jsonObject;
        Goal goal = null;
        try {
            jsonObject = new JSONObject(result);
            goal = new Goal();
            goal.fromJSON(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return goal;
    }

    /**
     * Invalidates the list key "goals" and every per-goal key such as "goal_5_1".
     */
    public static void invalidateGoals(Context context) {
        // Two calls are needed because the prefix "goal_" does not match "goals": its fifth
        // character is '_', not 's'.
        RateLimiter.invalidate(context, "goals");
        RateLimiter.invalidateStartingWith(context, "goal_");
    }

}
