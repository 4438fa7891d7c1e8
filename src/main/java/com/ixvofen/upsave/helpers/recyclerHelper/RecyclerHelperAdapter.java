/*
 * Base RecyclerView adapter that adds optional header and footer rows, an empty-state row, and a
 * list of selection flags kept in step with the rows. Adapter positions include the header slot,
 * so getRealPosition subtracts one when a header is enabled before the flags are indexed. Here
 * getRealItemCount returns zero and the holder methods return null or do nothing, so the other
 * methods see the data only through getRealItemCount. The flag list stays null until
 * clearSelection first runs, and selectItem does nothing before that. Drag moves and dismissals
 * keep the flags aligned with the rows, and each selection change is reported to the
 * SelectionListener.
 */
package com.ixvofen.upsave.helpers.recyclerHelper;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerHelperAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {
    protected static int NORMAL_ITEM = 1;
    protected static int HEADER = 0;
    protected static int FOOTER = 2;
    protected static int EMPTY = 3;
    protected ClickListener clickListener;
    protected OnDragListener onDragListener;
    protected SelectionListener onSelectionListener;
    /**
     * Holds one flag per real item, excluding the header and footer, indexed by real position.
     */
    private List<Boolean> isSelected;
    private boolean showCheckboxes = false;
    private boolean isHeaderEnabled = false;
    private boolean isFooterEnabled = false;
    private int numberSelected = 0;

    public RecyclerHelperAdapter() {
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }

    public void setOnSelectionListener(SelectionListener onSelectionListener) {
        this.onSelectionListener = onSelectionListener;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        isHeaderEnabled = headerEnabled;
    }

    public void setFooterEnabled(boolean footerEnabled) {
        isFooterEnabled = footerEnabled;
    }

    public boolean isShowCheckboxes() {
        return showCheckboxes;
    }

    /**
     * Maps an adapter position to a data index. With a header, position 3 gives 2 and the header
     * row itself gives -1.
     */
    public int getRealPosition(int position) {
        if (isHeaderEnabled)
            return position - 1;
        else
            return position;
    }

    @Override
    public int getItemCount() { //default empty result item if there are no items
        int count = 0;
        if (isHeaderEnabled)
            count++;
        if (isFooterEnabled)
            count++;
        if (getRealItemCount() == 0)
            return getRealItemCount() + count + 1;
        else
            return getRealItemCount() + count;
    }

    public int getRealItemCount() {
        return 0;
    }

    public void clearSelection() {
        refreshSelection();
        showCheckboxes = false;
        notifyDataSetChanged();
        if (onSelectionListener != null)
            onSelectionListener.onSelectionChanged(isSelected, showCheckboxes, numberSelected);
    }

    /**
     * Rebuilds the flags as getRealItemCount() false entries, reusing the same list, so a list
     * reference already handed to the listener also sees the reset.
     */
    private void refreshSelection() {
        numberSelected = 0;
        if (isSelected == null)
            isSelected = new ArrayList<>();
        else
            isSelected.clear();
        for (int i = 0; i < getRealItemCount(); i++) {
            isSelected.add(false);
        }
    }

    /**
     * Toggles the flag at the real position. The first selection turns checkboxes on and redraws
     * every row; later selections redraw only this row. The count rises on select and falls on
     * deselect, but never below zero. The position must map into the flag list, or get throws.
     */
    public void selectItem(int position) {
        if (isSelected == null)
            return;
        boolean isSelect = !isSelected.get(getRealPosition(position));
        isSelected.set(getRealPosition(position), isSelect);
        if (showCheckboxes) { //Checkboxes are already displayed, just update the row
            notifyItemChanged(position);
        } else {
            showCheckboxes = true;
            notifyDataSetChanged();
        }
        if (isSelect)
            numberSelected++;
        else if (numberSelected > 0)
            numberSelected--;
        if (onSelectionListener != null)
            onSelectionListener.onSelectionChanged(isSelected, showCheckboxes, numberSelected);
    }

    /**
     * Bounds-checked lookup by adapter position. Out-of-range positions, including the header row,
     * yield false.
     */
    public boolean isSelected(int position) {
        if (isSelected == null)
            return false;
        if (getRealPosition(position) >= 0 && getRealPosition(position) < isSelected.size()) {
            return isSelected.get(getRealPosition(position));
        }
        return false;
    }

    /**
     * Same as isSelected, but the argument is already a real index.
     */
    public boolean isSelectedReal(int position) {
        if (isSelected == null)
            return false;
        if (position >= 0 && position < isSelected.size()) {
            return isSelected.get(position);
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Both arguments are adapter positions. The header offset is subtracted so the flags are
     * swapped at real indices and the selection follows the moved row. Always returns true.
     */
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (isSelected != null) {
            int total = 0;
            if (isHeaderEnabled) {
                total = 1;
            }
            Collections.swap(isSelected, fromPosition - total, toPosition - total);
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Removing the flag shifts the later flags down, so they stay matched to the remaining rows.
     */
    public void onItemDismiss(int position) {
        if (isSelected != null)
            isSelected.remove(getRealPosition(position));
        notifyItemRemoved(position);
    }

    /**
     * The header takes position 0 and the footer the last position; otherwise the result is EMPTY
     * when there are no real items. For example, with header and footer on and no items, positions
     * 0, 1 and 2 give HEADER, EMPTY and FOOTER.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && isHeaderEnabled)
            return HEADER;
        else if (position == getItemCount() - 1 && isFooterEnabled)
            return FOOTER;
        if (getRealItemCount() == 0)
            return EMPTY;
        else
            return NORMAL_ITEM;
    }

    // allows clicks events to be caught
    public interface ClickListener {
        public void onItemClick(Object item, int position, View v);
    }

    public interface OnDragListener {
        public void onStartDrag(RecyclerView.ViewHolder viewHolder, int position);
    }

    public interface SelectionListener {
        public void onSelectionChanged(List<Boolean> isSelected, boolean showCheckboxes, int numberSelected);
    }

    /**
     * Holder for the empty-state row. As a StaticViewHolder it gets no drag or swipe flags from
     * the touch callback, and its click handler does nothing.
     */
    public class EmptyViewHolder extends StaticViewHolder implements View.OnClickListener {

        public EmptyViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

        }

    }


}
