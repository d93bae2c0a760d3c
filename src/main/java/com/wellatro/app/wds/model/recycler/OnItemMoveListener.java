/*
 * Receives adapter positions from ItemDragCallback for each accepted move and each completed
 * swipe.
 */
package com.wellatro.app.wds.model.recycler;

public interface OnItemMoveListener {

    boolean onItemMoved(int fromPosition, int toPosition);

    void onItemSwiped(int position);
}
