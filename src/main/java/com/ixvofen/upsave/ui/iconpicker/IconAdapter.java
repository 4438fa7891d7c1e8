/*
 * Backs an icon picker grid in which adapter position 0 is a fixed "no icon" cell and position n
 * shows icon n-1 of the current list. Every cell's card is tinted with the color at the current
 * color index, and premium icons show a marker view. Clicks are mapped back to the icon, or to
 * null for the first cell, and passed to the ClickListener given at construction.
 */
package com.ixvofen.upsave.ui.iconpicker;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.Icon;

import java.util.ArrayList;
import java.util.List;

public class IconAdapter extends RecyclerView.Adapter<IconAdapter.ExerciseImagesViewHolder> {
    List<Icon> items = new ArrayList<>();
    Context context;
    /**
     * Index passed to Utils.getColorAtIndex, not a color value; it stays 0 until setColor is
     * called.
     */
    int color = 0;

    public IconAdapter(Context context, ClickListener clickListener) {
        this.clickListener = clickListener;
        this.context = context;
    }

    private ClickListener clickListener;

    @Override
    public ExerciseImagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_picker, parent, false);
        return new ExerciseImagesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExerciseImagesViewHolder holder, int position) {
        holder.iconback.setCardBackgroundColor(Utils.getColorAtIndex(context,color));
        // First position is the "no icon" entry
        if (position == 0) {
            holder.icon.setImageResource(R.drawable.ic_no_icon);
            holder.premium.setVisibility(View.GONE);
            return;
        }
        // Shifts to the list index: with icons [a, b, c] the adapter has 4 positions, and position
        // 2 maps to b at index 1.
        position--;
        if (items.get(position).isPremium) {
            holder.premium.setVisibility(View.VISIBLE);
        } else {
            holder.premium.setVisibility(View.GONE);
        }

        // The image is loaded only for a non-empty URL; otherwise the cell is cleared.
        if (items.get(position).imgUrl != null && items.get(position).imgUrl.length() > 0) {
            // The icon is loaded through GlideToVectorYou from getUrl(), parsed as a Uri.
            GlideToVectorYou.init()
                    .with(context)
                    .load(Uri.parse(items.get(position).getUrl()), holder.icon);
        } else {
            // Clearing is needed because holders are recycled and could otherwise keep an earlier
            // icon.
            holder.icon.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the "no icon" cell, so an empty list still shows one item.
        return items.size() + 1;
    }

    /**
     * Replaces the list reference and redraws all cells.
     */
    public void setIcons(List<Icon> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Changing the color index redraws every cell, since all cells share the tint.
     */
    public void setColor(int color) {
        this.color = color;
        notifyDataSetChanged();
    }

    class ExerciseImagesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon, premium;
        CardView iconback;

        private ExerciseImagesViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            premium = itemView.findViewById(R.id.premium);
            iconback = itemView.findViewById(R.id.iconBack);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // getAdapterPosition is negative when the holder is no longer bound, so such clicks
            // are dropped.
            if (position < 0) return;
            if (position == 0) {
                clickListener.onItemClick(null, position, view);
                return;
            }
            // Subtracts one for the same reason as in onBindViewHolder; the listener still
            // receives the adapter position.
            clickListener.onItemClick(items.get(position - 1), position, view);
        }
    }

    public interface ClickListener {
        void onItemClick(Icon icon, int position, View v);
    }
}
