/*
 * Opens a full-screen dialog that lists a goal's users in a vertical RecyclerView backed by
 * UsersAdapter, with the user count shown in the title. The constructor builds the window, list
 * and close button, then calls refresh to hand the goal to the adapter.
 */
package com.ixvofen.upsave.ui.goal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.services.GoalService;

public class UsersDialog {

    Context context;
    Dialog dialog;
    ImageView close;
    TextView title;
    RecyclerView userList;
    UsersAdapter userAdapter;
    LinearLayoutManager linearLayoutManager;
    Goal goal;
    GoalService goalService;

    public UsersDialog(Context context, Goal goal) {
        // With a null context nothing is built and every field stays null.
        if (context == null) return;

        this.goal = goal;
        this.context = context;

        goalService = new GoalService(context);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_goal_users);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        userList = dialog.findViewById(R.id.users);
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        userAdapter = new UsersAdapter(context);
        // The layout manager and adapter are set before refresh, so setGoal can notify a list that
        // is already attached.
        userList.setLayoutManager(linearLayoutManager);
        userList.setAdapter(userAdapter);

        close = dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        title = dialog.findViewById(R.id.title);

        refresh();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void refresh() {
        // With a null goal the title keeps its layout text and the list stays empty.
        if (goal == null) return;

        // The user count is turned into a string because that is the form the format argument is
        // given in.
        title.setText(context.getString(R.string.users_in_goal, goal.usersInGoal.size() + ""));
        userAdapter.setGoal(goal);
    }

}
