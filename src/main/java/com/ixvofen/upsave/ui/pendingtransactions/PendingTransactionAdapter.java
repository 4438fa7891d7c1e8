/*
 * Lists pending transactions in a RecyclerView and shows a single placeholder row when the list is
 * empty. getItemCount and getItemViewType both treat an empty list as one EMPTY row;
 * onCreateViewHolder inflates the empty layout for that row, and onBindViewHolder fills only item
 * rows. Taps, long presses and delete taps go to the one ItemClickListener, together with the
 * adapter position and the item that getItem returns for it.
 */
package com.ixvofen.upsave.ui.pendingtransactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.PendingTransaction;
import com.ixvofen.upsave.entities.Transaction;
import com.ixvofen.upsave.ui.customviews.HorizontalBar;

import java.util.ArrayList;
import java.util.List;

public class PendingTransactionAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty so the adapter can be attached before any data arrives. setItems replaces the
     * field with the caller's list reference.
     */
    private List<PendingTransaction> items = new ArrayList<>();
    private ItemClickListener mClickListener;
    private LayoutInflater mInflater;
    /**
     * View type codes that getItemViewType returns and onCreateViewHolder reads.
     */
    private static final int EMPTY = 0;
    private static final int OTHER = 1;
    Context context;
    RequestOptions placeholderOptions;

    public PendingTransactionAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        // Glide options that crop an image to a circle and show a placeholder icon while it loads.
        placeholderOptions = RequestOptions
                .circleCropTransform()
                .placeholder(R.drawable.ic_image_icon);
    }


    // allows clicks events to be caught
    public void setmClickListener(ItemClickListener itemClickListener) {
        // Does the same as setClickListener. Both write the single listener field, so the last
        // call wins.
        this.mClickListener = itemClickListener;
    }

    // Method to load new data into this Adapter
    public void setItems(List<PendingTransaction> items) {
        this.items = items;
        // Redraws every row, because no finer change is reported.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType returns EMPTY only when the list has no items.
        if (viewType == EMPTY) {
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_auto_repeat, parent, false);
            return new PendingTransactionAdapter.EmptyViewHolder(emptyView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pending_transaction, parent, false);
            return new PendingTransactionAdapter.ItemViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The empty holder is skipped, so the placeholder row keeps its layout exactly as
        // inflated.
        if (viewHolder instanceof PendingTransactionAdapter.ItemViewHolder) {
            ItemViewHolder holder = (PendingTransactionAdapter.ItemViewHolder) viewHolder;
            Transaction item = items.get(position).transaction;

            // set data
            holder.title.setText(item.getName());
            holder.amount.setText(item.getAmountFormatted(context));
            // The bar is hidden on every pending row.
            holder.bar.setVisibility(View.GONE);

            // Any type other than INCOME or EXPENSE gets the savings icon.
            if (item.type == Transaction.INCOME) {
                holder.typeIcon.setImageResource(R.drawable.ic_income);
            } else if (item.type == Transaction.EXPENSE) {
                holder.typeIcon.setImageResource(R.drawable.ic_expene);
            } else { //SAVINGS
                holder.typeIcon.setImageResource(R.drawable.ic_savings);
            }
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // An empty list still reports one row so the placeholder can show. With 3 items the count
        // is 3.
        if (items.size() == 0) {
            return 1;//empty view
        }
        return items.size();

    }

    @Override
    public int getItemViewType(int position) {
        if (items.size() == 0) {
            return EMPTY;//empty view
        }
        return OTHER;
    }

    // convenience method for getting data at click position
    public PendingTransaction getItem(int position) {
        // Returns null for an empty list instead of reading index 0.
        if (items.size() == 0) {
            return null;
        }
        return items.get(position);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, PendingTransaction clickedItem);

        void onItemLongClick(View view, int position, PendingTransaction longClickedItem);

        void onDelete(int position, PendingTransaction deletedItem);
    }

    // stores and recycles views as they are scrolled off screen
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView title;
        TextView amount;
        HorizontalBar bar;
        CardView iconBack;
        ImageView icon,typeIcon,deleteBtn;

        ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            amount = itemView.findViewById(R.id.amount);
            bar = itemView.findViewById(R.id.bar);
            iconBack = itemView.findViewById(R.id.iconColor);
            icon = itemView.findViewById(R.id.icon);
            typeIcon = itemView.findViewById(R.id.typeIcon);
            deleteBtn = itemView.findViewById(R.id.deleteBtn);

            // The delete icon has its own listener, so tapping it calls onDelete rather than
            // onItemClick.
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        // The position is read when the tap happens, not stored at bind time, so
                        // it refers to the data the adapter holds at that moment.
                        mClickListener.onDelete(getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                }
            });

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mClickListener != null) {
                mClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
            }
            // Returning false leaves the long press unconsumed, so lifting the finger afterwards
            // also runs onClick and reports onItemClick.
            return false;
        }
    }

    /**
     * Holds the placeholder row, which binds no data.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
