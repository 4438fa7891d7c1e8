/*
 * Rows using this holder get no drag or swipe flags from RecyclerViewHelperCallback.
 */
package com.ixvofen.upsave.helpers.recyclerHelper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class StaticViewHolder extends RecyclerView.ViewHolder {
    public StaticViewHolder(View v) {
        super(v);
    }
}
