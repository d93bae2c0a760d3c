/*
 * Binds one update item in a list: the author's avatar and name, a count, formatted text, the
 * publish time and the item's images. initViews finds the views and prepares an image grid whose
 * adapter is fed by the holder's imagesUrl list. bindData fills the views, picks one of three
 * image layouts by thumbnail count, and then tags the clickable views with the data they open. A
 * single click listener reads those tags to open the author's user page or the full-size single
 * image.
 */
package com.wellatro.app.wds.ui.holder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.ResponseUpdateList;
import com.wellatro.app.wds.model.image.ImageLoader;
import com.wellatro.app.wds.model.utils.DateUtils;
import com.wellatro.app.wds.model.utils.RecyclerViewUtils;
import com.wellatro.app.wds.model.utils.StringUtils;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.ImageGridAdapter;
import com.wellatro.app.wds.ui.view.RoundedImageView;

import java.util.ArrayList;

public class UpdateViewHolder extends BaseHolder {

    private TextView contentText;
    private TextView publishTime;
    private RecyclerView imagesRecyclerView;
    private TextView userName;
    private TextView actionNum;
    private ImageView oneImage;
    private View oneImageContainer;
    private ImageGridAdapter adapter;
    private RoundedImageView userIcon;
    private View transView;

    /**
     * Replaced in initViews before the adapter is built; later binds clear and refill this same
     * list, so the adapter keeps its reference.
     */
    private ArrayList<String> imagesUrl = new ArrayList<>();
    private LinearLayout moreImagesLayout;
    private LinearLayout userInfoLayout;

    public UpdateViewHolder(Context context,View itemView) {
        super(context, itemView);
        initViews(itemView);
    }

    public void initViews(View itemView){
        userInfoLayout = (LinearLayout) itemView.findViewById(R.id.user_info);
        userIcon = ( RoundedImageView) itemView.findViewById(R.id.iv_user_icon);
        userName = (TextView) itemView.findViewById(R.id.tv_user_name);
        actionNum = (TextView) itemView.findViewById(R.id.tv_action_num);
        publishTime = (TextView) itemView.findViewById(R.id.tv_publish_time);
        contentText = (TextView) itemView.findViewById(R.id.tv_content);
        oneImage = ( ImageView) itemView.findViewById(R.id.iv_one_image);
        moreImagesLayout = (LinearLayout) itemView.findViewById(R.id.ll_more_image);
        imagesRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_images);
        transView = itemView.findViewById(R.id.view_trans);
        oneImageContainer = itemView.findViewById(R.id.view_one_image);


        // The grid starts with three columns; bindData sets the span count again on every grid
        // bind because a recycled holder may have been switched to two.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context
                ,3);
        imagesRecyclerView.setLayoutManager(gridLayoutManager);
        imagesUrl = new ArrayList<>();
        adapter = new ImageGridAdapter(context,imagesUrl);
        adapter.setEditable(false);
        imagesRecyclerView.setAdapter(adapter);
        RecyclerViewUtils.setupGrid(context,imagesRecyclerView,3);
    }

    public void bindData(ResponseUpdateList.UpdateItem item){
        if(item != null){
            ImageLoader.getInstance().displayAvatar(item.getUser_logo(),
                    userIcon,R.drawable.default_icon,R.drawable.default_icon);

            userName.setText(item.getUsername());
            actionNum.setText(context.getString(R.string.format_update_num,item.getNum()));

            CharSequence content = StringUtils.formatContent(item.getContent());
            contentText.setText(content);

                publishTime.setText(DateUtils.formatTimestamp(item.getCtime()));


            // Both image areas are hidden first, so a recycled holder does not show the previous
            // item's images unless a branch below reveals them.
            moreImagesLayout.setVisibility(View.GONE);
            oneImageContainer.setVisibility(View.GONE);

            //设置两种风格的图片布局显示
            if(item.getImg_thumb_list()!=null && item.getImg_thumb_list().size() > 0){
                moreImagesLayout.setVisibility(View.VISIBLE);
                // The grid is made visible before branching; the single-image case hides its
                // parent layout instead.
                oneImageContainer.setVisibility(View.GONE);
                imagesRecyclerView.setVisibility(View.VISIBLE);
                // A single thumbnail uses the large single-image view instead of the grid.
                if(item.getImg_thumb_list().size() == 1){
                    moreImagesLayout.setVisibility(View.GONE);
                    oneImageContainer.setVisibility(View.VISIBLE);
                    oneImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(item.getImg_thumb_list().get(0), oneImage,
                            R.drawable.default_project_detail, R.drawable.default_project_detail);
                    // The tag holds the full-size URL when img_list has an entry and falls back to
                    // the thumbnail otherwise; the click listener opens whatever string it finds
                    // here.
                    oneImage.setTag(R.id.tag_data,item.getImg_list() != null && !item.getImg_list().isEmpty()
                            ? item.getImg_list().get(0) : item.getImg_thumb_list().get(0));
                }else{
                    // Four thumbnails are laid out as a 2×2 grid with the overlay view shown; any
                    // other count of two or more, for example three or five, goes to the
                    // three-column grid with the overlay hidden.
                    if(item.getImg_thumb_list().size() == 4){
                        moreImagesLayout.setVisibility(View.VISIBLE);
                        imagesRecyclerView.setVisibility(View.VISIBLE);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(context
                                ,2);
                        imagesRecyclerView.setLayoutManager(gridLayoutManager);
                        imagesUrl.clear();
                        imagesUrl.addAll(item.getImg_thumb_list());
                        // The adapter receives the thumbnails for display and the full-size list
                        // alongside them, which may be null.
                        adapter.setData(imagesUrl,item.getImg_list());
                        imagesRecyclerView.setVisibility(View.VISIBLE);
                        transView.setVisibility(View.VISIBLE);
                        RecyclerViewUtils.setupGrid(context,imagesRecyclerView,2);
                    }else{
                        transView.setVisibility(View.GONE);
                        moreImagesLayout.setVisibility(View.VISIBLE);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(context
                                ,3);
                        imagesRecyclerView.setLayoutManager(gridLayoutManager);
                        imagesUrl.clear();
                        imagesUrl.addAll(item.getImg_thumb_list());
                        adapter.setData(imagesUrl,item.getImg_list());
                        imagesRecyclerView.setVisibility(View.VISIBLE);
                        RecyclerViewUtils.setupGrid(context,imagesRecyclerView,3);
                    }
                }
            }else{
                moreImagesLayout.setVisibility(View.GONE);
                oneImageContainer.setVisibility(View.GONE);
            }

            // The tags are rewritten on each bind, so clicks on a recycled row act on its current
            // item.
            userIcon.setTag(R.id.tag_data,item);
            userName.setTag(R.id.tag_data,item);
            contentText.setTag(R.id.tag_data,item);

            // One listener instance serves every view and tells them apart by view id.
            contentText.setOnClickListener(clickListener);
            oneImage.setOnClickListener(clickListener);
            userIcon.setOnClickListener(clickListener);
            userName.setOnClickListener(clickListener);
        }
    }

    /**
     * Created as a field initializer, so it exists before the constructor body and before any
     * bind.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag(R.id.tag_data);
            ResponseUpdateList.UpdateItem updateItem = null;
            // The single-image view carries a String tag rather than an item, so updateItem stays
            // null for it.
            if(object instanceof  ResponseUpdateList.UpdateItem){
                updateItem = (ResponseUpdateList.UpdateItem) object;
            }
            switch (v.getId()){
                case R.id.iv_user_icon:
                case R.id.tv_user_name:
                    if(updateItem != null){
                        Navigator.openUserPage(context,updateItem.getUser_id());
                    }
                    break;
                case R.id.iv_one_image:
                    // Only the single-image view reaches this case, and its tag is the URL chosen
                    // in bindData.
                    if(object instanceof String){
                        Navigator.openImageUrl(context,(String)object);
                    }

                    break;
            }
        }
    };

}
