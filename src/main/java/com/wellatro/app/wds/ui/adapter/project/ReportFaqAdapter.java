/*
 * Lists report FAQ titles in a RecyclerView and reports taps to an OnReportFaqListener. Each row
 * stores the position it had at bind time as a tag. The shared click listener treats the last
 * position as a "more" entry and every other position as a choice of that title. Taps do nothing
 * until setListener supplies a listener.
 */
package com.wellatro.app.wds.ui.adapter.project;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.ResponseReportFaqList;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;

import java.util.List;

public class ReportFaqAdapter extends BaseRecyclerAdapter {
    
    /**
     * Null until setListener is called; clicks are ignored while it is null.
     */
    private OnReportFaqListener listener;

    public ReportFaqAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    public ReportFaqViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_report, null);
        return new ReportFaqViewHolder(view);
    }

    public void setListener(OnReportFaqListener listener) {
        this.listener = listener;
    }

    public void bindHolder(ReportFaqViewHolder holder, int position) {
        if (holder != null) {
            holder.bind(((ResponseReportFaqList.ReportFaq) getItem(position)), position);
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ReportFaqViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    
    protected class ReportFaqViewHolder extends BaseViewHolder {
        
        private TextView titleView;
        
        public ReportFaqViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        @Override
        public void bindViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
        }

        public void bind(ResponseReportFaqList.ReportFaq bean, int position) {
            if (bean != null) {
                titleView.setText(bean.getTitle());
                
                // The position is boxed into an Integer tag, which is the type the instanceof
                // check in clickListener expects.
                itemView.setTag(R.id.tag_data, position);
                itemView.setOnClickListener(clickListener);
            }
        }
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Object data = v.getTag(R.id.tag_data);
            if (data instanceof Integer) {
                int position = (int) data;
                if (listener != null) {
                    // The last row always goes to onMoreClick instead of passing its title. For
                    // example, with five items, position 4 calls onMoreClick, and positions 0 to 3
                    // pass their titles to onItemClick. The position compared is the one recorded
                    // at bind time.
                    if (position == getItemCount()-1) {
                        listener.onMoreClick();
                    } else {
                        ResponseReportFaqList.ReportFaq item = 
                                (ResponseReportFaqList.ReportFaq) ReportFaqAdapter.this.getItem(position);
                        listener.onItemClick(item.getTitle());
                    }
                }
            }
        }
    };
    
    /**
     * onItemClick receives the tapped FAQ's title; onMoreClick is fired for the last row.
     */
    public interface OnReportFaqListener {
        
        public void onItemClick(String content);
        
        public void onMoreClick();
    }
}
