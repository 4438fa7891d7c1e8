/*
 * ItemTouchHelper callback that decides which rows may be dragged or swiped, draws the feedback
 * behind them, and reports results through listeners. Dragging is vertical only and starts only on
 * request. Each accepted onMove reports one step, and clearView reports a single drop with the
 * gesture's first source and last target. Left swipes fade the row and paint a colored background
 * with a delete icon. Right swipes, once enabled through setSwipeRight, paint their own color and
 * icon. Rows held by a StaticViewHolder can neither move nor be swiped.
 */
package com.ixvofen.upsave.helpers.recyclerHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHelperCallback extends ItemTouchHelper.Callback {
    public static final float ALPHA_FULL = 1.0f;
    /**
     * Five density-independent pixels converted to pixels; used as the cap on auto-scroll speed.
     */
    int PX_5DP;
    RecyclerView recyclerView;
    Context mContext;
    OnDraggedListener onDraggedListener;
    OnSwipedListener onSwipedListener,onRightSwipedListener;
    /**
     * A single ColorDrawable reused for every background, recolored and given new bounds on each
     * draw.
     */
    private ColorDrawable mBackground;
    private int swipeBackgroundColor;
    private int intrinsicWidth;
    private int intrinsicHeight;
    private Drawable deleteDrawable;
    private int dragBackgroundColor;
    private boolean isDraggable = false, isSwipeLeft = false,isSwipeRight = false;
    private int rightSwipeBackgroundColor, intrinsicWidthRightSwipeDrawable,intrinsicHeightRightSwipeDrawable;
    private Drawable rightSwipeDrawable;
    /**
     * Paint in CLEAR mode, used to erase the area painted during a swipe once it is cancelled.
     */
    private Paint mClearPaint;
    /**
     * First source and latest target of the current drag. Both are null outside a drag and are
     * reset in clearView.
     */
    private Integer mFrom = null;
    private Integer mTo = null;

    public RecyclerViewHelperCallback(Context context, RecyclerView rv, int swipeBackgroundColor, int dragBackgroundColor, int deleteDrawable) {
        mContext = context;
        mBackground = new ColorDrawable();
        // The constructor takes resource ids and resolves them once here.
        this.swipeBackgroundColor = ContextCompat.getColor(context, swipeBackgroundColor);
        this.dragBackgroundColor = ContextCompat.getColor(context, dragBackgroundColor);
        mClearPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        this.deleteDrawable = ContextCompat.getDrawable(mContext, deleteDrawable);
        // The icon size is cached for the layout math in onChildDraw.
        intrinsicWidth = this.deleteDrawable.getIntrinsicWidth();
        intrinsicHeight = this.deleteDrawable.getIntrinsicHeight();


        recyclerView = rv;

        final DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        PX_5DP = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm));
    }

    public void setDraggable(boolean draggable) {
        isDraggable = draggable;
    }

    public void setSwipeLeft(boolean swipeLeft) {
        isSwipeLeft = swipeLeft;
    }

    /**
     * Right-swipe drawing uses only the color, drawable and sizes set here. Each call resolves the
     * resource ids again.
     */
    public void setSwipeRight(boolean swipeRight,int rightSwipeBackgroundColor, int rightSwipeDrawable) {
        isSwipeRight = swipeRight;

        this.rightSwipeBackgroundColor  = ContextCompat.getColor(mContext, rightSwipeBackgroundColor);

        this.rightSwipeDrawable = ContextCompat.getDrawable(mContext, rightSwipeDrawable);
        intrinsicWidthRightSwipeDrawable = this.rightSwipeDrawable.getIntrinsicWidth();
        intrinsicHeightRightSwipeDrawable = this.rightSwipeDrawable.getIntrinsicHeight();
    }

    public void setOnDraggedListener(OnDraggedListener onDraggedListener) {
        this.onDraggedListener = onDraggedListener;
    }

    public void setOnSwipedListener(OnSwipedListener onSwipedListener) {
        this.onSwipedListener = onSwipedListener;
    }

    public void setOnRightSwipedListener(OnSwipedListener onSwipedListener) {
        this.onRightSwipedListener = onSwipedListener;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // A row must travel half its width to count as swiped.
        return 0.5f;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        final int standardSpeed = super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll);
        // limit the auto-scroll speed to PX_5DP in either direction
        int clampedSpeed = standardSpeed;
        // Auto-scroll while dragging near an edge is limited to PX_5DP per call in either
        // direction.
        if (clampedSpeed > PX_5DP)
            clampedSpeed = PX_5DP;
        // For example, with PX_5DP at 10, a default speed of 40 becomes 10 and -40 becomes -10.
        return clampedSpeed < -PX_5DP ? -PX_5DP : clampedSpeed;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Rows whose holder extends StaticViewHolder, such as the adapter's EmptyViewHolder, get
        // no movement flags.
        if (viewHolder instanceof StaticViewHolder) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = 0;
        if (isDraggable)
        dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = 0;
        if(isSwipeLeft)
        swipeFlags = ItemTouchHelper.LEFT;
        // Both swipe directions can combine; with left and right enabled the flags are LEFT|RIGHT.
        if(isSwipeRight)
            swipeFlags = swipeFlags | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolderFrom, RecyclerView.ViewHolder viewHolderTo) {
        //source is the list item currently being dragged, target is the list item being dragged into
        if (viewHolderFrom.getItemViewType() != viewHolderTo.getItemViewType()) {
            return false;
        }
        // Only the first move of a gesture sets mFrom. A drag through steps 2→3, 3→4 and 4→5
        // therefore reports a drop from 2 to 5.
        if (mFrom == null) {
            mFrom = viewHolderFrom.getAdapterPosition();

        }
        mTo = viewHolderTo.getAdapterPosition();
        if (onDraggedListener != null) {
            // Each report is a single step, and the listener applies it immediately.
            onDraggedListener.onDragging(viewHolderFrom.getAdapterPosition(), viewHolderTo.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A drag with no accepted move leaves mTo null and reports no drop. Swipes also pass
        // through here but never set these fields.
        if (mFrom != null && mTo != null && onDraggedListener != null) {
            onDraggedListener.onDrop(mFrom, mTo);
        }
        mFrom = null;
        mTo = null;

        // Restores the alpha that the left-swipe fade lowered.
        viewHolder.itemView.setAlpha(ALPHA_FULL);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Any direction other than LEFT is handled as a right swipe.
        if(direction == ItemTouchHelper.LEFT) {
            if (onSwipedListener != null) {
                onSwipedListener.onSwiped(viewHolder.getAdapterPosition());
            }
        }
        else{
            if (onRightSwipedListener != null) {
                onRightSwipedListener.onSwiped(viewHolder.getAdapterPosition());
                // Rebinds the row after the right-swipe listener has run.
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyItemChanged(viewHolder.getAdapterPosition());
                }
            }
        }

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;

        // While dragging, dragBackgroundColor is painted within the row's bounds before the
        // default drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            mBackground.setColor(dragBackgroundColor);
            mBackground.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getRight(), itemView.getBottom());
            mBackground.draw(c);
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        } else {
            if (dX < 0) {
                // The fade grows with distance; 300 px left on a 600 px row gives an alpha of 0.5.
                float alpha = ALPHA_FULL - Math.abs(dX) / viewHolder.itemView.getWidth();
                viewHolder.itemView.setAlpha(alpha);
            }
            int itemHeight = itemView.getHeight();
            // A dX of zero with no finger down means the row has settled back after a swipe was
            // released.
            boolean isCanceled = dX == 0f && !isCurrentlyActive;

            if (isCanceled) {
                clearCanvas(c, itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                return;
            }
            if (dX < 0) {
                // Draw the delete background
                mBackground.setColor(swipeBackgroundColor);
                mBackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                mBackground.draw(c);

                //calculate position of delete icon
                int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                // The icon is centered vertically, and its horizontal margin equals the vertical
                // gap. A 100 px row with a 40 px icon gives a margin of 30.
                int deleteIconMargin = (itemHeight - intrinsicHeight) / 2;
                int deleteIconBottom = deleteIconTop + intrinsicHeight;
                // The icon's inset from the right edge is -margin - dX/2, clamped up to margin.
                // With a margin of 30 it stays 30 until dX passes -120; at dX -200 it is 70.
                int deleteIconRight = (int) (-deleteIconMargin - (dX / 2f));
                if (deleteIconRight < deleteIconMargin) {
                    deleteIconRight = deleteIconMargin;
                }
                int deleteIconLeft = itemView.getRight() - deleteIconRight - intrinsicWidth;
                int deleteIconRightOrigin = itemView.getRight() - deleteIconRight;

                // Draw the delete icon
                deleteDrawable.setBounds(deleteIconLeft, deleteIconTop, deleteIconRightOrigin, deleteIconBottom);
                deleteDrawable.draw(c);
            } else if (isSwipeRight) {
                // Draw the right swipe background
                mBackground.setColor(rightSwipeBackgroundColor);
                // The background spans from the row's left edge to dX pixels past it.
                mBackground.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + (int) dX, itemView.getBottom());
                mBackground.draw(c);

                //calculate position of right swipe icon
                int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeightRightSwipeDrawable) / 2;
                int deleteIconMargin = (itemHeight - intrinsicHeightRightSwipeDrawable) / 2;
                int deleteIconBottom = deleteIconTop + intrinsicHeightRightSwipeDrawable;
                // Mirrors the left-swipe layout from the row's left edge: the inset is dX/2 -
                // margin, never less than margin. With a margin of 30 and dX 200 it is 70.
                int deleteIconLeft = (int) ((-deleteIconMargin) + (dX / 2f));
                if (deleteIconLeft < deleteIconMargin) {
                    deleteIconLeft = deleteIconMargin;
                }
                int deleteIconRightOrigin = deleteIconLeft + intrinsicWidthRightSwipeDrawable;
                // Draw the right swipe icon
                rightSwipeDrawable.setBounds(itemView.getLeft() + deleteIconLeft, deleteIconTop, itemView.getLeft() + deleteIconRightOrigin, deleteIconBottom);
                rightSwipeDrawable.draw(c);
            }

            // The default drawing then translates the row by dX.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    private void clearCanvas(Canvas c, Float left, Float top, Float right, Float bottom) {
        c.drawRect(left, top, right, bottom, mClearPaint);
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        return super.getSwipeVelocityThreshold(defaultValue);
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // Five times the default, so a fling must be much faster to swipe away a row that has not
        // passed the half-width threshold.
        return defaultValue * 5;
    }


    /**
     * onDragging fires for each accepted move step. onDrop fires once per gesture with the first
     * source and last target.
     */
    public interface OnDraggedListener {
        public void onDrop(int from, int to);

        public void onDragging(int from, int to);
    }

    public interface OnSwipedListener {
        public void onSwiped(int position);
    }
}
