/*
 * Feeds a RecyclerView with savings goals, each row showing name, saved amount, total, a progress
 * bar, an optional round photo and a done mark. A null or empty list is shown as one placeholder
 * row: getItemCount, getItemViewType and getItem all treat both cases alike, so that single
 * position maps to EMPTY and getItem returns null for it. Taps and long presses on goal rows go to
 * the ItemClickListener with the row's position and goal; the placeholder row has no listener
 * attached. New data arrives through setGoals, which redraws the whole list.
 */
package com.ixvofen.upsave.ui.addTransactionOld;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.ui.customviews.HorizontalBar;

import java.util.ArrayList;
import java.util.List;

public class GoalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int EMPTY = 0;
    private static final int OTHER = 1;
    private List<Goal> items = new ArrayList<>();
    private ItemClickListener mClickListener;
    private LayoutInflater mInflater;
    Context context;
    RequestOptions placeholderOptions;


    public GoalsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;

        // Shared by every row: photos are cropped to a circle and show the generic image icon
        // while loading.
        placeholderOptions = RequestOptions.circleCropTransform().placeholder(R.drawable.ic_image_icon);
    }

    public void setmClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    /**
     * Takes the caller's list as is, and null is accepted; getItemCount then reports the single
     * placeholder row.
     */
    public void setGoals(List<Goal> goals) {
        this.items = goals;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        if (viewType == EMPTY) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_empty_goal, parent, false);
            return new GoalsAdapter.EmptyViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_goal3, parent, false);
            return new GoalsAdapter.ItemViewHolder(itemView);
        }
    }

    // replace the contents of a view
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only goal rows are filled in; the placeholder needs no binding.
        if (viewHolder instanceof GoalsAdapter.ItemViewHolder) {
            final GoalsAdapter.ItemViewHolder holder = (GoalsAdapter.ItemViewHolder) viewHolder;
            holder.name.setText(items.get(position).getName());
            holder.total.setText(context.getString(R.string.of_amount, items.get(position).getTotalFormatted(context)));
            holder.saved.setText(items.get(position).getSavedFormatted(context));
            holder.leftBar.setPercent(items.get(position).getSavedPercent());
            holder.leftBar.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.leftBar.setColorOverPercent(R.color.colorGreen);

            // Holders are recycled, so the done mark and bar colour are reset on every bind. Only
            // a goal at exactly 100 percent shows the mark and a green bar; 99 keeps the primary
            // colour.
            holder.done.setVisibility(View.GONE);
            if(items.get(position).getSavedPercent()==100){
                holder.done.setVisibility(View.VISIBLE);
                holder.leftBar.setColor(ContextCompat.getColor(context, R.color.colorGreen));
            }

            // Rows without a photo URL hide the image view, so a recycled holder does not keep a
            // previous goal's picture.
            if (items.get(position).photoUrl != null && items.get(position).photoUrl.length() > 0) {
                Glide.with(context)
                        .load(items.get(position).photoUrl)
                        .apply(placeholderOptions)
                        .into(holder.image);
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Returns 1, not 0, when there are no goals, so that the empty-state row is displayed.
        if (items == null || items.size() == 0)
            return 1;
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null || items.size() == 0)
            return EMPTY;
        return OTHER;
    }

    public Goal getItem(int position) {
        // The null here lets click handlers receive a null goal instead of an index error when the
        // list is empty.
        if (items == null || items.size() == 0)
            return null;
        return items.get(position);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, Goal goal);

        void onItemLongClick(View view, int position, Goal goal);

    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View view) {

        }
    }

    // stores and recycles views as they are scrolled off screen
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView name;
        TextView total;
        TextView saved;
        HorizontalBar leftBar;
        ImageView image;
        ImageView done;

        ItemViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            total = view.findViewById(R.id.total);
            saved = view.findViewById(R.id.saved);
            leftBar = view.findViewById(R.id.leftBar);
            image = view.findViewById(R.id.img);
            done = view.findViewById(R.id.done);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The goal is looked up through getItem at the current adapter position, so it matches
            // the row as shown now, not as first bound.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
        }

        @Override
        public boolean onLongClick(View v) {
            if (mClickListener != null) mClickListener.onItemLongClick(v, getAdapterPosition(), getItem(getAdapterPosition()));
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }
}
