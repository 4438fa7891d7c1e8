/*
 * Lists the users taking part in a goal. Each row shows a user's name, their cached avatar and the
 * amount that user has saved, looked up by user id in the goal's userSaving list. setGoal redraws
 * all rows, then starts loading each user's avatar. As each load finishes, only that user's row is
 * redrawn. Clicks and long clicks on a row are passed to the registered listener with the row
 * position.
 */
package com.ixvofen.upsave.ui.goal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.listeners.OnDoneTagListener;
import com.ixvofen.upsave.services.UserService;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private UsersAdapter.ItemClickListener mClickListener;
    Goal goal;
    Context context;

    public UsersAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    // allows clicks from activity
    public void setmClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public void setGoal(Goal goal) {
        this.goal = goal;
        // The rebind uses whatever avatar is cached at that moment; the loads started below update
        // the rows again when they finish.
        notifyDataSetChanged();


        for (int i = 0; i < goal.usersInGoal.size(); i++) {
            // The loop index is passed as the tag and comes back as id, so it must be the user's
            // adapter position for the right row to be refreshed.
            goal.usersInGoal.get(i).getAvatarBitmap(context, new OnDoneTagListener<Bitmap>() {
                @Override
                public void onSuccess(Bitmap avatarBitmap, int id) {
                    notifyItemChanged(id);
                }
            }, i);
        }
    }

    // inflates the cell layout from xml when needed
    @Override
    public UsersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_goal_user, parent, false);
        return new UsersAdapter.ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(UsersAdapter.ViewHolder holder, int position) {
        // Without a goal the row is left as it was inflated.
        if (goal == null) return;

        holder.amount.setText(getSavingByUserId(goal.usersInGoal.get(position).id));
        holder.name.setText(goal.usersInGoal.get(position).getName());
        holder.avatar.setImageBitmap(goal.usersInGoal.get(position).getAvatarBitmapCached());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // There are no rows until setGoal has supplied a goal with a user list.
        if (goal == null || goal.usersInGoal == null) return 0;

        return goal.usersInGoal.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView amount, name;
        ImageView avatar;
        MaterialButton removeBtn;

        ViewHolder(View itemView) {
            super(itemView);

            amount = itemView.findViewById(R.id.amount);
            name = itemView.findViewById(R.id.name);
            avatar = itemView.findViewById(R.id.avatar);
            removeBtn = itemView.findViewById(R.id.removeBtn);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
        }

        @Override
        public boolean onLongClick(View v) {
            if (mClickListener != null)
                mClickListener.onItemLongClick(v, getAdapterPosition(), getItem(getAdapterPosition()));

            // Returning false leaves the long press unconsumed, so the row's click handler can
            // also run when the press ends.
            return false;
        }
    }

    // no goal is kept per row, so there is nothing to return
    public Goal getItem(int position) {
        return null;
    }

    // receives click events on the rows
    public interface ItemClickListener {
        void onItemClick(View view, int position, Goal obj);
        void onItemLongClick(View view, int position, Goal obj);
    }

    // allows clicks from activity
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }


    /**
     * Scans userSaving for the first entry whose user id matches. A user with no entry shows a
     * formatted zero, while a missing goal or missing userSaving list gives an empty string.
     */
    private String getSavingByUserId(long userId) {
        if (goal == null || goal.userSaving==null) return "";

        for (int i = 0; i < goal.userSaving.size(); i++) {
            if (goal.userSaving.get(i).user.id == userId) {
                return Formatter.formatPriceCurrencyShort(goal.userSaving.get(i).saved, UserService.getPreferredCurrency(context));
            }
        }

        return Formatter.formatPriceCurrencyShort(0.0, UserService.getPreferredCurrency(context));
    }
}
