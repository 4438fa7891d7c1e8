/*
 * Supplies a RecyclerView with a fixed five-row list of amounts to save for one goal. Each row
 * shows goal.getNeedToSave(position) formatted in the user's preferred currency, next to the
 * description string at the same index of Goal.NEED_TO_SAVE_DESC_RES. Until setGoal is called rows
 * are bound with nothing; setGoal rebinds every row. Taps and long presses go to an optional
 * ItemClickListener.
 */
package com.ixvofen.upsave.ui.goal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.services.UserService;

public class NeedToSaveAdapter extends RecyclerView.Adapter<NeedToSaveAdapter.ViewHolder> {

    /**
     * Null until setGoal; rows bound while it is null keep whatever their views already held.
     */
    Goal goal;
    private ItemClickListener mClickListener;
    private LayoutInflater mInflater;
    Context context;


    public NeedToSaveAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Sets the same field as setClickListener; either may be used.
     */
    public void setmClickListener(ItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    public void setGoal(Goal goal) {
        this.goal = goal;
        notifyDataSetChanged();
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_need_to_save, parent, false);
        return new NeedToSaveAdapter.ViewHolder(view);
    }

    // binds the data to the views
    @Override
    public void onBindViewHolder(@NonNull NeedToSaveAdapter.ViewHolder holder, int position) {
        // Inflated rows stay unfilled until a goal arrives.
        if (goal == null)
            return;
        holder.amount.setText(Formatter.formatPriceCurrencyShort(goal.getNeedToSave(position), UserService.getPreferredCurrency(context)));
        // Position indexes both getNeedToSave and NEED_TO_SAVE_DESC_RES, so both must cover
        // indexes 0 to 4.
        holder.description.setText(context.getString(Goal.NEED_TO_SAVE_DESC_RES[position]));

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Row count is fixed and does not depend on the goal, so five rows exist even before one
        // is set.
        return 5;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView amount, description;

        ViewHolder(View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.amount);
            description = itemView.findViewById(R.id.description);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Position is read at click time from getAdapterPosition, not cached at bind time.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
        }

        @Override
        public boolean onLongClick(View view) {
            if (mClickListener != null) mClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
            // Returning false leaves the long press unconsumed.
            return false;
        }

    }


    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, Goal goal);

        void onItemLongClick(View view, int position, Goal goal);
    }


    public Goal getItem(int position) {
        return null;
    }

}
