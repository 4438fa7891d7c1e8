/*
 * Keeps a LinearLayout of editable subgoal rows in step with goal.subgoals. Each row's text
 * watchers write name and amount straight into its SubGoal, and amount changes report the summed
 * total through Callback. Adding appends one row, while removal and setSubgoals rebuild every row
 * from the list. subgoalHolders is rebuilt with the rows and keeps their widgets.
 */
package com.ixvofen.upsave.ui.newgoal;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.entities.SubGoal;
import com.ixvofen.upsave.helpers.MoneyTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class SubgoalAdapter {
    Context context;
    LinearLayout subgoalContainer;
    Callback callback;
    List<SubgoalHolder> subgoalHolders = new ArrayList<>();
    /**
     * The goal whose subgoals list is edited in place; it must be non-null because every method
     * reads goal.subgoals.
     */
    Goal goal = new Goal();

    public interface Callback {
        void onHasGoalsChanged(boolean hasGoals);
        void onTotalChanged(double total);
    }

    public SubgoalAdapter(Context context, LinearLayout subgoalContainer, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.subgoalContainer = subgoalContainer;
    }

    public void setSubgoals(Goal goal) {
        this.goal = goal;
        refresh();
    }

    /**
     * Rebuilds every row so each remove handler captures its current index. A null context leaves
     * the container empty, since onBindViewHolder returns null.
     */
    public void refresh() {
        callback.onHasGoalsChanged(goal.subgoals.size() > 0);
        subgoalHolders = new ArrayList<>();

        subgoalContainer.removeAllViews();
        for (int i = 0; i < goal.subgoals.size(); i++) {
            View subgoalLayout = onBindViewHolder(goal.subgoals.get(i), i);
            if (subgoalLayout != null) {
                subgoalContainer.addView(subgoalLayout);
            }
        }
    }

    private void addSubgoalToUI() {
        callback.onHasGoalsChanged(goal.subgoals.size() > 0);
        // Binds only the newest row, which addEmptySubgoal has just appended to the list.
        View viewSubgoal = onBindViewHolder(goal.subgoals.get(goal.subgoals.size() - 1), goal.subgoals.size() - 1);
        if (viewSubgoal != null) {
            subgoalContainer.addView(viewSubgoal);
        }
    }

    private void removeSubgoalFromUI(int position) {
        callback.onHasGoalsChanged(goal.subgoals.size() > 0);
        subgoalHolders.remove(position);
        subgoalContainer.removeViewAt(position);
    }

    /**
     * Inflates one row, binds it to subGoal and registers its holder. Returns null without a
     * context, and then no holder is added.
     */
    View onBindViewHolder(SubGoal subGoal, int pos) {
        if (context == null) {
            return null;
        }

        View viewSubgoal = LayoutInflater.from(context).inflate(R.layout.item_subgoal_new, null, false);
        SubgoalHolder holder = new SubgoalHolder();
        holder.name = viewSubgoal.findViewById(R.id.title);
        holder.name.setText(subGoal.getName());
        holder.name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                subGoal.name = editable.toString();
            }
        });
        holder.amount = viewSubgoal.findViewById(R.id.amount);
        holder.amount.setText(Formatter.formatPriceNoCurrency(subGoal.total));
        holder.amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                subGoal.total = MoneyTextWatcher.getValue(editable.toString());
                callback.onTotalChanged(calculateTotal());
            }
        });
        holder.totalTextWatcher = new MoneyTextWatcher(holder.amount);
        holder.amount.addTextChangedListener(holder.totalTextWatcher);
        holder.removeBtn = viewSubgoal.findViewById(R.id.removeBtn);
        holder.removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pos was captured at bind time, so the list must not shift between binds; refresh
                // right after re-binds every row with fresh indexes.
                goal.subgoals.remove(pos);
                callback.onTotalChanged(calculateTotal());
                refresh();
            }
        });

        subgoalHolders.add(holder);
        return viewSubgoal;
    }


    public List<SubGoal> getSubgoals() {
        return goal.subgoals;
    }

    public boolean isSubgoalsEnabled() {
        return goal.subgoals.size() > 0;
    }

    /**
     * Appends a new SubGoal, reports the new total, then adds only its row instead of rebuilding
     * the rest.
     */
    public void addEmptySubgoal() {
        goal.subgoals.add(new SubGoal());
        callback.onTotalChanged(calculateTotal());
        addSubgoalToUI();
    }

    /**
     * Sums every subgoal total; an empty list gives 0.
     */
    private double calculateTotal() {
        double total = 0;
        for (int i = 0; i < goal.subgoals.size(); i++) {
            total += goal.subgoals.get(i).total;
        }
        return total;
    }

    static class SubgoalHolder {
        EditText name, amount;
        ImageView removeBtn;
        MoneyTextWatcher totalTextWatcher;
    }
}
