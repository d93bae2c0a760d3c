/*
 * Shows zones as a plain list of names and reports a tapped zone to a listener. The adapter keeps
 * no selection, so each tap simply forwards the ZoneInfo stored on the tapped row. Without a
 * listener, taps do nothing.
 */
package com.wellatro.app.wds.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.ZoneInfo;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;

import java.util.List;

public class ZoneAdapter extends BaseRecyclerAdapter<ZoneInfo, ZoneAdapter.ZoneViewHolder> {

    public interface OnZoneSelectListener{
        public void onSelect(ZoneInfo zoneInfo);
    }
    private OnZoneSelectListener listener;

    /**
     * The shared click handler reads the ZoneInfo from the tag that bind sets on the row view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tagObject = v.getTag(R.id.tag_data);
            if(tagObject instanceof ZoneInfo){
                if(listener != null){
                    listener.onSelect((ZoneInfo) tagObject);
                }
            }
        }
    };

    public ZoneAdapter(Context context, List<ZoneInfo> arrItems) {
        super(context, arrItems);
    }

    @Override
    public ZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_report, null);
        ZoneViewHolder viewHolder = new ZoneViewHolder(itemView);
        return viewHolder;
    }

    public void setListener(OnZoneSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ZoneViewHolder viewHolder, int position) {
        if(viewHolder != null){
            viewHolder.bind(getItem(position), position);
        }
    }

    protected class ZoneViewHolder extends BaseViewHolder<ZoneInfo>{

        private View rowView;
        private TextView nameView;

        public ZoneViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        @Override
        public void bindViews(View itemView) {
            // Clicks are attached to the rl_item view rather than to the whole item view, so only
            // taps inside that view select the zone.
            rowView = itemView.findViewById(R.id.rl_item);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void bind(ZoneInfo zoneInfo, int position) {
            super.bind(zoneInfo);
            if(zoneInfo != null){
                // Gravity is reapplied on every bind, so the name is always left-aligned and
                // vertically centred whatever the layout sets.
                nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                nameView.setText(zoneInfo.getName());
                rowView.setTag(R.id.tag_data, zoneInfo);
                rowView.setOnClickListener(clickListener);
            }
        }
    }
}
