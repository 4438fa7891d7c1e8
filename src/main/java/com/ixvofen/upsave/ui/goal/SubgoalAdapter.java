/*
 * Builds one row per subgoal of a goal inside a container, and lets the user move saved money
 * between subgoals by dragging each row's bar. refreshSubgoals fills the view arrays that the
 * edit-mode methods and the bar callbacks index into. enableEditMode copies the goal into
 * tempGoal, and only tempGoal is changed while dragging; getUpdatedGoal returns that copy. Calls
 * must go in this order: refreshSubgoals, then setCallback and enableEditMode, before any bar is
 * dragged.
 */
package com.ixvofen.upsave.ui.goal;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.entities.SubGoal;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.customviews.HorizontalBar;

public class SubgoalAdapter {
    Context context;
    public Callback callback;
    LinearLayout subgoalContainer;
    CardView subgoalCard;
    boolean editSubgoalMode = false;
    Goal goal;
    Goal tempGoal;
    HorizontalBar[] leftBars;
    TextView[] savedAmounts;
    ImageView[] savedIcons;
    /**
     * Decreases once per drag that had to be limited, so the warning callback fires on the 100th
     * such drag; nothing else in this class resets it.
     */
    int  makeFundsAvailInfoCounter = 100;

    public SubgoalAdapter(Context context, LinearLayout subgoalContainer, CardView subgoalCard) {
        this.context = context;
        this.subgoalContainer = subgoalContainer;
        this.subgoalCard = subgoalCard;
        subgoalContainer.setVisibility(View.GONE);
    }

    void setVisibility(int visibility) {
        subgoalContainer.setVisibility(visibility);
        subgoalCard.setVisibility(visibility);
    }

    /**
     * The sum of all subgoal totals is computed first because each row shows its own total as a
     * share of that sum.
     */
    void refreshSubgoals(Goal goal) {
        this.goal = goal;

        float totalSubGoalTotal = 0;
        for (int i = 0; i < goal.subgoals.size(); i++) {
            totalSubGoalTotal += goal.subgoals.get(i).total;
        }

        subgoalContainer.removeAllViews();
        // The arrays are sized to the current subgoal count and indexed by position, so the index
        // passed to addSubgoalToUI, a bar's tag and the subgoal's position in both goal and
        // tempGoal all match.
        leftBars = new HorizontalBar[goal.subgoals.size()];
        savedAmounts = new TextView[goal.subgoals.size()];
        savedIcons = new ImageView[goal.subgoals.size()];
        for (int i = 0; i < goal.subgoals.size(); i++) {
            int color = Utils.getColorAtIndex(context, i);
            addSubgoalToUI(goal.subgoals.get(i), totalSubGoalTotal, color, i);
        }
    }

    void addSubgoalToUI(SubGoal subGoal, float totalSubGoalTotal, int color, int index) {

        //make sure contect is not null
        if (context == null) return;

        final View v = LayoutInflater.from(context).inflate(R.layout.item_subgoal, null, false);

        TextView title = v.findViewById(R.id.title);
        title.setText(subGoal.getName());

        savedAmounts[index] = v.findViewById(R.id.amount);
        savedAmounts[index].setText(Formatter.formatPriceCurrencyShort(subGoal.saved, UserService.getPreferredCurrency(context)));

        TextView totalView = v.findViewById(R.id.total);
        totalView.setText(context.getString(R.string.of_amount, Formatter.formatPriceCurrencyShort(subGoal.total, UserService.getPreferredCurrency(context))));

        TextView percentView = v.findViewById(R.id.percent);
        // The share is truncated to an int, for example a total of 30 out of a combined 120 gives
        // 3000 / 120 = 25.
        percentView.setText(context.getString(R.string.x_of_budget, ((int) ((subGoal.total * 100) / totalSubGoalTotal))));

        savedIcons[index] = v.findViewById(R.id.done);
        if (subGoal.getSavedPercent() == 100) {
            savedIcons[index].setVisibility(View.VISIBLE);
        } else
            savedIcons[index].setVisibility(View.GONE);

        leftBars[index] = v.findViewById(R.id.leftBar);
        leftBars[index].setColor(color);
        leftBars[index].setPercent(subGoal.getSavedPercent());
        // The tag tells the callback below which subgoal and which array slot this bar belongs to.
        leftBars[index].tag = index;
        leftBars[index].callback = new HorizontalBar.Callback() {
            @Override
            public void onTrySeek(float newPercent, int tag) {
                Log.v("move", "newPercent:" + newPercent + "  percentToSaved:" + goal.subgoals.get(tag).percentToSaved(newPercent));

                // Keeps the old saved value so the change can be undone if more is taken than is
                // free.
                double prevSavedValue = tempGoal.subgoals.get(tag).saved;
                //set new value
                tempGoal.subgoals.get(tag).saved = goal.subgoals.get(tag).percentToSaved(newPercent);

                double availableAmount = processAvailable();

                // A negative result means the drag assigned more than was freed. Example: goal
                // saved 50 and 30, tempGoal 40 and 30 leaves 10 free; dragging the second to 45
                // gives -5, so it reverts to 30, sees 10 free and sets 30 + 10 = 40, leaving 0.
                if (availableAmount < 0) {
                    //revert this change
                    tempGoal.subgoals.get(tag).saved = prevSavedValue;
                    //recalculate available
                    availableAmount = processAvailable();
                    //apply new value again
                    tempGoal.subgoals.get(tag).saved = availableAmount + prevSavedValue;
                    availableAmount = 0;


                    //show info that you must transfer from available to savings first
                    makeFundsAvailInfoCounter--;
                    if (makeFundsAvailInfoCounter == 0) {
                        callback.warnThatUserNeedsToMakeFundsAvailable();
                    }
                }

                //notify about the new available amount
                callback.onAvailableToTransferChanged(availableAmount);
                //update balance in left bar
                leftBars[tag].setPercent(tempGoal.subgoals.get(tag).getSavedPercent());

                //update saved amount text view
                savedAmounts[tag].setText(Formatter.formatPriceCurrencyShort(tempGoal.subgoals.get(tag).saved, UserService.getPreferredCurrency(context)));
            }
        };

        subgoalContainer.addView(v);
    }

    //Check all the subgoals for any differences which will indicate how much money is left to split
    public double processAvailable() {
        double amount = 0;
        for (int i = 0; i < goal.subgoals.size(); i++) {
            amount += goal.subgoals.get(i).saved - tempGoal.subgoals.get(i).saved;
        }
        return amount;
    }

    public void enableEditMode() {
        // Edits go into the copy, so goal keeps the values from before editing, and
        // processAvailable compares against them.
        this.tempGoal = goal.clone();

        editSubgoalMode = true;
        //ungrayout any subgoal in the list and allow to be moved
        for (int i = 0; i < goal.subgoals.size(); i++) {
            leftBars[i].setEnableEdit(true);
            savedIcons[i].setVisibility(View.GONE);
        }
    }

    public void disableEditMode() {
        editSubgoalMode = false;
        //lock the subgoal bars and restore the done icons
        for (int i = 0; i < goal.subgoals.size(); i++) {
            leftBars[i].setEnableEdit(false);
            // The done icons follow the original goal's values, not the edited copy.
            if (goal.subgoals.get(i).getSavedPercent() == 100) {
                savedIcons[i].setVisibility(View.VISIBLE);
            } else
                savedIcons[i].setVisibility(View.GONE);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Goal getUpdatedGoal() {
        return tempGoal;
    }

    //This is an interface to notify any class that implements it about any event.
    public interface Callback {
        void onAvailableToTransferChanged(double newvalue);

        void warnThatUserNeedsToMakeFundsAvailable();
    }

}
