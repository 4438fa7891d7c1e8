/*
 * Shows one goal, fetched by the "id" extra through GoalViewModel, and redraws the whole screen in
 * refresh each time the view model's callback delivers a loaded goal. The date spinner picks the
 * chart window and fetches stats again at that window's bar size. The move-money button switches
 * the subgoal adapter between viewing and editing, and saves through the view model when editing
 * ends. Deposit, withdraw and edit screens are started for a result. When one of them reports
 * RESULT_OK, this screen passes RESULT_OK on and reloads the goal.
 */
package com.ixvofen.upsave.ui.goal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.entities.TransactionStats;
import com.ixvofen.upsave.network.Status;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.circlebar.CircleBar;
import com.ixvofen.upsave.ui.dialogs.InfoDialog;
import com.ixvofen.upsave.ui.dialogs.YesNoDialog;
import com.ixvofen.upsave.ui.goal.addTransaction.AddGoalTransactionActivity;
import com.ixvofen.upsave.ui.goal.editgoal.EditGoalActivity;
import com.ixvofen.upsave.ui.goal.goalTransactions.GoalTransactionActivity;
import com.ixvofen.upsave.ui.goal.inviteFriends.InviteFriendsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One goal: its progress, what is left to save per period, the savings chart, the subgoals and the
 * actions on the goal. The result is RESULT_OK once the goal has changed, so the goal list reloads.
 */
public class GoalActivity extends AppCompatActivity {
    /**
     * Request codes for the child screens. onActivityResult treats only REQUEST_DEPOSIT specially;
     * the other two only trigger a reload.
     */
    static final int REQUEST_DEPOSIT = 1;
    static final int REQUEST_WITHDRAW = 2;
    static final int REQUEST_EDIT = 3;

    /**
     * context and activity both hold this activity, so the anonymous listeners and lambdas below
     * can reach it where their own `this` would be the listener.
     */
    Context context;
    Activity activity;
    Toolbar toolbar;
    GoalViewModel viewModel;
    CircleBar circleBar;
    TextView savedView, totalView, percentView, dateView, timePassedView, availableView;
    View needToSaveLayout, actions;
    RecyclerView needToSaveList;
    ImageView photoView;
    NeedToSaveAdapter needToSaveAdapter;
    Spinner rangeDateSpinner;
    SavingsBarChart savingsChart;
    SubgoalAdapter subgoalAdapter;
    Button moveMoneyBtn;

    public static void openActivityForResult(Activity activity, long goalId, int requestCode) {
        Intent intent = new Intent(activity, GoalActivity.class);
        intent.putExtra("id", goalId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal);
        context = this;
        activity = this;
        viewModel = new ViewModelProvider(this).get(GoalViewModel.class);

        toolbar = findViewById(R.id.toolbar);
        // The title stays empty until the first load, when refresh sets the goal's name.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow acts like the back key, so a result already set with setResult
                // is still delivered.
                onBackPressed();
            }
        });

        circleBar = findViewById(R.id.circlebar);
        photoView = findViewById(R.id.photo);
        savedView = findViewById(R.id.saved);
        totalView = findViewById(R.id.total);
        percentView = findViewById(R.id.percent);
        dateView = findViewById(R.id.date);
        timePassedView = findViewById(R.id.timePassed);

        needToSaveLayout = findViewById(R.id.needToSaveLayout);
        needToSaveList = findViewById(R.id.needToSave);
        needToSaveAdapter = new NeedToSaveAdapter(context);
        needToSaveList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        needToSaveList.setAdapter(needToSaveAdapter);

        savingsChart = findViewById(R.id.savingsChart);
        // The currency is read once, when the screen is created.
        savingsChart.currencyCode = UserService.getPreferredCurrency(context);
        rangeDateSpinner = findViewById(R.id.rangeDateSpinner);
        rangeDateSpinner.setAdapter(new StatsDateSpinnerAdapter(context, R.layout.item_date_spinner, getResources().getStringArray(R.array.dates)));
        // A Spinner also reports its initial selection once laid out, so this listener runs once
        // without any user input.
        rangeDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The positions of R.array.dates are the chart's windows, WEEKLY (0) to LIFETIME (4).
                // The goal's stats are fetched in the bar size of the chosen window.
                savingsChart.setPeriodWindow(position);
                viewModel.refresh(savingsChart.getResolutionFromTimeWindow(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        availableView = findViewById(R.id.available);
        // The adapter fills the given container itself, and its setVisibility in refresh shows or
        // hides the card.
        subgoalAdapter = new SubgoalAdapter(context, findViewById(R.id.subgoalContainer), findViewById(R.id.subgoalCard));
        subgoalAdapter.setCallback(new SubgoalAdapter.Callback() {
            @Override
            public void onAvailableToTransferChanged(double newvalue) {
                // Fills availableView each time the adapter reports a new amount. The view is
                // visible only while editing subgoals.
                availableView.setText(getString(R.string.goal_available_to_move, Formatter.formatPriceCurrencyShort(newvalue, UserService.getPreferredCurrency(context))));
            }

            @Override
            public void warnThatUserNeedsToMakeFundsAvailable() {
                // This only shows a message; nothing here changes the subgoals.
                InfoDialog.show(context, getString(R.string.goal_free_money_first));
            }
        });
        moveMoneyBtn = findViewById(R.id.moveMoneyBtn);
        moveMoneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode, a press leaves editing, saves the adapter's updated goal and hides
                // the available amount. Otherwise it enters editing.
                if (subgoalAdapter.editSubgoalMode) {
                    subgoalAdapter.disableEditMode();
                    viewModel.save(subgoalAdapter.getUpdatedGoal());
                    moveMoneyBtn.setText(R.string.goal_move_money);
                    availableView.setVisibility(View.GONE);
                } else {
                    subgoalAdapter.enableEditMode();
                    // The callback is called directly here, so availableView already holds the
                    // current amount when it is made visible.
                    subgoalAdapter.callback.onAvailableToTransferChanged(subgoalAdapter.processAvailable());
                    moveMoneyBtn.setText(R.string.goal_save_subgoals);
                    availableView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The actions stay hidden until the goal has loaded, since most of them need it.
        actions = findViewById(R.id.actions);
        // The lambdas read viewModel.goal when clicked, so they act on the most recently loaded
        // goal, not the one present at creation.
        findViewById(R.id.depositBtn).setOnClickListener(v -> AddGoalTransactionActivity.openActivityForResult(activity, viewModel.goal, true, REQUEST_DEPOSIT));
        findViewById(R.id.withdrawBtn).setOnClickListener(v -> AddGoalTransactionActivity.openActivityForResult(activity, viewModel.goal, false, REQUEST_WITHDRAW));
        // History and invite need only the id from the intent. They are not started for a result,
        // so returning from them triggers no reload.
        findViewById(R.id.historyBtn).setOnClickListener(v -> GoalTransactionActivity.openActivity(context, viewModel.goalId));
        findViewById(R.id.membersBtn).setOnClickListener(v -> new UsersDialog(context, viewModel.goal).show());
        findViewById(R.id.inviteBtn).setOnClickListener(v -> InviteFriendsActivity.invite(context, viewModel.goalId));
        findViewById(R.id.editBtn).setOnClickListener(v -> EditGoalActivity.openActivityForResult(activity, viewModel.goalId, REQUEST_EDIT));
        // The question names the goal. Only Yes acts, and the outcome of the deletion arrives
        // through onDeleted.
        findViewById(R.id.deleteBtn).setOnClickListener(v -> YesNoDialog.show(context, getString(R.string.goal_delete_question, viewModel.goal.getName()), null, new YesNoDialog.Callback() {
            @Override
            public void onYes(Object tagObj) {
                viewModel.deleteGoal();
            }

            @Override
            public void onNo(Object tagObj) {
            }

            @Override
            public void onCancel(Object tagObj) {
            }
        }));

        // Assigned before init(), which fetches at once and answers through it.
        viewModel.callback = new GoalViewModel.Callback() {
            @Override
            public void onGoalLoaded(Goal goal, Status status) {
                // Every load, including the reloads after child screens and spinner changes,
                // redraws the whole screen from the goal.
                refresh(goal);
            }

            @Override
            public void onGoalSavingDone(Goal goal) {
                // The screen stays open after this message.
                InfoDialog.show(context, getString(R.string.goal_done_title), getString(R.string.goal_done_subtitle, goal.getName()));
            }

            @Override
            public void onError(String message) {
                // Load errors come without a message: the service has already shown them.
                if (message != null)
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDeleted() {
                // RESULT_OK makes the goal list reload without the deleted goal before this screen
                // closes.
                setResult(RESULT_OK);
                finish();
            }
        };
        // An intent without the extra yields id 0. openActivityForResult always sets the extra.
        viewModel.init(getIntent().getLongExtra("id", 0));
    }

    /**
     * Overwrites every view from the goal each time it is called, so a reload never leaves stale
     * values behind.
     */
    public void refresh(Goal goal) {
        getSupportActionBar().setTitle(goal.getName());
        actions.setVisibility(View.VISIBLE);

        // A null or empty URL hides the photo. Glide loads the image asynchronously into
        // photoView.
        if (goal.photoUrl != null && goal.photoUrl.length() > 0) {
            Glide.with(context).load(goal.photoUrl).into(photoView);
            photoView.setVisibility(View.VISIBLE);
        } else {
            photoView.setVisibility(View.GONE);
        }
        savedView.setText(goal.getSavedFormatted(context));
        totalView.setText(getString(R.string.of_amount, goal.getTotalFormatted(context)));
        // The percent can pass 100 when more than the total is saved; GoalTest expects 200 for 200
        // saved of 100.
        percentView.setText(getString(R.string.goal_percent, goal.getSavedPercent()));
        // One segment per member, sized by that member's share of the total.
        circleBar.clearSegments();
        for (int i = 0; i < goal.userSaving.size(); i++) {
            circleBar.addSegment(goal.getUserSavedPercent(i), Utils.getColorAtIndex(context, i));
        }
        // The bar is redrawn once all segments are added. The clear above stops a reload from
        // stacking a second set of segments.
        circleBar.refresh();

        // A completion date takes priority over a target date. Without either, the no-target text
        // is shown. Otherwise the target text reads as expired or upcoming.
        if (goal.dateComplete != null) {
            dateView.setText(getString(R.string.goal_completed_on, goal.getCompleteDateFormatted(context)));
        } else if (goal.dateTarget == null) {
            dateView.setText(R.string.goal_no_target_date);
        } else {
            dateView.setText(getString(goal.isExpired() ? R.string.goal_expired_on : R.string.goal_target_date, goal.getTargetDateFormatted(context)));
        }
        // The text is set even when the view is hidden. getPercentDate gives 0 when the goal has
        // no start date, as GoalTest shows.
        timePassedView.setVisibility(goal.isDateCalculationAvailable() ? View.VISIBLE : View.GONE);
        timePassedView.setText(getString(R.string.goal_time_passed, goal.getPercentDate()));

        // What to save per period only means something while the target date is ahead.
        needToSaveLayout.setVisibility(goal.dateTarget != null && !goal.isExpired() && goal.getLeftAmount() > 0 ? View.VISIBLE : View.GONE);
        // The adapter gets the goal even when its layout is hidden, so it is current whenever the
        // layout becomes visible.
        needToSaveAdapter.setGoal(goal);

        // Parallel lists: the entry at index i in times and in amounts describes the same period.
        // Amounts become floats for the chart.
        List<Long> times = new ArrayList<>();
        List<Float> amounts = new ArrayList<>();
        for (TransactionStats stat : goal.transactionStats) {
            times.add(stat.periodStartTimestamp);
            amounts.add((float) stat.amount);
        }
        savingsChart.setData(times, amounts);

        // The card is hidden when there are no subgoals, but the adapter is still refreshed, so it
        // holds no old rows.
        subgoalAdapter.setVisibility(goal.subgoals.size() > 0 ? View.VISIBLE : View.GONE);
        subgoalAdapter.refreshSubgoals(goal);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen changed nothing, so the goal is not reloaded.
        if (resultCode != RESULT_OK) return;
        // The goal changed, so the goal list reloads when this screen closes.
        setResult(RESULT_OK);
        // Only a deposit can complete the goal, so only a deposit asks the view model to check for
        // completion before the reload.
        if (requestCode == REQUEST_DEPOSIT)
            viewModel.triggerGoalDoneIfSaved();
        viewModel.refresh();
    }
}
