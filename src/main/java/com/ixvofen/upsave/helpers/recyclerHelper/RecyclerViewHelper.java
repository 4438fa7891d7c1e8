/*
 * Attaches an ItemTouchHelper driven by a RecyclerViewHelperCallback to a RecyclerView and routes
 * its events. During a drag, each step the callback reports is applied to the adapter through
 * onItemMove, and the final drop goes to the OnDraggedListener. Swipe settings and swipe listeners
 * pass straight through to the callback. setAdapter gives the adapter an OnDragListener that
 * starts drags on the ItemTouchHelper; before it is called, drag steps are not applied to any
 * adapter.
 */
package com.ixvofen.upsave.helpers.recyclerHelper;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHelper {
    Context context;
    RecyclerHelperAdapter recyclerHelperAdapter;
    RecyclerViewHelperCallback recyclerViewHelperCallback;
    ItemTouchHelper itemTouchhelper;
    OnDraggedListener onDraggedListener;

    /**
     * The color and drawable arguments are resource ids that the callback resolves. The helper
     * attaches to rv immediately.
     */
    public RecyclerViewHelper(RecyclerView rv, Context context, int swipeBackgroundColor, int dragBackgroundColor, int deleteDrawable) {
        recyclerViewHelperCallback = new RecyclerViewHelperCallback(context, rv, swipeBackgroundColor, dragBackgroundColor, deleteDrawable);
        itemTouchhelper = new ItemTouchHelper(recyclerViewHelperCallback);
        itemTouchhelper.attachToRecyclerView(rv);
        recyclerViewHelperCallback.setOnDraggedListener(new RecyclerViewHelperCallback.OnDraggedListener() {
            @Override
            public void onDragging(int from, int to) {
                // If no adapter has been set, the step is skipped and no flags are swapped.
                if (recyclerHelperAdapter != null) {
                    recyclerHelperAdapter.onItemMove(from, to);
                }
            }

            @Override
            public void onDrop(int from, int to) {
                if (onDraggedListener != null)
                    onDraggedListener.onDrop(from, to);
            }
        });
        this.context = context;

    }

    public void setDraggable(boolean isDraggable) {
        recyclerViewHelperCallback.setDraggable(isDraggable);
    }

    public void setSwipable(boolean isSwipable) {
        recyclerViewHelperCallback.setSwipeLeft(isSwipable);
    }

    public void setSwipableRight(boolean isSwipable, int rightSwipeBackgroundColor, int rightSwipeDrawable) {
        recyclerViewHelperCallback.setSwipeRight(isSwipable, rightSwipeBackgroundColor, rightSwipeDrawable);
    }

    public void setAdapter(RecyclerHelperAdapter recyclerHelperAdapter) {
        this.recyclerHelperAdapter = recyclerHelperAdapter;
        this.recyclerHelperAdapter.setOnDragListener(new RecyclerHelperAdapter.OnDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder, int position) {
                // The callback turns long-press drag off, so this call is how a drag begins.
                itemTouchhelper.startDrag(viewHolder);
            }
        });
    }

    public void setOnSwipedListener(RecyclerViewHelperCallback.OnSwipedListener onSwipedListener) {
        recyclerViewHelperCallback.setOnSwipedListener(onSwipedListener);
    }

    public void setOnRightSwipedListener(RecyclerViewHelperCallback.OnSwipedListener onSwipedListener) {
        recyclerViewHelperCallback.setOnRightSwipedListener(onSwipedListener);
    }

    public void setOnDraggedListener(OnDraggedListener onDraggedListener) {
        this.onDraggedListener = onDraggedListener;
    }

    public interface OnDraggedListener {
        public void onDrop(int from, int to);
    }


}
