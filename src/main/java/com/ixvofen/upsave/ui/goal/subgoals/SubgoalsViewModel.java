/*
 * Holds the goal being edited on the sub-goal screen so it survives configuration changes, and
 * reports back through one Callback that the activity sets. A goal arrives either as an id, which
 * refresh loads through GoalRepository, or as a Goal object handed over directly. save sends the
 * goal through GoalService and, on success, calls GoalRepository.invalidateGoals before onSaved.
 */
package com.ixvofen.upsave.ui.goal.subgoals;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.network.Status;
import com.ixvofen.upsave.repositories.GoalRepository;
import com.ixvofen.upsave.services.GoalService;

public class SubgoalsViewModel extends AndroidViewModel {
    /**
     * 0 means no stored goal: refresh then returns without loading, and the activity treats the
     * goal as unsaved.
     */
    long goalId = 0;
    Goal goal;
    GoalService goalService;
    GoalRepository goalRepository;
    Callback callback;

    public interface Callback {
        void onGoalLoaded(Goal goal, Status status);

        void onSaved();

        void onError(String message);

    }

    public SubgoalsViewModel(Application application) {
        super(application);
        goalService = new GoalService(application);
        goalRepository = new GoalRepository(application);
    }

    public void init(long goalId) {
        this.goalId = goalId;
        refresh();
    }

    /**
     * Calls onGoalLoaded right away, so callback must be set first. goalId keeps its value, which
     * is 0 unless init(long) ran earlier.
     */
    public void init(Goal goal) {
        this.goal = goal;
        callback.onGoalLoaded(goal, Status.SUCCESS);
    }

    public void refresh() {
        if (goalId == 0) {
            return;
        }
        // An ERROR result that still carries data reaches onGoalLoaded after onError. Any result
        // with data, LOADING included, is passed on with its own status, and results without data
        // stop after the error check.
        goalRepository.getGoal(goalId, 0, true, new OnDoneListener<Resource<Goal>>() {
            @Override
            public void onSuccess(Resource<Goal> data) {

                if (data.status == Status.ERROR) {
                    callback.onError(data.message);
                }
                if (data.data == null) {
                    return;
                }
                goal = data.data;

                callback.onGoalLoaded(goal, data.status);
                if (data.status != Status.LOADING) {
                }
            }
        });
    }

    /**
     * On success, invalidateGoals runs before onSaved, which in the activity finishes the screen.
     * Failures go to onError with the service's message.
     */
    public void save(Goal goal) {
        goalService.saveGoal(goal, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long goalId) {
                //invalidate goals
                GoalRepository.invalidateGoals(getApplication());
                callback.onSaved();
            }

            @Override
            public void onFailure(String message) {
                callback.onError(message);
            }
        });
    }

    public void deleteSubgoal() {

    }
}
