/*
 * Holds the goal being created or edited and bridges it to GoalService for loading and saving. The
 * goal starts as an empty Goal that the pager adapter fills on save; init replaces it with the
 * stored goal. Results come back through Callback, which must be set before init or save, because
 * it is called without a null check.
 */
package com.ixvofen.upsave.ui.newgoal;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.entities.SubGoal;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.services.GoalService;

import java.util.List;

public class NewGoalViewModel extends AndroidViewModel {
    public interface Callback {
        void onGoalLoaded(Goal goal);
        void onGoalSaved();
        void onError(String error);
    }
    GoalService goalService;
    Callback callback;
    /**
     * Shared with NewGoalPagerAdapter, which writes the entered fields into it before save.
     */
    Goal goal = new Goal();

    public NewGoalViewModel(Application application) {
        super(application);
        goalService = new GoalService(application);
    }

    public void setSubgoals(List<SubGoal> subgoals) {
        goal.subgoals = subgoals;
    }

    public void init(long goalId) {
        goalService.getGoal(goalId, 0, new OnEventListener<Goal>() {
            @Override
            public void onSuccess(Goal result) {
                // Replaces the empty goal, so later edits and save act on the loaded one.
                goal = result;
                callback.onGoalLoaded(goal);
            }

            @Override
            public void onFailure(String e) {
                callback.onError(e);
            }
        });
    }

    public void save() {
        goalService.saveGoal(goal, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long id) {
                callback.onGoalSaved();
            }

            @Override
            public void onFailure(String e) {
                callback.onError(e);
            }
        });
    }
}
