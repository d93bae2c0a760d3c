/*
 * Renders one month of sign-in days as grid cells. Each SignInItemInfo drives its own cell: the
 * day number and its color, an optional month label, a year label that replaces the day number,
 * and a sign mark. The date passed to the constructor picks out the cell that also shows a month
 * label. getMonthName turns a month-number string into a name from the month_array resource.
 */
package com.wellatro.app.wds.ui.adapter.project;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.project.SignInItemInfo;
import com.wellatro.app.wds.model.utils.ViewHolder;

import java.util.List;

public class SignInCalendarAdapter extends BaseAdapter {

    private Context context;
    private List<SignInItemInfo> signInItems;
    private Resources resources;
    private String date;

    public SignInCalendarAdapter(Context context, List<SignInItemInfo> signInItems, String date) {
        this.context = context;
        this.signInItems = signInItems;
        resources = context.getResources();
        this.date = date;
    }

    /**
     * Converts a 1-based month string to a 0-based index, e.g. "3" reads month_array[2]. A
     * non-numeric string throws NumberFormatException, and a value outside the array's range
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getMonthName(String month) {
        int monthVaule = Integer.valueOf(month) - 1;
        String[] vaule = resources.getStringArray(R.array.month_array);
        return vaule[monthVaule];
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still index it directly.
        return signInItems == null ? 0 : signInItems.size();
    }

    @Override
    public Object getItem(int position) {
        return signInItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, R.layout.sign_in_item_new,
                convertView, parent);
        TextView textView = (TextView) viewHolder.getView(R.id.day_text);
        TextView signImage = (TextView) viewHolder.getView(R.id.sign_bg);
        TextView yearText = (TextView) viewHolder.getView(R.id.year_text);
        TextView month = (TextView) viewHolder.getView(R.id.month);

        textView.setText(signInItems.get(position).getDay());
        if (signInItems.get(position).is_day()) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.line_border));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.calendar_text));
        }
        // A month label appears on a cell whose day is "1" while is_day is false, or on the cell
        // whose date equals the constructor's date. Every other cell gets an empty label, so a
        // recycled view loses its old text.
        if ("1".equals(signInItems.get(position).getDay()) && !signInItems.get(position).is_day())
        {
            month.setText(getMonthName(signInItems.get(position).getMonth()));
        } else {
            if (signInItems.get(position).getDate().equals(date)) {
                month.setText(getMonthName(signInItems.get(position).getMonth()));
            } else {
                month.setText("");
            }
        }
        // Year cells hide the day number with GONE and show the year in its place.
        if (signInItems.get(position).is_year()) {
            yearText.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            yearText.setText(signInItems.get(position).getYear());
        } else {
            yearText.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        }

        if (signInItems.get(position).is_sign()) {
            signImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the sign mark's space, so cells with and without a
            // mark are laid out alike.
            signImage.setVisibility(View.INVISIBLE);
        }
        return viewHolder.getRootView();
    }
}
