/*
 * Callbacks through which ItemDragCallback tells a view holder that a gesture has picked it up and
 * that the gesture has ended.
 */
package com.wellatro.app.wds.model.recycler;

public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemCleared();
}
