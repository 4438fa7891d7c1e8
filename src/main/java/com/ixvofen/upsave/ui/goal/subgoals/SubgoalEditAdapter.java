/*
 * Adapter for the sub-goal editing list, built on RecyclerHelperAdapter with header and footer
 * turned off. It shows the sub-goals of the Goal given to onGoalChanged and makes every edit
 * directly in that goal's subgoals list. Its add, replace, swap and remove operations are called
 * by the activity and by the drag and swipe helper. An EMPTY view type shows a placeholder layout
 * instead of rows. Each row reports taps to the ClickListener, enters selection on a long press,
 * and starts a drag when its handle is touched.
 */
package com.ixvofen.upsave.ui.goal.subgoals;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.entities.SubGoal;
import com.ixvofen.upsave.helpers.recyclerHelper.RecyclerHelperAdapter;
import com.ixvofen.upsave.services.UserService;

import java.util.Collections;

public class SubgoalEditAdapter extends RecyclerHelperAdapter<RecyclerView.ViewHolder> {

    /**
     * Not copied: edits change goal.subgoals in place, so whoever else holds this same Goal object
     * sees them.
     */
    Goal goal;
    ClickListener clickListener;
    Activity activity;

    public SubgoalEditAdapter(Activity activity, ClickListener clickListener) {
       this.clickListener = clickListener;
       this.activity = activity;
       this.setHeaderEnabled(false);
       this.setFooterEnabled(false);
    }
    /**
     * Replaces the whole data set and clears the selection, so no position from the old list stays
     * selected.
     */
    public void onGoalChanged(Goal newGoal)
    {
        goal = newGoal;
        clearSelection();
        notifyDataSetChanged();
    }
    /**
     * Appends at the end. It needs onGoalChanged to have supplied a goal with a non-null list
     * first.
     */
    public void addSubgoal(SubGoal subGoal)
    {
        goal.subgoals.add(subGoal);
        clearSelection();
        notifyDataSetChanged();
    }
    /**
     * position indexes goal.subgoals directly and must be in range, or set throws
     * IndexOutOfBoundsException. Only that one row is redrawn.
     */
    public void updateSubgoal(int position, SubGoal subGoal)
    {
        goal.subgoals.set(position,subGoal);
        clearSelection();
        notifyItemChanged(position);
    }


    public interface ClickListener {
        void onItemClick(SubGoal subGoal,int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // EMPTY rows inflate the no_subgoals placeholder; every other view type gets an editable
        // sub-goal row.
        if (viewType == EMPTY) {
            return new EmptyViewHolder(inflater.inflate(R.layout.no_subgoals, parent, false));
        } else {
            //create view and assign to item row
            View view = inflater.inflate(R.layout.item_subgoal_edit, parent, false);
            return new SubgoalViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds only when there are sub-goals. With none, nothing is bound, as the placeholder
        // needs no data.
        if (goal!=null && goal.subgoals != null && goal.subgoals.size() != 0) {
            //not empty
            if (holder instanceof SubgoalViewHolder) {
                //there may be other type of view holder according to how many types you use the adapter
                SubgoalViewHolder myholder = (SubgoalViewHolder) holder;
                myholder.title.setText(goal.subgoals.get(getRealPosition(position)).getName());
                myholder.amount.setText(Formatter.formatPriceCurrencyShort(goal.subgoals.get(position).total, UserService.getPreferredCurrency(activity)));

                // A finger down on the handle starts a drag through the inherited onDragListener.
                // Returning false leaves the event to other handlers.
                myholder.handle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            onDragListener.onStartDrag(myholder, position);
                            Log.v("DRAGGING", "ACTION_DOWN position:" + position);
                        }
                        return false;
                    }
                });

            }
        }
    }

    /**
     * A move is refused when either end is not a normal item, so the placeholder can neither be
     * dragged nor be a drop target. Otherwise the two entries swap in the list; for example,
     * moving 2 to 3 exchanges elements 2 and 3, and then the base class updates the view.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        //ignore move if it is on an empty or footer view
        if (getItemViewType(fromPosition) != NORMAL_ITEM || getItemViewType(toPosition) != NORMAL_ITEM) {
            return false;
        }
        Collections.swap(goal.subgoals, fromPosition, toPosition);
        return super.onItemMove(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        Log.v("remove", "position:" + position);
        // The entry is removed from the data before the base class removes the row, so the list
        // and the view agree afterwards.
        goal.subgoals.remove(getRealPosition(position));
        super.onItemDismiss(position);
    }

    @Override
    public int getRealItemCount() {
        // Counts zero until a goal with a list has been set, so the list is empty before the first
        // load.
        return (goal!=null&&goal.subgoals!=null)?goal.subgoals.size():0;
    }
    class SubgoalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {

        private TextView title, amount;
        ImageView handle;

        private SubgoalViewHolder(View itemView) {
            super(itemView);
            handle = itemView.findViewById(R.id.handle);
            title = itemView.findViewById(R.id.title);
            amount = itemView.findViewById(R.id.amount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // While checkboxes are shown, a tap toggles selection instead of opening the item.
            if (isShowCheckboxes()) {
                selectItem(getAdapterPosition());
            } else {
                int position = getAdapterPosition();
                // getAdapterPosition() is negative when the row has no current position, such as
                // during removal, so such taps are ignored.
                if (position >= 0) {
                    clickListener.onItemClick(goal.subgoals.get(position),getRealPosition(position));
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (getAdapterPosition() >= 0) {
                selectItem(getAdapterPosition());
            }
            // Returns true, so the long press is consumed and no tap follows on release.
            return true;
        }

    }
    /**
     * Plain sum of every sub-goal's total; for example, 10.5 + 4.5 gives 15.0. An empty list gives
     * 0, while a null goal or list throws NullPointerException.
     */
    public double calculateTotal()
    {
        double total = 0;
        for (int i = 0; i < goal.subgoals.size(); i++) {
            total+=goal.subgoals.get(i).total;
        }
        return total;
    }

}
