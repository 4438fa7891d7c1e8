/*
 * Binds GoalTransaction items to item_transaction rows in a RecyclerView, each row showing amount,
 * title, date and an optional note. Tapping a row flips the item's own selected flag and rebinds
 * that row, which shows the note and lifts the card. The optional ItemClickListener is then told
 * about the tap. The list is either swapped wholesale by setTransactions or grown by
 * addTransactions, and both are followed by a full notifyDataSetChanged.
 */
package com.ixvofen.upsave.ui.goal.goalTransactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.GoalTransaction;
import com.ixvofen.upsave.services.UserService;

import java.util.ArrayList;
import java.util.List;

public class GoalTransactionAdapter extends RecyclerView.Adapter<GoalTransactionAdapter.ViewHolder> {

    Context context;
    /**
     * Starts empty, so getItemCount is 0 before the first setTransactions.
     */
    List<GoalTransaction> transactions = new ArrayList<>();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;


    // data is passed into the constructor
    public GoalTransactionAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }


    /**
     * Has the same effect as setClickListener.
     */
    public void setmClickListener(ItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    /**
     * Appends in place to whichever list is held, which after setTransactions is the caller's own
     * list object.
     */
    public void addTransactions(List<GoalTransaction> l) {
        this.transactions.addAll(l);
        notifyDataSetChanged();
    }

    public void setTransactions(List<GoalTransaction> l) {
        // Keeps the given list itself rather than a copy, so later appends change the caller's
        // list as well.
        this.transactions = l;
        notifyDataSetChanged();
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_transaction, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The currency comes from the user's preferred setting and is looked up on every bind.
        holder.amount.setText(Formatter.formatPriceCurrencyShort(transactions.get(position).amount, UserService.getPreferredCurrency(context)));

        holder.note.setText(transactions.get(position).getNote());



        //Show date

        holder.date.setText(Formatter.formatDate(transactions.get(position).dateCreated,context));




        // getNote must not return null here, because length() is called on it; an empty note hides
        // the icon.
        if(transactions.get(position).getNote().length()>0){
            holder.noteIcon.setVisibility(View.VISIBLE);
        }else {
            holder.noteIcon.setVisibility(View.GONE);
        }

        if(transactions.get(position).isDeposit){
            holder.title.setText(R.string.deposit);
        }else {
            holder.title.setText(R.string.withdrawal);
        }

        // Both branches set the note visibility and the elevation, so a recycled row never keeps
        // the look of its previous item. Selected rows get 4 dp converted to pixels, and all
        // others lie flat.
        if (transactions.get(position).selected) {
            holder.note.setVisibility(View.VISIBLE);
            holder.card.setElevation(Utils.DPtoPX(4,context));
        } else {
            holder.note.setVisibility(View.GONE);
            holder.card.setElevation(0);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return transactions.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView amount;
        TextView note;
        TextView title;
        ImageView noteIcon;
        TextView date;
        CardView card;

        ViewHolder(View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.amount);
            note = itemView.findViewById(R.id.note);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            card = itemView.findViewById(R.id.card);
            noteIcon = itemView.findViewById(R.id.noteIcon);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() is -1 (NO_POSITION) until the next layout after a change, so
            // such taps are ignored.
            if (getAdapterPosition() < 0) return;
            // Selection lives on the GoalTransaction object, so it survives scrolling and view
            // recycling.
            getItem(getAdapterPosition()).selected = !getItem(getAdapterPosition()).selected;
            notifyItemChanged(getAdapterPosition());
            // The listener receives the item after its flag has been toggled.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
        }

        @Override
        public boolean onLongClick(View view) {
            if (mClickListener != null)
                mClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
            // Returning false leaves the long press unconsumed, so Android still delivers onClick
            // when the finger lifts, and the item's selection toggles too.
            return false;
        }
    }

    // convenience method for getting data at click position
    public GoalTransaction getItem(int position) {
        return transactions.get(position);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, GoalTransaction item);

        void onItemLongClick(View view, int position, GoalTransaction item);
    }
}
