/*
 * Backs the editable list of budget categories: each row binds one entry of budget.categories, and
 * edits in its title and amount fields are written straight back into that Category by text
 * watchers that each holder owns. When there is no budget or the list is empty, a single
 * placeholder row is shown instead. Drag, swipe, menu and removal actions reorder or delete
 * entries in that same list. Removals and amount edits are reported through
 * ItemClickListener.onExpensesChange so the host screen can recompute the saving. Until setBudget
 * is called, only the placeholder row is shown.
 */
package com.ixvofen.upsave.ui.budget.edit;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.BudgetPlan;
import com.ixvofen.upsave.entities.Category;
import com.ixvofen.upsave.entities.Icon;
import com.ixvofen.upsave.helpers.CurrencyEditText;
import com.ixvofen.upsave.helpers.recyclerHelper.RecyclerHelperAdapter;
import com.ixvofen.upsave.services.UserService;

import java.util.Collections;

public class CategoryAdapter extends RecyclerHelperAdapter<RecyclerView.ViewHolder> {
    /**
     * These are the two view types: EMPTY for the placeholder row and CATEGORY for a bound
     * category row. getItemViewType picks one of them for the whole list at once.
     */
    private static final int EMPTY = 0;
    private static final int CATEGORY = 1;
    /**
     * The activity shares this field and reads and updates plannedIncome and plannedSaving on it
     * directly. It is null until setBudget is called.
     */
    public BudgetPlan budget;
    Context context;
    RequestOptions placeholderOptions;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    /**
     * Data adapter, and setting the layout file
     */
    public CategoryAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        placeholderOptions = new RequestOptions().centerCrop().override(200, 200).fallback(R.drawable.ic_image_icon).placeholder(R.drawable.ic_image_icon);
        // The base adapter's header and footer options are switched off at construction, before
        // any binding happens.
        setHeaderEnabled(false);
        setFooterEnabled(false);
    }

    /**
     * Sets the same listener field as setClickListener.
     */
    public void setmClickListener(ItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    public void setBudget(BudgetPlan budget){
        this.budget = budget;
        // The whole list is refreshed because the new plan may hold a different number of
        // categories, and the placeholder row may appear or disappear.
        notifyDataSetChanged();
    }

    public void newCategory() {
        // The plan creates the new Category itself, so budget must already be set. A full refresh
        // replaces the placeholder row when this is the first entry.
        budget.newCategory();
        notifyDataSetChanged();
    }

    public void removeCategory(int position) {
        // Out-of-range positions, such as -1 from a row with no adapter position, are ignored.
        if (position < 0 || position >= budget.categories.size())
            return;
        budget.categories.remove(position);
        notifyDataSetChanged();
        // The planned expenses changed, so the saving is recalculated.
        if (mClickListener != null)
            mClickListener.onExpensesChange();
    }

    /**
     * Called after the icon picker returns. position is the row the activity remembered when the
     * icon was tapped, and only that row is rebound.
     */
    public void updateCategoryIconColor(int colorId, String iconUrl, int position) {
        if (budget == null)
            return;

        budget.categories.get(position).colorId = colorId;
        budget.categories.get(position).iconUrl = iconUrl;

        notifyItemChanged(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The empty layout is used whenever getItemViewType reported EMPTY, that is, when there is
        // no budget or no categories.
        if(viewType ==  EMPTY){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_edit_budget, parent, false);
            return new EmptyViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_edit, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemViewHolder) {
            // position is captured at bind time; the drag handler keeps using it until the row is
            // rebound.
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;
            Category category = budget.categories.get(position);
            // The watchers are pointed at the new position before any setText. The setText calls
            // below fire them, and with a stale position they would write this row's text into the
            // category that the recycled holder showed before.
            holder.amountEditTextListener.updatePos(position);
            holder.titleEditTextListener.updatePos(position);


            holder.title.setText(category.getName());
            holder.amountPlanned.setCurrency(UserService.getPreferredCurrencySymbol(context));
            // This setText also fires the amount watcher, which writes the parsed value back into
            // plannedAmount and calls onExpensesChange.
            holder.amountPlanned.setText(Formatter.formatPriceNoCurrency(category.plannedAmount));

            holder.amountPlanned.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            holder.handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The drag starts on touch-down, so the handle drags without a long press.
                        // Returning false leaves the event unconsumed for other handlers.
                        onDragListener.onStartDrag(holder,position);
                        Log.v("DRAGGING", "ACTION_DOWN position:" + position);
                    }
                    return false;
                }
            });

            //Show icon
            if(category.iconUrl!=null && category.iconUrl.length()>0) {
                // The stored iconUrl is passed through Icon.getFullUrl, parsed as a Uri and loaded
                // into the row's image view.
                GlideToVectorYou.init().with(context).load(Uri.parse(Icon.getFullUrl(category.iconUrl)), holder.icon);
            } else {
                // Holders are recycled, so the image must be cleared here. Otherwise a row without
                // an icon would keep the icon of the row it last showed.
                holder.icon.setImageDrawable(null);
            }

            //Set icon back color
            holder.iconBack.setCardBackgroundColor(Utils.getColorAtIndex(context,category.colorId));

        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // A move is accepted only when both rows have the base adapter's NORMAL_ITEM type; any
        // other move is refused by returning false.
        if (getItemViewType(fromPosition) == NORMAL_ITEM && getItemViewType(toPosition) == NORMAL_ITEM) {
            // The data is swapped before the base class is told, so the list order matches what
            // the rows show.
            Collections.swap(budget.categories, fromPosition, toPosition);
            return super.onItemMove(fromPosition, toPosition);
        } else {
            return false;
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Guards against a swipe on the placeholder row when the list is empty.
        if (budget.categories.size() == 0)
            return;

        Log.v("remove", "position:" + position);
        // The adapter position is mapped through getRealPosition before the list is indexed.
        budget.categories.remove(getRealPosition(position));
        super.onItemDismiss(position);
        if (mClickListener != null)
            mClickListener.onExpensesChange();

    }

    @Override
    public int getRealItemCount() {
        // Counts only real categories. With no budget or 0 categories it gives 0, and with 3
        // categories it gives 3.
        return budget==null || budget.categories.size()==0 ? 0 : budget.categories.size();
    }

    @Override
    public int getItemCount() {
        // Reports 1 for an empty or missing plan so that the placeholder row is shown. For
        // example, 0 categories gives 1 row of type EMPTY, and 3 categories gives 3 rows.
        return budget==null || budget.categories.size()==0 ? 1 : budget.categories.size();
    }


    @Override
    public int getItemViewType(int position) {
        // The position is not consulted, because either every row is the placeholder or every row
        // is a category.
        return ((budget==null || budget.categories.size()==0) ?  EMPTY :  CATEGORY);
    }

    public int getItemType(int position) {
        return getItemViewType(position);
    }


    public Category getCategory(int position) {
        // Returns null in the placeholder case, so click handlers can receive a null Category.
        return budget==null || budget.categories.size()==0 ? null : budget.categories.get(position);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onCategoryRemoved(View view, int position, Category category);

        void onCategoryIconClicked(View view, int position, Category category);

        void onLongClick(View view, int position, Category category);

        void onExpensesChange();
    }

    /**
     * Data holders, the view and initialization of views
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        EditText title;
        CurrencyEditText amountPlanned;

        ImageView icon;
        ImageView handle;
        CardView iconBack;
        ImageView addIcon;
        ImageView removeIcon;

        ConstraintLayout background;

        TitleEditTextListener titleEditTextListener;
        AmountEditTextListener amountEditTextListener;

        /**
         * Here we initialize the views
         */
        ItemViewHolder(View itemView) {
            super(itemView);

            handle = itemView.findViewById(R.id.handle);

            title = itemView.findViewById(R.id.title);
            titleEditTextListener = new TitleEditTextListener();
            title.addTextChangedListener(titleEditTextListener);

            amountPlanned = itemView.findViewById(R.id.plannedAmount);
            amountEditTextListener = new AmountEditTextListener();
            amountPlanned.addTextChangedListener(amountEditTextListener);
            // The amount watcher reads the parsed value from this field rather than from the raw
            // text it is given.
            amountEditTextListener.editText = amountPlanned;

            iconBack = itemView.findViewById(R.id.iconColor);
            // getAdapterPosition is read at click time, so the reported row takes into account any
            // moves since the last bind.
            iconBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Call onCategoryIconClicked for the given position

                    if (mClickListener != null)
                        mClickListener.onCategoryIconClicked(v, getAdapterPosition(), getCategory(getAdapterPosition()));
                }
            });
            background = itemView.findViewById(R.id.background);

            icon = itemView.findViewById(R.id.icon);
            addIcon = itemView.findViewById(R.id.typeIcon);

            //Activate the long click method for rows

            itemView.setOnLongClickListener(this);


        }

        @Override
        public boolean onLongClick(View view) {
            int position = getAdapterPosition();
            // A negative position means the row has no current adapter position, for example while
            // it is being removed, and then nothing is reported. Returning false leaves the long
            // click unconsumed.
            if (position < 0)
                return false;
            if (mClickListener != null)
                mClickListener.onLongClick(view, position, getCategory(position));
            return false;
        }
    }


    /**
     * Holder for the empty list view
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        EmptyViewHolder(View rowView) {
            super(rowView);

        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Writes the row's title into the Category's name on every text change, using the position
     * last set by updatePos.
     */
    private class TitleEditTextListener implements TextWatcher {
        private int position;

        public void updatePos(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the upper bound is checked. After a removal, a holder can still carry a
            // position past the end of the list until it is rebound.
            if (position >= budget.categories.size())
                return;

            budget.categories.get(position).name = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Writes the row's amount into plannedAmount and asks the host to recompute the saving, using
     * the position last set by updatePos.
     */
    private class AmountEditTextListener implements TextWatcher {
        private int position;
        public CurrencyEditText editText;

        public void updatePos(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (position >= budget.categories.size())
                return;

            // The value comes from the field's getCleanDoubleValue, not from the CharSequence the
            // watcher is given.
            budget.categories.get(position).plannedAmount = editText.getCleanDoubleValue();
            mClickListener.onExpensesChange();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
