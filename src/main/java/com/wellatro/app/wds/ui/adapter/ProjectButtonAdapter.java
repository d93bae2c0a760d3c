/*
 * Shows server-supplied buttons as centred text rows and forwards a tap on one to the listener set
 * with setButtonClickListener. Each bound row holds its item as a tag, which the single shared
 * click listener reads back.
 */
package com.wellatro.app.wds.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.ResponseProjectList;

import java.util.List;

/**
 * 项目管理面板中的按钮，每个按钮显示服务端给出的标题，点击后交给 OnButtonClickListener。
 */
public class ProjectButtonAdapter extends BaseRecyclerAdapter<ResponseProjectList.ButtonList, ProjectButtonAdapter.ButtonViewHolder> {

    /**
     * Callback that receives the item of the tapped button.
     */
    public interface OnButtonClickListener {
        void onButtonClick(ResponseProjectList.ButtonList item);
    }

    /**
     * Null until setButtonClickListener is called.
     */
    private OnButtonClickListener listener;

    public ProjectButtonAdapter(Context context, List<ResponseProjectList.ButtonList> dataList) {
        super(context, dataList);
    }

    public void setButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView button = new TextView(context);
        button.setId(R.id.tv_title);
        button.setGravity(Gravity.CENTER);
        // Vertical padding is 12 scaled by App.density, e.g. 12 × 3.0 = 36 px.
        int padding = (int) (App.density * 12);
        button.setPadding(0, padding, 0, padding);
        button.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ButtonViewHolder(button);
    }

    @Override
    public void onBindViewHolder(ButtonViewHolder holder, int position) {
        // getItem gives null for a position outside the list, and bind ignores it.
        holder.bind(getItem(position));
    }

    protected class ButtonViewHolder extends BaseViewHolder<ResponseProjectList.ButtonList> {
        private TextView titleView;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        @Override
        public void bindViews(View itemView) {
            // The row is the TextView itself, so no lookup is needed.
            titleView = (TextView) itemView;
        }

        @Override
        public void bind(ResponseProjectList.ButtonList item) {
            if (item != null) {
                titleView.setText(item.getTitle());
                // Tagging the item on the reused view lets one listener serve every row.
                titleView.setTag(R.id.tag_data, item);
                titleView.setOnClickListener(clickListener);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object data = v.getTag(R.id.tag_data);
            // The listener is read at tap time, so it may be set or replaced after binding; with
            // none set, taps do nothing.
            if (data instanceof ResponseProjectList.ButtonList && listener != null) {
                listener.onButtonClick((ResponseProjectList.ButtonList) data);
            }
        }
    };
}
