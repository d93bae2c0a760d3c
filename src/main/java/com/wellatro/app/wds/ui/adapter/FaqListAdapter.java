/*
 * Shows FAQ entries in rows built in code, with a larger title above a smaller answer that is
 * hidden when empty. Each bound row carries its entry as a view tag. One shared click listener
 * reads that tag back and opens the entry's link as an in-app web page, but only when the link is
 * a valid URL.
 */
package com.wellatro.app.wds.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.ResponseFAQ;
import com.wellatro.app.wds.session.Navigator;

import java.util.List;

/**
 * 常见问题列表：每行显示问题和解答。有链接的问题点击后在应用内打开该页面。
 */
public class FaqListAdapter extends BaseRecyclerAdapter<ResponseFAQ.ListEntity, FaqListAdapter.FaqViewHolder> {

    public FaqListAdapter(Context context, List<ResponseFAQ.ListEntity> dataList) {
        super(context, dataList);
    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 行布局在代码中构建：问题在上，解答在下
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.VERTICAL);
        // Padding is 15 scaled by App.density, e.g. 15 × 2.0 = 30 px on each side.
        int padding = (int) (App.density * 15);
        itemView.setPadding(padding, padding, padding, padding);
        // RecyclerView.LayoutParams make the row fill the list's width and wrap its two lines.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView titleView = new TextView(context);
        // The ids let bindViews find the views with findViewById, as it would in an inflated
        // layout.
        titleView.setId(R.id.tv_title);
        titleView.setTextSize(16);
        itemView.addView(titleView);
        TextView contentView = new TextView(context);
        contentView.setId(R.id.tv_content);
        contentView.setTextSize(14);
        itemView.addView(contentView);
        return new FaqViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FaqViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    protected class FaqViewHolder extends BaseViewHolder<ResponseFAQ.ListEntity> {
        private TextView titleView;
        private TextView contentView;

        public FaqViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        @Override
        public void bindViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }

        @Override
        public void bind(ResponseFAQ.ListEntity item) {
            if (item != null) {
                titleView.setText(item.getTitle());
                contentView.setText(item.getContent());
                // Visibility is reset on every bind because holders are reused; a row hidden once
                // would otherwise stay hidden.
                contentView.setVisibility(TextUtils.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
                // The entry is stored on the row so the single shared listener knows which item
                // was clicked.
                itemView.setTag(R.id.tag_data, item);
                itemView.setOnClickListener(clickListener);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object data = v.getTag(R.id.tag_data);
            // The instanceof check also covers a row that was never bound, whose tag is null.
            if (data instanceof ResponseFAQ.ListEntity) {
                ResponseFAQ.ListEntity item = (ResponseFAQ.ListEntity) data;
                // 没有有效链接的问题只展示解答
                if (URLUtil.isValidUrl(item.getLinks())) {
                    Navigator.openWebPage(context, item.getLinks(), item.getTitle());
                }
            }
        }
    };
}
