/*
 * Shows one item per avatar resource in Config.AVATAR_IMG_RES and loads each image through Glide
 * with a circle crop. At most one position carries the selected mark. A tap on an item's image
 * goes, with its adapter position, to the registered ItemClickListener. The caller then decides
 * what the tap means and calls setSelected or deselect, and each of these redraws every item.
 */
package com.ixvofen.upsave.ui.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixvofen.upsave.Config;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.ViewHolder> {

    Context context;
    /**
     * Null means no avatar is selected. The comparison in onBindViewHolder unboxes this value only
     * after the null check.
     */
    Integer selectedItem = null;
    RequestOptions placeholderOptions;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    public AvatarAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(100, 100);

        // This circle-crop transform is applied to every image load in onBindViewHolder.
        placeholderOptions = RequestOptions.circleCropTransform();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_avatar_profile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // show selected icon
        if (selectedItem != null && selectedItem == position)
            holder.select.setVisibility(View.VISIBLE);
        else
            holder.select.setVisibility(View.GONE);

        // Each bind starts a new Glide request into the holder's ImageView, so a recycled holder
        // shows the image for its new position.
        Glide.with(context)
                .load(Utils.getAvatarImgRes(position))
                .apply(placeholderOptions)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // The item count is fixed by the Config array, so getItem accepts indexes from 0 to length
        // - 1 only.
        return Config.AVATAR_IMG_RES.length;
    }

    public int getItem(int i) {
        return Config.AVATAR_IMG_RES[i];
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public void setSelected(int pos) {
        selectedItem = pos;
        // Every item is rebound, so the mark on the previously selected position is cleared as
        // well.
        notifyDataSetChanged();
    }

    public void deselect() {
        selectedItem = null;
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        View select;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            // Only the image listens for taps; the rest of the item view does not.
            imageView.setOnClickListener(this);
            select = itemView.findViewById(R.id.select);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is pending,
            // and the listener receives that value unchanged.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }

    }

}
