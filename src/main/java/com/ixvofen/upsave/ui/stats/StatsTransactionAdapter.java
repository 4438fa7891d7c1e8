/*
 * Lists TotalItem rows, each with a formatted amount in the preferred currency, a name, and an
 * icon tinted by its position. When the list is null or empty, the adapter reports a single row of
 * type EMPTY that inflates a placeholder layout instead. getItemCount, getItemViewType and getItem
 * repeat the same null-or-empty test, so they always agree on which mode is active.
 */
package com.ixvofen.upsave.ui.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.stats.TotalItem;
import com.ixvofen.upsave.services.UserService;

import java.util.ArrayList;
import java.util.List;

public class StatsTransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Starts empty, so the placeholder row shows until setItems is first called.
     */
    List<TotalItem> items = new ArrayList<>();

    private LayoutInflater mInflater;

    //Types of items
    private static final int EMPTY = 0;
    private static final int OTHER = 1;

    public StatsTransactionAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Keeps the caller's list reference and rebinds all rows; a null or empty list switches to the
     * placeholder row.
     */
    public void setItems(List<TotalItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMPTY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_sub_transaction, parent, false);
            return new EmptyViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.item_stats_transaction, parent, false);
            return new ItemViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The placeholder holder has nothing to bind, and skipping it avoids items.get(0) on an
        // empty list.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.amount.setText(Formatter.formatPriceCurrencyShort(items.get(position).amount, UserService.getPreferredCurrency(context)));
            itemHolder.name.setText(items.get(position).getName());
            // The tint is chosen by position, so row colors follow list order rather than item
            // identity.
            itemHolder.icon.setColorFilter(Utils.getColorAtIndex(context, position));
        }
    }


    @Override
    public int getItemCount() {
        // For example, with zero items the count is 1 (the placeholder), and with three items it
        // is 3.
        if (items == null || items.size() == 0) {
            return 1;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null || items.size() == 0) {
            return EMPTY;
        } else {
            return OTHER;
        }
    }

    /**
     * Returns null for the placeholder row, so callers must check before using the result.
     */
    public TotalItem getItem(int position) {
        if (items == null || items.size() == 0) {
            return null;
        } else {
            return items.get(position);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView amount;
        TextView name;
        ImageView icon;

        ItemViewHolder(View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.amount);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);

        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {
        }
    }


}
