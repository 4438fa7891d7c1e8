/*
 * Shows one CircleButton per color in a private copy of the list and marks one position as
 * selected, starting at 0. A tap on a circle goes, with its position, to the registered
 * ItemClickListener. colorToPos turns a stored color value into a position that can be passed to
 * setSelected. setColors replaces the whole list and redraws it.
 */
package com.ixvofen.upsave.ui.account;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import at.markushi.ui.CircleButton;

import com.ixvofen.upsave.R;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    /**
     * Defaults to 0, so the first color shows as selected before setSelected is ever called.
     */
    Integer selectedItem = 0;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private List<Integer> colors;
    /**
     * Stays null when the two-argument constructor is used; onCreateViewHolder fills in the
     * default layout on first use.
     */
    Integer layoutResource;

    // data is passed into the constructor
    public ColorAdapter(Context context, List<Integer> colors) {
        this.mInflater = LayoutInflater.from(context);
        // The colors are copied, so later changes to the caller's list do not reach this adapter
        // unless setColors is called.
        this.colors = new ArrayList<>();
        this.colors.addAll(colors);
    }

    public ColorAdapter(Context context, List<Integer> colors, int layout) {
        this.layoutResource = layout;
        this.mInflater = LayoutInflater.from(context);
        this.colors = new ArrayList<>();
        this.colors.addAll(colors);
    }

    public void setColors(List<Integer> items) {
        colors.clear();
        colors.addAll(items);
        Log.v("colors", "colors:" + colors.size());
        // Rebinds every item. selectedItem is not adjusted, so it may point past the end of a
        // shorter list and then no mark is shown.
        notifyDataSetChanged();
    }

    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutResource == null) {
            // The default layout is stored back, so later calls skip this check.
            layoutResource = R.layout.item_color_profile;
        }
        View view = mInflater.inflate(layoutResource, parent, false);
        return new ViewHolder(view);
    }

    // binds the color to each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // show selected icon
        if (selectedItem != null && selectedItem == position)
            holder.select.setVisibility(View.VISIBLE);
        else
            holder.select.setVisibility(View.GONE);

        // set the circle color
        int backgroundColor = colors.get(position);
        // The position's color is painted onto the circle.
        holder.circle.setColor(backgroundColor);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public int getItem(int i) {
        return colors.get(i);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Searches the list in order and returns the first index whose value equals colorCode.
     * Example: for [red, green, blue], blue gives 2. A color that is not in the list, or an empty
     * list, also gives 0, which cannot be told apart from a match at the first position.
     */
    public int colorToPos(int colorCode) {
        for (int i = 0; i < colors.size(); i++) {
            if (colors.get(i).equals(colorCode)) {
                return i;
            }
        }
        return 0;
    }

    public void setSelected(int pos) {
        selectedItem = pos;
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }




    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleButton circle;
        View select;

        ViewHolder(View itemView) {
            super(itemView);
            circle = itemView.findViewById(R.id.circle);
            // Only the circle listens for taps; getAdapterPosition is read when the tap happens.
            circle.setOnClickListener(this);
            select = itemView.findViewById(R.id.select);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
