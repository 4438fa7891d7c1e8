/*
 * The Goals tab lists the user's goals from GoalRepository. Tapping a goal opens GoalActivity, and
 * the add button opens NewGoalActivity. Both are started through the host activity with request
 * codes, and the list reloads only when one of them returns RESULT_OK. A failed load is handed to
 * MainActivity.checkInternet, and the list keeps what it shows.
 */
package com.ixvofen.upsave.ui.mainGoals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.network.Status;
import com.ixvofen.upsave.repositories.GoalRepository;
import com.ixvofen.upsave.ui.addTransactionOld.GoalsAdapter;
import com.ixvofen.upsave.ui.goal.GoalActivity;
import com.ixvofen.upsave.ui.goal.goalTransactions.GoalTransactionActivity;
import com.ixvofen.upsave.ui.main.MainActivity;
import com.ixvofen.upsave.ui.newgoal.NewGoalActivity;

import java.util.List;

/**
 * The Goals tab. Screens started from here are started by MainActivity, which forwards their
 * results to onActivityResult.
 */
public class GoalsFragment extends Fragment {
    /**
     * onActivityResult acts on these two codes only and ignores any other request code.
     */
    static final int REQUEST_NEW_GOAL = 3641;
    static final int REQUEST_GOAL = 3642;

    RecyclerView goalList;
    GoalsAdapter goalsAdapter;
    GoalRepository goalRepository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_goals, container, false);
        // Without a host activity there is no Application for the repository, so no view is
        // returned.
        if (getActivity() == null) return null;
        // The repository is obtained from the Application, not from this fragment.
        goalRepository = GoalRepository.getInstance(getActivity().getApplication());

        goalList = root.findViewById(R.id.goals);
        goalList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        goalsAdapter = new GoalsAdapter(getContext());
        goalList.setAdapter(goalsAdapter);
        goalsAdapter.setClickListener(new GoalsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Goal goal) {
                // The placeholder row of an empty list has no goal.
                if (goal != null)
                    GoalActivity.openActivityForResult(getActivity(), goal.id, REQUEST_GOAL);
            }

            @Override
            public void onItemLongClick(View view, int position, Goal goal) {
            }
        });

        root.findViewById(R.id.addGoalBtn).setOnClickListener(v -> NewGoalActivity.openActivityForResult(getActivity(), REQUEST_NEW_GOAL));
        // The history screen is not started for a result, so returning from it does not reload the
        // list.
        root.findViewById(R.id.historyBtn).setOnClickListener(v -> GoalTransactionActivity.openActivity(getContext()));

        // The list is loaded each time the view is created, including when the user returns to
        // this tab.
        refresh();
        return root;
    }

    public void refresh() {
        // Every screen that changes a goal invalidates the list, so no forced fetch is needed.
        goalRepository.getGoals(false, new OnDoneListener<Resource<List<Goal>>>() {
            @Override
            public void onSuccess(Resource<List<Goal>> goals) {
                // The answer can arrive after the fragment has left its activity. In that case it
                // is dropped, so views and the activity are never touched.
                if (!Utils.isContextValid(getContext())) return;
                if (goals.status == Status.ERROR) {
                    ((MainActivity) getActivity()).checkInternet();
                    return;
                }
                // The first LOADING result carries no data yet; the list keeps what it shows.
                if (goals.data != null)
                    goalsAdapter.setGoals(goals.data);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens and other request codes leave the list as it is.
        if ((requestCode == REQUEST_NEW_GOAL || requestCode == REQUEST_GOAL) && resultCode == Activity.RESULT_OK)
            refresh();
    }
}
