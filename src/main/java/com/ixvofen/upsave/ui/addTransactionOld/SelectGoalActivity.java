/*
 * Lets the user pick one savings goal from a vertical list and returns it to the calling screen.
 * onCreate attaches a GoalsAdapter to the RecyclerView before refresh asks the shared
 * GoalRepository for goals; until the callback hands goals.data to the adapter, it shows its
 * single placeholder row. Tapping a goal finishes the screen with RESULT_OK and the goal,
 * serialised as JSON, under ARG_GOAL.
 */
package com.ixvofen.upsave.ui.addTransactionOld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.repositories.GoalRepository;

import java.util.List;

public class SelectGoalActivity extends AppCompatActivity {
    public static final String ARG_GOAL = "arg_goal";
    Toolbar toolbar;
    TextView titleView;
    RecyclerView goalList;
    LinearLayoutManager layoutManager;
    GoalsAdapter goalsAdapter;
    Context context;
    Activity activity;
    GoalRepository goalRepository;


    /**
     * Started this way, the chosen goal set through setResult is not delivered anywhere;
     * openActivityForResult is the variant that hands it back.
     */
    public static void openActivity(Context context) {
        Intent intent = new Intent(context, SelectGoalActivity.class);
        context.startActivity(intent);
    }

    public static void openActivityForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, SelectGoalActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_goal);
        context = this;
        activity = this;
        // One repository instance is shared through the application, so goals already loaded
        // elsewhere can be reused.
        goalRepository = GoalRepository.getInstance(getApplication());

        //setup actionbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //GUI
        titleView = findViewById(R.id.title);
        goalList = findViewById(R.id.goals);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        goalsAdapter = new GoalsAdapter(context);
        goalList.setLayoutManager(layoutManager);
        goalList.setAdapter(goalsAdapter);
        goalsAdapter.setClickListener(new GoalsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Goal clicked) {
                Intent intent = new Intent();

                // A null goal still finishes with RESULT_OK but without ARG_GOAL, so the receiver
                // should check for the extra before parsing it.
                if (clicked != null) {
                    intent.putExtra(ARG_GOAL, clicked.toJSONObject().toString());
                }

                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position, Goal clicked) {
            }
        });

        refresh();
    }

    public void refresh() {
        // The list is filled asynchronously; only the success callback updates the adapter, so the
        // placeholder stays if nothing arrives.
        goalRepository.getGoals(false, new OnDoneListener<Resource<List<Goal>>>() {
            @Override
            public void onSuccess(Resource<List<Goal>> goals) {
                goalsAdapter.setGoals(goals.data);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
