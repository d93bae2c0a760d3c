/*
 * Shows search results, each with a cover image, a title and an optional user name. Any part of
 * the title that matches the current keyword is drawn in the primary colour. A click opens a
 * detail screen chosen by the item's runtime type: topics open the active detail and projects open
 * the project detail. The keyword and the user-name switch are adapter-wide state, and changing
 * either one redraws every row.
 */
package com.wellatro.app.wds.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.SearchItem;
import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.bean.response.ResponseTopicList;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;

import java.util.List;

public class SearchAdapter extends BaseRecyclerAdapter<SearchItem, SearchAdapter.SearchViewHolder> {

    /**
     * An empty keyword turns highlighting off, because bind only highlights when
     * TextUtils.isEmpty(keyword) is false.
     */
    private String keyword = "";
    private boolean showUserName = false;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the SearchItem bound to the row. A result that is neither a topic nor a
            // project does nothing when clicked.
            Object tagObject = v.getTag(R.id.tag_data);
            if(tagObject instanceof ResponseTopicList.TopicItem){
                Navigator.openActiveDetail(context, (ResponseTopicList.TopicItem) tagObject);
            }else if(tagObject instanceof ResponseProjectList.ProjectItem){
                Navigator.openProjectDetail(context, (ResponseProjectList.ProjectItem) tagObject);
            }
        }
    };

    /**
     * The wildcard lets a list of any SearchItem subtype, such as topics or projects, be passed
     * directly.
     */
    public SearchAdapter(Context context, List<? extends SearchItem> arrItems) {
        super(context, arrItems);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_search, null);
        SearchViewHolder viewHolder = new SearchViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SearchViewHolder viewHolder, int position) {
        if(viewHolder != null){
            viewHolder.bind(getItem(position));
        }
    }

    /**
     * A null keyword also disables highlighting, since TextUtils.isEmpty treats null as empty.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    /**
     * This controls only the visibility of the user name and the title's gravity in bind. The name
     * text is set either way.
     */
    public void setShowUserName(boolean showUsername) {
        this.showUserName = showUsername;
        notifyDataSetChanged();
    }

    protected class SearchViewHolder extends BaseViewHolder<SearchItem>{

        private ImageView coverView;
        private TextView titleView;
        private TextView userNameView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);

        }

        @Override
        public void bindViews(View itemView) {
            coverView = (ImageView) itemView.findViewById(R.id.iv_image);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            userNameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void bind(SearchItem item) {
            if(item != null){
                titleView.setText(item.getTitle());
                userNameView.setText(item.getUserName());
                // highlight the search keyword inside the title
                if(!TextUtils.isEmpty(keyword)){
                    // This match check ignores case, and so does the indexOf that gives the span
                    // position below, so a title that differs from the keyword only in case is
                    // still highlighted.
                    if(item.getTitle() != null && item.getTitle().toLowerCase().contains(keyword.toLowerCase())){
                        // The builder starts from the plain title that was just set, so the span
                        // offsets computed from the title line up with its text.
                        SpannableStringBuilder spannableString = new SpannableStringBuilder(titleView.getText().toString()) ;
                        ForegroundColorSpan colorUnderline = new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)) ;
                        // For example, with the title "Green Park" and the keyword "park", the
                        // lowercase search gives start 6 and end 10, so "Park" is coloured.
                        int start = item.getTitle().toLowerCase().indexOf(keyword.toLowerCase());
                        int end = start + keyword.length();
                        // This keeps setSpan from ever receiving a negative start offset.
                        if(start >= 0){
                            spannableString.setSpan(colorUnderline , start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) ;
                        }
                        titleView.setText(spannableString);
                    }
                }
                // The same drawable resource is passed for both fallback arguments of the image
                // call.
                ImageManager.getInstance().displayRoundCircle(item.getImageUrl(), coverView, R.drawable.default_project_left, R.drawable.default_project_left);
                itemView.setTag(R.id.tag_data, item);
                itemView.setOnClickListener(clickListener);
            }
            // This block sits outside the null check, so the layout mode is applied even when the
            // item is null. With the name shown, the title sits at the top left above it. Without
            // the name, the title is centred vertically in the row.
            if(showUserName){
                userNameView.setVisibility(View.VISIBLE);
                titleView.setGravity(Gravity.TOP | Gravity.LEFT);
            }else{
                userNameView.setVisibility(View.GONE);
                titleView.setGravity(Gravity.CENTER_VERTICAL);
            }
        }
    }
}
