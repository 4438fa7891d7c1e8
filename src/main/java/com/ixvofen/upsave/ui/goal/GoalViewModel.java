/*
 * Loads one goal through GoalRepository, saves and deletes it through GoalService, and reports
 * every outcome to a screen-supplied Callback. init() must come after the callback field is set,
 * because load, save and delete results call it without a null check. Each successful save or
 * delete invalidates the repository's cached goals first; a save then reloads with the last used
 * resolution. A one-shot flag lets the next finished load announce that the goal is fully saved.
 */
package com.ixvofen.upsave.ui.goal;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.network.Status;
import com.ixvofen.upsave.repositories.GoalRepository;
import com.ixvofen.upsave.services.GoalService;

public class GoalViewModel extends AndroidViewModel {
    long goalId;
    Callback callback;
    Goal goal;
    /**
     * Last resolution requested; refresh() with no argument reuses it, so it starts at 0.
     */
    int resolution = 0;
    GoalService goalService;
    GoalRepository goalRepository;
    /**
     * One-shot flag consumed by the next non-loading result that carries data.
     */
    boolean triggerGoalDoneIfSaved = false;

    public GoalViewModel(@NonNull Application application) {
        super(application);
        goalService = new GoalService(application);
        goalRepository = new GoalRepository(application);


    }

    public void init(long id) {
        this.goalId = id;
        refresh();

    }

    /**
     * Arms the flag; it is cleared after the next completed load whether or not the goal reached
     * 100%.
     */
    public void triggerGoalDoneIfSaved() {
        this.triggerGoalDoneIfSaved = true;
    }

    public void refresh() {
        refresh(resolution);
    }

    public void refresh(int resolution) {
        this.resolution = resolution;
        goalRepository.getGoal(goalId, resolution, true, new OnDoneListener<Resource<Goal>>() {
            @Override
            public void onSuccess(Resource<Goal> object) {
                // An error is reported first, but if it still carries data that goal is loaded as
                // well.
                if (object.status == Status.ERROR) {
                    callback.onError(object.message);
                }
                if (object.data == null)
                    return;
                goal = object.data;
                callback.onGoalLoaded(goal, object.status);
                // Intermediate LOADING results update the screen but leave the flag armed for the
                // final result. For example, with the flag set, a SUCCESS result at 100% saved
                // calls onGoalSavingDone once, while one at 60% only clears the flag.
                if (object.status == Status.LOADING)
                    return;
                if (triggerGoalDoneIfSaved && goal.getSavedPercent() >= 100) {
                    callback.onGoalSavingDone(goal);
                }
                triggerGoalDoneIfSaved = false;
            }
        });

    }

    public void deleteGoal() {
        goalService.deleteGoal(goalId, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long object) {
                // The cached goal lists are invalidated before the screen is told, so later lists
                // no longer show the goal.
                GoalRepository.invalidateGoals(getApplication());
                callback.onDeleted();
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
            public void onSuccess(Long object) {
                GoalRepository.invalidateGoals(getApplication());
                // Reloads with the stored resolution so the screen shows the saved values.
                refresh();
            }

            @Override
            public void onFailure(String message) {
                callback.onError(message);
            }
        });

    }

    public interface Callback {
        void onGoalLoaded(Goal goal, Status status);

        void onGoalSavingDone(Goal goal);

        void onError(String message);

        void onDeleted();
    }
}
