/*
 * Edits the list of sub-goals of one goal. The goal comes either by id, loaded through
 * SubgoalsViewModel, or as JSON in the intent for a goal not stored yet. Either way, the view
 * model calls back into refresh, which hands the goal to SubgoalEditAdapter and shows its total.
 * Adding, tapping or swiping an item changes the adapter's list through SubgoalDialog or the swipe
 * helper, and the total is then recomputed from the adapter. Save either returns the goal as JSON
 * to the caller or has the view model persist it, closing on its onSaved callback.
 */
package com.ixvofen.upsave.ui.goal.subgoals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.entities.SubGoal;
import com.ixvofen.upsave.helpers.recyclerHelper.RecyclerViewHelper;
import com.ixvofen.upsave.helpers.recyclerHelper.RecyclerViewHelperCallback;
import com.ixvofen.upsave.network.Status;
import com.ixvofen.upsave.ui.goal.SubgoalDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SubGoalActivity extends AppCompatActivity {

    public SubgoalEditAdapter adapter;
    Context context;
    Activity activity;
    private RecyclerView subgoalRecyclerview;
    private RecyclerView.LayoutManager mLayoutManager;
    MaterialButton addSubgoal,saveBtn;
    Toolbar toolbar;
    TextView total;
    RecyclerViewHelper recyclerViewHelper;
    SubgoalsViewModel viewModel;

    /**
     * Sends an unsaved goal serialised as a JSON string under "goal". On save, the edited goal
     * comes back the same way in the result intent.
     */
    public static void openActivityForResult(Activity activity, Goal goal, int requestCode) {
        Intent intent = new Intent(activity, SubGoalActivity.class);
        intent.putExtra("goal", goal.toJSONObject().toString());
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * Sends only the id, so onCreate loads the goal through the view model. On save the goal is
     * persisted and the result is RESULT_OK with no data.
     */
    public static void openActivityForResult(Activity activity, long id, int requestCode) {
        Intent intent = new Intent(activity, SubGoalActivity.class);
        intent.putExtra("id", id);
        activity.startActivityForResult(intent, requestCode);
    }
    public static void openActivity(Context context, long id) {
        Intent intent = new Intent(context, SubGoalActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subgoals);
        viewModel = new ViewModelProvider(this).get(SubgoalsViewModel.class);
        this.context = this;
        this.activity = this;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        subgoalRecyclerview = findViewById(R.id.subgoalList);
        mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        // A tap opens SubgoalDialog prefilled with that sub-goal. The sub-goal the dialog returns
        // replaces the entry at the same position, and the shown total is recomputed from the
        // adapter's list.
        adapter = new SubgoalEditAdapter(this, new SubgoalEditAdapter.ClickListener() {
            @Override
            public void onItemClick(SubGoal subGoal,int position) {

                new SubgoalDialog(context, new SubgoalDialog.Callback() {
                    @Override
                    public void onDone(SubGoal subGoal) {
                        adapter.updateSubgoal(position,subGoal);
                        total.setText(Formatter.formatPriceNoCurrency(adapter.calculateTotal()));
                    }
                }, subGoal, viewModel.goal,false).show();
            }
        });

        subgoalRecyclerview.setLayoutManager(mLayoutManager);
        subgoalRecyclerview.setAdapter(adapter);
        // The helper drives drag-to-reorder and swipe-to-delete on this list. Reordering of the
        // data happens in the adapter's onItemMove; the drop listener below only logs.
        recyclerViewHelper = new RecyclerViewHelper(subgoalRecyclerview, this, R.color.redColor, R.color.colorSecondaryDark, R.drawable.ic_delete_24);
        recyclerViewHelper.setDraggable(true);
        recyclerViewHelper.setSwipable(true);
        recyclerViewHelper.setAdapter(adapter);
        recyclerViewHelper.setOnDraggedListener(new RecyclerViewHelper.OnDraggedListener() {
            @Override
            public void onDrop(int startPos, int endPos) {
                Log.v("DRAG", "old:" + startPos + " new:" + endPos);
            }
        });
        // A swipe removes the sub-goal from the goal's list at once, with no confirmation, then
        // recomputes the total.
        recyclerViewHelper.setOnSwipedListener(new RecyclerViewHelperCallback.OnSwipedListener() {
            @Override
            public void onSwiped(int adapterPosition) {
                Log.v("DRAG", "position:" + adapterPosition);
                adapter.onItemDismiss(adapterPosition);
                total.setText(Formatter.formatPriceNoCurrency(adapter.calculateTotal()));
            }
        });
        addSubgoal = findViewById(R.id.addSubgoalBtn);
        addSubgoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing null instead of an existing sub-goal opens the dialog for a new entry.
                // The result is appended at the end of the list.
                new SubgoalDialog(context, new SubgoalDialog.Callback() {
                    @Override
                    public void onDone(SubGoal subGoal) {
                        adapter.addSubgoal(subGoal);
                        total.setText(Formatter.formatPriceNoCurrency(adapter.calculateTotal()));
                    }
                }, null, viewModel.goal,false).show();
            }
        });
        // total must be looked up before the view model is initialised below. init(Goal) calls
        // onGoalLoaded synchronously, and refresh writes to total.
        total = findViewById(R.id.total);
        saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Goal goal = viewModel.goal;
                // Assigns the adapter's list reference to the view model's goal, so the edits made
                // through the adapter are what gets returned or saved.
                goal.subgoals = adapter.goal.subgoals;
                // goalId stays 0 when the view model was given a Goal object rather than an id,
                // which is what marks the goal as not stored.
                if (viewModel.goalId == 0) {
                    //goal not stored yet, return it as JSON in the result intent
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("goal", goal.toJSONObject().toString());
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    //existing goal, save it
                    viewModel.save(goal);
                }
            }
        });
        // The callback must be assigned before init below, because init(Goal) invokes onGoalLoaded
        // immediately. With it still null, that call would throw NullPointerException.
        viewModel.callback=new SubgoalsViewModel.Callback() {
            @Override
            public void onGoalLoaded(Goal goal, Status status) {
                refresh(goal);
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onSaved() {
                // Reached only after a successful save. The result is RESULT_OK with no intent,
                // because the goal is already stored.
                setResult(RESULT_OK,null);
                finish();
            }
        };
        // An id takes precedence when both extras are present. Malformed JSON, or neither extra,
        // closes the screen.
        if (getIntent().hasExtra("id")) {
            viewModel.init(getIntent().getLongExtra("id", 0));

        } else if (getIntent().hasExtra("goal")) {
            String goalJSONString = getIntent().getStringExtra("goal");
            Goal goal = new Goal();
            try {
                goal.fromJSON(new JSONObject(goalJSONString));
                viewModel.init(goal);
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
            }

        } else {
            finish();
        }

    }

    /**
     * The first total shown is the goal's own formatted total; after each edit the activity
     * instead shows the adapter's sum without currency.
     */
    public void refresh(Goal goal)
    {
        adapter.onGoalChanged(goal);
        total.setText(goal.getTotalFormatted(context));
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any returning activity triggers a reload. refresh does nothing while goalId is 0, that is,
     * for a goal passed as JSON.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        viewModel.refresh();
    }
}
