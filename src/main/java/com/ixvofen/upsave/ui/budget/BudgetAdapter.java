/*
 * Feeds a RecyclerView with one month's budget: an income row first, then one row per planned
 * category, then an "other spending" row when the budget has one, or a single empty-state row when
 * there is no budget or no categories. setBudget swaps in a new Budget, remembers which category's
 * spent amount grew so that row's amount can bounce, and triggers a full rebind. getItemViewType,
 * getItemCount and getCategory share one position mapping: position 0 is income and position i is
 * category i - 1. The view holders turn taps into ItemClickListener calls using that same mapping.
 */
package com.ixvofen.upsave.ui.budget;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.Budget;
import com.ixvofen.upsave.entities.Category;
import com.ixvofen.upsave.entities.Icon;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.customviews.HorizontalBar;

public class BudgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Current month's data; null means the adapter shows only the empty-state row.
     */
    private Budget budget;
    Context context;
    /**
     * View type codes returned by getItemViewType; CATEGORY, INCOME and OTHER all inflate the same
     * row layout and differ only in how onBindViewHolder fills it.
     */
    private static final int EMPTY = 0;
    private static final int CATEGORY = 1;
    private static final int INCOME = 2;
    private static final int OTHER = 3;
    private LayoutInflater mInflater;
    RequestOptions placeholderOptions;
    /**
     * Set by setBudget; when true, the income and category bars show the today marker.
     */
    boolean isThisMonth = true;
    private ItemClickListener mClickListener;
    /**
     * Category index (not adapter position) whose spent amount rose in the last setBudget, or
     * null; its row sits at position index + 1.
     */
    Integer animateAddSpendIndex = null;

    public BudgetAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        placeholderOptions = new RequestOptions()
                .centerCrop()
                .override(200, 200)
                .fallback(R.drawable.ic_image_icon)
                .placeholder(R.drawable.ic_image_icon);
    }

    //Set budget, also used as refresh
    public void setBudget(Budget budget, boolean isThisMonth) {

        //Check what items increased their spend amount
        if (this.budget != null && budget != null && budget.budgetPlan != null && budget.budgetPlan.categories.size() == this.budget.budgetPlan.categories.size()) {
            animateAddSpendIndex = null;
            // Categories are paired by index, which is why this runs only when both budgets have
            // the same category count. The loop keeps overwriting, so the last increased index
            // wins. Example: old spent 10, 5, 0 and new spent 10, 8, 3 give index 2, which bounces
            // the row at position 3.
            for (int i = 0; i < this.budget.budgetPlan.categories.size(); i++) {
                if (budget.budgetPlan.categories.get(i).spentAmount > this.budget.budgetPlan.categories.get(i).spentAmount) {
                    animateAddSpendIndex = i;
                }
            }
        } else {
            // A first budget, a null budget or a changed category count gives no animation.
            animateAddSpendIndex = null;
        }
        this.budget = budget;
        this.isThisMonth = isThisMonth;

        // Every row is rebound, since the item count and view types may change with the new
        // budget.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // EMPTY gets the help layout; every other type shares the category row layout.
        if (viewType == EMPTY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_budget, parent, false);
            return new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_budget_category, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Empty-state holders need no binding, because their help button is wired in the
        // constructor.
        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;

            // Recycled holders may come from an OTHER row, which hides these views, or from this
            // month's rows, which show the today marker, so each bind resets them first.
            holder.amountPlanned.setVisibility(View.VISIBLE);
            holder.bar.setVisibility(View.VISIBLE);
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.bar.setShowToday(false);

            // The income row shows received income over planned income in the user's preferred
            // currency, with the bar percent taken from Budget.getPercentIncome.
            if (getItemViewType(position) == INCOME) {
                //Income
                holder.title.setText(context.getString(R.string.income));
                holder.amountPlanned.setText("/" + Formatter.formatPriceCurrencyShort(budget.budgetPlan.plannedIncome, UserService.getPreferredCurrency(context)));
                holder.amountSpent.setText(Formatter.formatPriceCurrencyShort(budget.income, UserService.getPreferredCurrency(context)));
                holder.bar.setPercent((float) budget.getPercentIncome());
                if (isThisMonth) {
                    holder.bar.setShowToday(true);
                }

                Glide.with(context).load(R.drawable.ic_arrow_upward_24).into(holder.icon);
                holder.iconBack.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
                holder.divider.setVisibility(View.VISIBLE);
            } else if (getItemViewType(position) == OTHER) {
                //Other
                holder.title.setText(context.getString(R.string.other));
                // The other row has no plan, so only the spent amount remains: no bar and no plus
                // button. Taps on this row also return early in the holder.
                holder.amountPlanned.setVisibility(View.GONE);
                holder.amountSpent.setText(Formatter.formatPriceCurrencyShort(budget.otherSpent, UserService.getPreferredCurrency(context)));
                holder.bar.setVisibility(View.GONE);
                holder.addIcon.setVisibility(View.GONE);
                Glide.with(context).load(R.drawable.ic_arrow_downward_24).into(holder.icon);
                holder.iconBack.setCardBackgroundColor(ContextCompat.getColor(context, R.color.redColor));
                holder.divider.setVisibility(View.GONE);

            } else {
                //Normal category
                final Category category = budget.budgetPlan.categories.get(position - 1);
                // Category rows start at position 1 because position 0 is the income row, hence
                // the position - 1 lookup above.
                holder.title.setText(category.getName());
                holder.amountPlanned.setText("/" + Formatter.formatPriceCurrencyShort(category.plannedAmount, UserService.getPreferredCurrency(context)));
                holder.amountSpent.setText(category.getSpentAmountFormatted(context));
                holder.bar.setPercent((float) category.getPercentSpent());
                if (isThisMonth) {
                    holder.bar.setShowToday(true);
                }

                // The icon is only loaded when iconUrl is non-null and non-empty; otherwise the
                // recycled row's icon is cleared.
                if (category.iconUrl != null && category.iconUrl.length() > 0) {
                    GlideToVectorYou
                            .init()
                            .with(context)
                            .load(Uri.parse(Icon.getFullUrl(category.iconUrl)), holder.icon);
                } else {
                    holder.icon.setImageDrawable(null);
                }

                // Background colour is picked by the category's colorId through
                // Utils.getColorAtIndex.
                holder.iconBack.setCardBackgroundColor(Utils.getColorAtIndex(context, category.colorId));
                holder.divider.setVisibility(View.GONE);

                //Animate
                if (animateAddSpendIndex != null && position == animateAddSpendIndex + 1) {
                    // animateAddSpendIndex changes only in setBudget, so this bounce plays on
                    // every bind of that row until then, including rebinds while scrolling.
                    YoYo.with(Techniques.BounceInDown)
                            .duration(300)
                            .playOn(holder.amountSpent);
                }
            }
        }


    }

    @Override
    public int getItemViewType(int position) {
        //Empty state
        if (budget == null || budget.budgetPlan == null || budget.budgetPlan.categories.size() == 0) {
            // This check must come first so that position 0 is not reported as INCOME when there
            // is nothing to show; it matches getItemCount's single-row case.
            return EMPTY;
        }

        //Income item
        if (position == 0) {
            return INCOME;
        }

        //Other item
        if (budget.hasOther()) {
            // OTHER is the last position only when hasOther is true. For example, 3 categories
            // give a count of 5, and position 4 is OTHER.
            if (position + 1 == getItemCount()) {
                return OTHER;
            }
        }

        //All other items
        return CATEGORY;
    }

    /**
     * Public alias of getItemViewType, used by the view holders' click handlers.
     */
    public int getItemType(int position) {
        return getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        if (budget == null || budget.budgetPlan == null || budget.budgetPlan.categories.size() == 0)
            return 1;
        // One income row, one row per category, plus one more when there is other spending.
        return 1 + budget.budgetPlan.categories.size() + (budget.hasOther() ? 1 : 0);
    }

    //Gets the category at the specified index
    public Category getCategory(int position) {
        // Returns null for the empty state and for the income row. For the OTHER position, the
        // click handlers return before calling this.
        if (budget == null || budget.budgetPlan == null || budget.budgetPlan.categories.size() == 0)
            return null;
        if (position == 0) return null;
        return budget.budgetPlan.categories.get(position - 1);
    }

    //Builds a category holding the planned and received income
    public Category getIncomeCategory() {
        // Wraps income in a Category so the income row can be opened like a category:
        // plannedAmount takes planned income and spentAmount takes income received. Both fields
        // are read without a null check, so a budget with a plan must be loaded.
        Category category = new Category();
        category.plannedAmount = budget.budgetPlan.plannedIncome;
        category.spentAmount = budget.income;
        return category;
    }

    public void setClickListener(ItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MaterialButton helpBtn;

        EmptyViewHolder(View itemView) {
            super(itemView);
            // mClickListener is read at tap time, so setClickListener must have run before the
            // user presses the help button.
            helpBtn = itemView.findViewById(R.id.helpBtn);

            helpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onGettingStarted();
                }
            });
        }


        @Override
        public void onClick(View v) {

        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView title;
        TextView amountSpent;
        TextView amountPlanned;
        HorizontalBar bar;
        CardView iconBack;
        View divider;
        ImageView icon;
        ImageView addIcon;
        ConstraintLayout background;

        ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            amountSpent = itemView.findViewById(R.id.amountSpent);
            amountPlanned = itemView.findViewById(R.id.amountPlanned);
            bar = itemView.findViewById(R.id.bar);
            iconBack = itemView.findViewById(R.id.iconColor);
            background = itemView.findViewById(R.id.background);
            icon = itemView.findViewById(R.id.icon);
            addIcon = itemView.findViewById(R.id.typeIcon);
            divider = itemView.findViewById(R.id.divider);

            // The plus icon records income on position 0 and passes the adapter position and its
            // Category on a category row. On the OTHER row it does nothing.
            addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is negative while the row is being removed or the data
                    // changed before layout, so the tap is ignored.
                    int position = getAdapterPosition();
                    if (position < 0) return;
                    if (position == 0) {
                        mClickListener.onIncomePlusClick();
                    } else {
                        if (getItemType(position) == OTHER) {
                            return;
                        }
                        mClickListener.onPlusClick(v, position, getCategory(position));

                    }
                }
            });
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Same position rules as the plus icon: position 0 opens income, OTHER is ignored, and
            // any other row opens its Category.
            int position = getAdapterPosition();
            if (position < 0) return;
            if (position == 0) {
                mClickListener.onIncomeClick();
            } else {
                if (getItemType(position) == OTHER) {
                    return;
                }
                mClickListener.onCategoryClick(view, position, getCategory(position));

            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Long-pressing the income row opens it just as a tap does. Returning true consumes
            // the press so no click follows. Returning false on an invalid position or the OTHER
            // row lets the press pass on.
            int position = getAdapterPosition();
            if (position < 0) return false;
            if (position == 0) {
                mClickListener.onIncomeClick();
            } else {
                if (getItemType(position) == OTHER) {
                    return false;
                }
                mClickListener.onCategoryLongClick(view, position, getCategory(position));

            }
            return true;
        }
    }

    /**
     * Callbacks from the rows to the hosting screen. Category callbacks receive the adapter
     * position, so the category index is position - 1.
     */
    public interface ItemClickListener {
        void onCategoryClick(View view, int position, Category category);

        void onCategoryLongClick(View view, int position, Category category);

        void onPlusClick(View view, int position, Category category);

        void onIncomeClick();

        void onIncomePlusClick();

        void onGettingStarted();
    }

}
