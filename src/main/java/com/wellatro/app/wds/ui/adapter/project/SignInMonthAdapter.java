/*
 * Shows a list of months, each row holding a ShareGridView filled by its own
 * SignInCalendarAdapter. The outer list has one entry per month, and each entry is a list of day
 * items. The shared date string is passed down unchanged to every day adapter.
 */
package com.wellatro.app.wds.ui.adapter.project;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.project.SignInItemInfo;
import com.wellatro.app.wds.model.utils.ViewHolder;
import com.wellatro.app.wds.ui.view.ShareGridView;

import java.util.List;

public class SignInMonthAdapter extends BaseAdapter {

    private Context context;
    private List<List<SignInItemInfo>> monthItems;
    /**
     * Holds only the day adapter built by the most recent getView call.
     */
    private SignInCalendarAdapter dayAdapter;
    private String date;

    public SignInMonthAdapter(Context context, List<List<SignInItemInfo>> monthItems, String date) {
        this.context = context;
        this.monthItems = monthItems;
        this.date = date;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView index it directly.
        return monthItems == null ? 0 : monthItems.size();
    }

    @Override
    public Object getItem(int position) {
        return monthItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, R.layout.sign_in_share_item, convertView, parent);

        ShareGridView gridView = (ShareGridView) viewHolder.getView(R.id.grid_view);
        // A fresh day adapter is built for each bind. A null or empty month list clears the grid's
        // adapter.
        if (monthItems.get(position) != null && monthItems.get(position).size() != 0) {
            // The same date is handed to every month, so only the cell matching it gets the extra
            // month label.
            dayAdapter = new SignInCalendarAdapter(context, monthItems.get(position), date);
            gridView.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();
        } else {
            gridView.setAdapter(null);
        }
        return viewHolder.getRootView();
    }
}
