/*
 * Shows a full-screen dialog for entering a subgoal's name and total, either creating a new
 * subgoal or editing the one passed in. On Done the values are written into that subgoal object.
 * When saveToDatabase is false the result goes straight to the callback. When it is true the
 * result goes to the callback only after GoalService reports a successful save. refresh runs last
 * in the constructor, so an existing subgoal's values replace the defaults that were just set.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.entities.SubGoal;
import com.ixvofen.upsave.helpers.CurrencyEditText;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.services.GoalService;
import com.ixvofen.upsave.services.UserService;

public class SubgoalDialog {

    Context context;

    Callback callback;
    Dialog dialog;
    ImageView close;
    TextInputLayout titleLayout;
    CurrencyEditText totalLayout;
    TextView title;
    MaterialButton done;
    Goal goal;
    SubGoal subGoal;

    GoalService goalService;

    public SubgoalDialog(Context context, Callback callback, SubGoal subGoal, Goal goal, boolean saveToDatabase) {
        //make sure contect is not null
        if (context == null) return;

        this.subGoal = subGoal;
        this.goal = goal;
        this.context = context;
        this.callback = callback;

        goalService = new GoalService(context);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_subgoal);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        close = dialog.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleLayout = dialog.findViewById(R.id.subgoalTitle);
        totalLayout = dialog.findViewById(R.id.amount);
        totalLayout.setCurrency(UserService.getPreferredCurrencySymbol(context));
        // A new subgoal starts with a total of "0"; refresh overwrites this when a subgoal was
        // passed in.
        totalLayout.setText("0");
        title = dialog.findViewById(R.id.title);

        done = dialog.findViewById(R.id.saveBtn);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Create new subgoal object or use an already existing one
                if (SubgoalDialog.this.subGoal == null) {
                    // The new object is kept in the field, so pressing Done again after a failed
                    // save updates the same object instead of creating another one.
                    SubgoalDialog.this.subGoal = new SubGoal();
                    if (SubgoalDialog.this.goal != null) {
                        // Links the new subgoal to its parent goal only when a goal was given;
                        // otherwise goalId keeps its default.
                        SubgoalDialog.this.subGoal.goalId = SubgoalDialog.this.goal.id;
                    }
                }

                //set total
                SubgoalDialog.this.subGoal.total = totalLayout.getCleanDoubleValue();

                //set title
                SubgoalDialog.this.subGoal.name = titleLayout.getEditText().getText().toString();

                // Without saving, the caller gets the edited object at once and handles storing
                // it.
                if (saveToDatabase == false) {
                    callback.onDone(SubgoalDialog.this.subGoal);
                    dismiss();
                } else
                    goalService.saveSubgoal(SubgoalDialog.this.subGoal, new OnEventListener<Long>() {
                        @Override
                        public void onSuccess(Long id) {
                            //After saving the subgoal, pass the info back so it can be added to the view
                            callback.onDone(SubgoalDialog.this.subGoal);
                            dismiss();
                        }

                        @Override
                        public void onFailure(String e) {
                            // On failure the dialog stays open with its input, so the user can
                            // press Done again.
                            Utils.reportAPIFailure(context, e);
                        }
                    });
            }
        });

        //if subgoal exists fill in its values
        refresh();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }


    private void refresh() {
        if (subGoal != null) {
            titleLayout.getEditText().setText(subGoal.name);
            totalLayout.setText(Formatter.formatPriceNoCurrency(subGoal.total));
            // The heading switches to the edit text only for an existing subgoal; new ones keep
            // the layout's own title.
            title.setText(R.string.edit_subgoal);
        }
    }

    //This is an interface to notify any class that implements it about any event.
    public interface Callback {
        void onDone(SubGoal subGoal);
    }
}
