/*
 * Keeps the goal being edited across activity recreation and relays GoalService loads and saves to
 * the activity through Callback. init stores the id and loads the goal; refresh reloads it with
 * that same id. save passes the given goal to the service and reports success or the error
 * message. callback must be set before any of these, because every result is delivered through it.
 */
package com.ixvofen.upsave.ui.goal.editgoal;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.services.GoalService;

public class EditGoalViewModel extends AndroidViewModel {
    GoalService goalService;

    Goal goal;
    Callback callback;
    long goalId;

    public EditGoalViewModel(@NonNull Application application) {
        super(application);

        goalService = new GoalService(application);
    }

    public void init(long goalId) {
        this.goalId = goalId;
        refresh();
    }

    public void refresh() {
        goalService.getGoal(goalId, 0, new OnEventListener<Goal>() {
            @Override
            public void onSuccess(Goal result) {
                // The goal is cached before notifying, so the activity's save can change and reuse
                // this same object.
                goal = result;
                callback.onGoalLoaded(result);
            }

            @Override
            public void onFailure(String message) {
                callback.onError(message);
            }
        });
    }

    public void save(Goal goal) {
        goalService.saveGoal(goal, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long id) {
                callback.onGoalSaved();
            }

            @Override
            public void onFailure(String message) {
                callback.onError(message);
            }
        });
    }

    public interface Callback {

        void onGoalLoaded(Goal goal);

        void onGoalSaved();

        void onError(String message);
    }

}
