/*
 * Turns a MonthlyTransactions into list rows: completed transactions first, then pending ones
 * drawn dimmed, or a single empty-state row when there is nothing to show. Positions below
 * transactions.size() index the transactions list, and later positions index pending, offset by
 * that size. For example, with 3 transactions and 2 pending, positions 0 to 2 are transactions and
 * position 4 is pending index 1. Taps and long presses on item rows go to the ItemClickListener
 * together with the entry at that position.
 */
package com.ixvofen.upsave.ui.transactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.MonthlyTransactions;
import com.ixvofen.upsave.entities.PendingTransaction;
import com.ixvofen.upsave.entities.Transaction;

public class TransactionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; EMPTY is used when there is no data or the
     * total size is zero.
     */
    private static final int TRANSACTION = 1;
    private static final int EMPTY = 0;
    private static final int PENDING = 2;

    //list items
    private MonthlyTransactions monthlyTransactions;

    //Adapter
    boolean isThisMonth = true;
    Context context;
    RequestOptions placeholderOptions;

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // the constructor in which we pass the context
    public TransactionsAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;

        //Glide
        placeholderOptions = new RequestOptions().centerCrop()
                .override(200, 200)
                .fallback(R.drawable.ic_image_icon)
                .placeholder(R.drawable.ic_image_icon);
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView title, subtitle, date, amount;// title text views
        CardView iconBack;
        ConstraintLayout background;
        ImageView typeIcon;

        ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            date = itemView.findViewById(R.id.date);
            amount = itemView.findViewById(R.id.amount);
            iconBack = itemView.findViewById(R.id.iconColor);
            background = itemView.findViewById(R.id.background);
            typeIcon = itemView.findViewById(R.id.typeIcon);


            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // The row's view type decides which lookup is used: transaction rows use
                // getTransaction, and pending rows use getPending with its offset. Empty rows
                // never get here, because EmptyViewHolder registers no listener on its view.
                if (getItemType(getAdapterPosition()) == TRANSACTION) {
                    mClickListener.onTransactionClick(view, getAdapterPosition(), getTransaction(getAdapterPosition()));
                } else if (getItemType(getAdapterPosition()) == PENDING) {
                    mClickListener.onPendingClick(view, getAdapterPosition(), getPending(getAdapterPosition()));
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mClickListener != null) {
                if (getItemType(getAdapterPosition()) == TRANSACTION) {
                    mClickListener.onTransactionLongClick(view, getAdapterPosition(), getTransaction(getAdapterPosition()));
                } else if (getItemType(getAdapterPosition()) == PENDING) {
                    mClickListener.onPendingLongClick(view, getAdapterPosition(), getPending(getAdapterPosition()));
                }
            }
            // Returns true even when no listener is set, marking the long press as handled.
            return true;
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

    public void setmClickListener(ItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    /**
     * null is accepted and produces the single empty row. notifyDataSetChanged redraws everything
     * because the whole content is replaced with no per-item diff.
     */
    public void setMonthlyTransactions(MonthlyTransactions newTransactions, boolean showingThisMonth) {
        this.monthlyTransactions = newTransactions;
        isThisMonth = showingThisMonth;
        notifyDataSetChanged();
    }


    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the empty state has its own layout; transaction and pending rows share
        // item_budget_transaction.
        if (viewType == EMPTY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_transactions, parent, false);
            return new TransactionsAdapter.EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_budget_transaction, parent, false);
            return new TransactionsAdapter.ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Transaction transaction;
        // The empty-state holder has nothing to bind.
        if (viewHolder instanceof ItemViewHolder) {
            TransactionsAdapter.ItemViewHolder holder = (TransactionsAdapter.ItemViewHolder) viewHolder;
            if (getItemType(position) == PENDING) {
                // Pending rows are drawn at 25% opacity. The else branch resets the opacity to
                // full, because a holder that showed a pending row can be recycled for a completed
                // one.
                holder.background.setAlpha(0.25f);
                // Subtracting transactions.size() turns the list position into an index into
                // pending; with 3 transactions, position 3 becomes pending index 0.
                transaction = monthlyTransactions.pending.get(position - monthlyTransactions.transactions.size()).transaction;
            } else {
                holder.background.setAlpha(1.0f);
                transaction = monthlyTransactions.transactions.get(position);
            }

            holder.title.setText(transaction.categoryName);
            holder.amount.setText(transaction.getAmountFormatted(context));
            holder.date.setText(Formatter.formatDate(transaction.dateCreated, context));
            //show subtitle(which is not always neccessery)
            if (transaction.name != null && transaction.name.length() > 0) {
                // Visibility is set on both branches because recycled holders keep whatever state
                // they had from their previous row.
                holder.subtitle.setText(transaction.name);
                holder.subtitle.setVisibility(View.VISIBLE);
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }

            //transaction type
            if (transaction.type == Transaction.INCOME) {
                holder.typeIcon.setImageResource(R.drawable.ic_income);
            } else if (transaction.type == Transaction.EXPENSE) {
                holder.typeIcon.setImageResource(R.drawable.ic_expene);
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Keeps one row for the empty state when there is no data; otherwise the count is
        // getTotalTransactionsSize.
        if (monthlyTransactions == null || monthlyTransactions.getTotalTransactionsSize() == 0) {
            return 1;
        } else {
            return monthlyTransactions.getTotalTransactionsSize();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getItemCount: when that count is the single fallback row, the row's type
        // is EMPTY.
        if (monthlyTransactions == null || monthlyTransactions.getTotalTransactionsSize() == 0) {
            return EMPTY;
        } else if (position < monthlyTransactions.transactions.size()) {
            return TRANSACTION;
        } else {
            return PENDING;
        }
    }

    public int getItemType(int position) {
        return getItemViewType(position);
    }

    public Transaction getTransaction(int position) {
        // Returns null when there is no data or the transactions list is empty; otherwise position
        // indexes transactions directly.
        if (monthlyTransactions == null || monthlyTransactions.transactions.size() == 0) {
            return null;
        } else {
            return monthlyTransactions.transactions.get(position);
        }
    }

    public PendingTransaction getPending(int position) {
        if (monthlyTransactions == null || monthlyTransactions.pending.size() == 0) {
            return null;
        } else {
            // Applies the same transactions.size() offset that onBindViewHolder uses for pending
            // rows.
            return monthlyTransactions.pending.get(position - monthlyTransactions.transactions.size());
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        // The activity registers its listener through this setter.
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        /**
         * Transaction callbacks receive the adapter position together with the entry found there.
         */
        void onTransactionClick(View view, int position, Transaction transaction);

        void onTransactionLongClick(View view, int position, Transaction transaction);

        void onPendingClick(View view, int position, PendingTransaction pending);

        void onPendingLongClick(View view, int position, PendingTransaction pending);

        void onGettingStarted();
    }
}
