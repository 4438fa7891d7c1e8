/*
 * Feeds a RecyclerView with a month's transactions, showing a single placeholder row when the list
 * is empty or null. getItemCount and getItemViewType use the same emptiness test, so the one
 * placeholder position always gets the EMPTY view type, and onBindViewHolder leaves it unbound.
 * Real rows show the amount, the formatted date and a note that is hidden when the name is empty.
 * Clicks, long clicks and the delete button are forwarded to the ItemClickListener with the
 * adapter position and the item.
 */
package com.ixvofen.upsave.ui.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Transaction;
import com.ixvofen.upsave.services.UserService;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type values: EMPTY for the placeholder row, OTHER for a transaction row.
     */
    private static final int EMPTY = 0;
    private static final int OTHER = 1;
    private ItemClickListener mClickListener;
    /**
     * Starts as an empty ArrayList so the adapter can report its placeholder before any data
     * arrives; setTransactions replaces the list rather than filling it.
     */
    List<Transaction> transactions = new ArrayList<>();
    private LayoutInflater mInflater;
    Context context;

    public TransactionAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Sets the same listener field as setClickListener.
     */
    public void setmClickListener(ItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    /**
     * Appends to whatever list is current and redraws every row; once items arrive, the
     * placeholder row gives way to them.
     */
    public void addTransactions(List<Transaction> transactions) {
        this.transactions.addAll(transactions);
        notifyDataSetChanged();
    }

    /**
     * Keeps a copy of the caller's list, so later appends leave it alone. A null list is allowed
     * and yields the placeholder row.
     */
    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions == null ? new ArrayList<>() : new ArrayList<>(transactions);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The placeholder is inflated from the parent's context, real rows from the inflater built
        // in the constructor.
        if (viewType == TransactionAdapter.EMPTY) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_empty_sub_transaction, parent, false);
            return new TransactionAdapter.EmptyViewHolder(view);
        }
        view = mInflater.inflate(R.layout.item_sub_transaction, parent, false);
        return new TransactionAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TransactionAdapter.ItemViewHolder) {
            TransactionAdapter.ItemViewHolder itemviewHolder = (TransactionAdapter.ItemViewHolder) holder;
            itemviewHolder.amount.setText(Formatter.formatPriceCurrencyShort(transactions.get(position).amount, UserService.getPreferredCurrency(context)));
            itemviewHolder.note.setText(transactions.get(position).getName());
            itemviewHolder.date.setText(Formatter.formatDate(transactions.get(position).dateCreated, context));
            // The else branch matters because a recycled holder may still carry the visibility set
            // for an earlier row.
            if (transactions.get(position).getName().length() > 0) {
                itemviewHolder.note.setVisibility(View.VISIBLE);
            } else {
                itemviewHolder.note.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list counts as 1 so the placeholder row gets laid out: 0 items give 1, and 3
        // items give 3.
        return transactions == null || transactions.size() == 0 ? 1 : transactions.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (transactions == null || transactions.size() == 0)
            return TransactionAdapter.EMPTY;
        else {
            return TransactionAdapter.OTHER;
        }
    }

    /**
     * position is an adapter position. Returns null while the placeholder is showing.
     */
    public Transaction getItem(int position) {
        if (transactions == null || transactions.size() == 0)
            return null;
        else {
            return transactions.get(position);
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, Transaction obj);

        void onItemLongClick(View view, int position, Transaction transaction);

        void onDelete(int position, Transaction transaction);

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView amount;
        TextView note;
        TextView date;
        ImageView deleteBtn;


        ItemViewHolder(View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.amount);
            note = itemView.findViewById(R.id.note);
            date = itemView.findViewById(R.id.date);
            deleteBtn = itemView.findViewById(R.id.deleteBtn);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, when the
                    // holder has no current position, such as while a layout is pending after a
                    // data change; such taps are dropped.
                    int position = getAdapterPosition();
                    if (position < 0) //for some reason it is -1
                        return;

                    // The null check lets rows be tapped before any listener has been set.
                    if (mClickListener != null) mClickListener.onDelete(getAdapterPosition(), getItem(position));
                }
            });
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position < 0) //for some reason it is -1
                return;

            // The same negative-position guard as the delete button keeps getItem from being
            // called with -1.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition(), getItem(position));

        }

        @Override
        public boolean onLongClick(View view) {
            int position = getAdapterPosition();
            if (position < 0) //for some reason it is -1
                return false;

            if (mClickListener != null)
                mClickListener.onItemLongClick(view, getAdapterPosition(), getItem(position));
            // Returning false reports the long press as not consumed, whatever the listener did.
            return false;
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        EmptyViewHolder(View itemView) {
            super(itemView);

        }

        @Override
        public void onClick(View view) {

        }
    }
}
