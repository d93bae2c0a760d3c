/*
 * Adapts RecyclerView's ItemTouchHelper to a list that supports drag-to-reorder and swipe-away,
 * forwarding each accepted move and each swipe to an OnItemMoveListener as adapter positions. View
 * holders that implement ItemTouchViewHolder are told when a gesture picks them up and when it
 * ends, so they can restyle themselves. Grid layouts can be dragged in four directions but not
 * swiped. Linear layouts drag along one axis and swipe toward the start or end.
 */
package com.wellatro.app.wds.model.recycler;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemDragCallback extends ItemTouchHelper.Callback {

    private final OnItemMoveListener listener;
    /**
     * 0 means a horizontal list; any other value is treated as vertical.
     */
    private int orientation = 0;

    public ItemDragCallback(OnItemMoveListener listener, int orientation) {
        this.listener = listener;
        this.orientation = orientation;
    }

    protected boolean isHorizontal() {
        return orientation == 0;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only active drag or swipe states notify the holder; the return to idle is reported
        // through clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder velocity = (ItemTouchViewHolder) viewHolder;
            velocity.onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // With a GridLayoutManager the swipe flags are 0, so no grid item can be swiped even
        // though swiping is enabled. A linear list built with orientation 1 drags UP/DOWN and
        // swipes START/END.
        return recyclerView.getLayoutManager() instanceof GridLayoutManager ?
                makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) :
                makeMovementFlags(isHorizontal() ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Moves between items of different view types are neither reported nor accepted; returning
        // false keeps ItemTouchHelper from treating the two items as swapped.
        boolean sameType = source.getItemViewType() == target.getItemViewType();
        if (sameType) {
            this.listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        }

        return sameType;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Only the position is forwarded; removing the item from the data and notifying the
        // adapter is left to the listener.
        this.listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // fade the item out as it is swiped away
            float alpha = 1.0F - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            // With a 400 px wide item dragged by dX = -100, alpha is 1 - 100/400 = 0.75, and it
            // reaches 0 at a full-width swipe.
            viewHolder.itemView.setAlpha(alpha);
            // The superclass draw is skipped for swipes, so this branch must apply the horizontal
            // offset itself.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores full opacity; a recycled view would otherwise keep the faded alpha left by a
        // swipe.
        viewHolder.itemView.setAlpha(1.0F);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemCleared();
        }
    }
}
