/*
 * Lists project updates in a RecyclerView. Its callbacks forward to createHolder and bindHolder,
 * which inflate item_update into an UpdateViewHolder and pass each ResponseUpdateList.UpdateItem
 * to bindData. UpdateViewHolder does all display work; this adapter only supplies the layout, the
 * context and the data.
 */
package com.wellatro.app.wds.ui.adapter.project.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.ResponseUpdateList;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;
import com.wellatro.app.wds.ui.holder.UpdateViewHolder;

import java.util.List;

public class ProjectUpdateAdapter extends BaseRecyclerAdapter {
    public ProjectUpdateAdapter(Context context, List list) {
        super(context, list);
    }

    public UpdateViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_update, null);
        // UpdateViewHolder is not an inner class, so the context is passed to it explicitly.
        return new UpdateViewHolder(this.context, view);
    }

    public void bindHolder(UpdateViewHolder holder, int position) {
        if(holder == null) {
            return;
        }

        // Each list element must be an UpdateItem or null; any other element type throws
        // ClassCastException.
        holder.bindData(((ResponseUpdateList.UpdateItem)this.getItem(position)));
    }

    public int getItemCount() {
        return super.getItemCount();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder(((UpdateViewHolder)holder), position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }
}
