/*
 * RecyclerView holder base that keeps an optional Context for subclasses; the one-argument
 * constructor leaves context null.
 */
package com.wellatro.app.wds.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseHolder extends RecyclerView.ViewHolder {
    protected Context context;

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public BaseHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }
}
