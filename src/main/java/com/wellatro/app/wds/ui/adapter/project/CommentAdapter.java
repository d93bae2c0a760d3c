/*
 * Renders a comment thread in which each top-level comment row shows avatar, name, content and
 * time, plus a nested list of its replies that grows on demand. CommentViewHolder.bind fills the
 * row. For comments with replies, it inflates one reply view per visible reply into a
 * LinearLayout, each filled by a short-lived ReplyViewHolder. Every clickable view carries its
 * CommentItem under tag_data, and reply views also carry the top comment under tag_root_comment.
 * One shared listener dispatches on view id to the CommentActionListener given to setListener. The
 * number of visible replies is kept on the CommentItem itself, so an expanded thread stays
 * expanded when rows are rebound.
 */
package com.wellatro.app.wds.ui.adapter.project;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.ResponseCommentList;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.utils.DateUtils;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;
import com.wellatro.app.wds.ui.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseRecyclerAdapter {
	private CommentActionListener listener;
	/**
	 * Dispatches on the id of the tapped view and acts only when tag_data holds a CommentItem.
	 * With no listener set, only the show-more step in the last branch still does anything.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object data = v.getTag(R.id.tag_data);
			if (data instanceof ResponseCommentList.CommentItem) {
				switch (v.getId()) {
					// Reply views get this id in ReplyViewHolder.bind. The root tag tells the
					// receiver which thread the tapped reply belongs to.
					case R.id.item_reply_view:
						Object rootData = v.getTag(R.id.tag_root_comment);
						if (rootData instanceof ResponseCommentList.CommentItem) {
							ResponseCommentList.CommentItem rootItem = (ResponseCommentList.CommentItem) rootData;
							if (listener != null) {
								ResponseCommentList.CommentItem itemData = (ResponseCommentList.CommentItem) data;
								listener.onReplyClick(rootItem, itemData);
							}
						}
						break;
					case R.id.iv_comment:
					case R.id.tv_content:
						if (listener != null) {
							ResponseCommentList.CommentItem itemData = (ResponseCommentList.CommentItem) data;
							// A tap on a top-level comment's icon or text reports that comment as
							// both root and target.
							listener.onReplyClick(itemData, itemData);
						}
						break;
					case R.id.iv_icon:
					case R.id.tv_name:
						if (listener != null) {
							ResponseCommentList.CommentItem itemData = (ResponseCommentList.CommentItem) data;
							listener.onUserClick(itemData);
						}
						break;
					case R.id.iv_more:
						if (listener != null) {
							ResponseCommentList.CommentItem itemData = (ResponseCommentList.CommentItem) data;
							listener.onMoreClick(itemData);
						}
						// falls through: also shows more replies

					case R.id.iv_showall:

						// Raises the visible-reply count stored on the item, then rebinds all rows
						// so bind slices more of the reply list. It is reached from iv_showall
						// directly and from iv_more through the fall-through above.
						ResponseCommentList.CommentItem itemData = (ResponseCommentList.CommentItem) data;
						if (itemData != null) {
							itemData.addShowNumber();
							notifyDataSetChanged();
						}

						break;
				}
			}
		}
	};

	/**
	 * Callbacks for taps inside a comment row. For reply clicks, comment is the tapped item and
	 * rootComment is the top-level comment it sits under; both are the same object for top-level
	 * taps.
	 */
	public interface CommentActionListener {
		void onReplyClick(ResponseCommentList.CommentItem rootComment, ResponseCommentList.CommentItem comment);

        void onMoreClick(ResponseCommentList.CommentItem item);

		void onUserClick(ResponseCommentList.CommentItem item);

    }

	public CommentAdapter(Context context, List dataList) {
		super(context, dataList);
	}

	public CommentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
		return new CommentViewHolder(itemView);
	}

	/**
	 * Can be called at any time, because the click listener reads this field when a click happens;
	 * existing rows use the new listener without rebinding.
	 */
	public void setListener(CommentActionListener listener) {
		this.listener = listener;
	}

	public void bindViewHolder(CommentViewHolder viewHolder, int position) {
		if (viewHolder != null) {
			viewHolder.bind((ResponseCommentList.CommentItem) getItem(position));
		}
	}

	@Override
	public int getItemCount() {
		return super.getItemCount();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((CommentViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

    /**
     * Fills one inflated reply view inside a comment row and is never handed to the RecyclerView.
     * Only the single tv_name text view of the reply layout is bound.
     */
    protected class ReplyViewHolder extends BaseViewHolder {
        private TextView nameView;

        public ReplyViewHolder(View view) {
            super(view);
            bindViews(view);
        }

        public void bindViews(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_name);

        }

        public void bind(ResponseCommentList.CommentItem rootComment, ResponseCommentList.CommentItem comment) {
            if (comment != null) {
                // The reply item fills the text view itself through setSubReply.
                comment.setSubReply(context, nameView);
            }

            nameView.setTag(R.id.tag_data, comment);
            nameView.setTag(R.id.tag_root_comment, rootComment);

            // The id is overwritten so the shared listener can tell reply taps apart from taps on
            // a top-level name, which also uses tv_name.
            nameView.setId(R.id.item_reply_view);
            nameView.setOnClickListener(clickListener);

        }
    }

    protected class CommentViewHolder extends BaseViewHolder {
        private RoundedImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;
        private ImageView commentIconView;
        private ImageView moreIconView;

        private LinearLayout subCommentsLayout;
        private LinearLayout subsLayout;
        private ImageView showAllView;

        /**
         * Reused across binds and cleared first each time, so it only holds the replies currently
         * shown.
         */
        private List<ResponseCommentList.CommentItem> replyItems = new ArrayList<>();

        public CommentViewHolder(View view) {
            super(view);
            bindViews(view);
        }

        public void bindViews(View view) {

            avatarView = (RoundedImageView) view.findViewById(R.id.iv_icon);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            commentIconView = (ImageView) view.findViewById(R.id.iv_comment);
            moreIconView = (ImageView) view.findViewById(R.id.iv_more);

            subCommentsLayout = (LinearLayout) view.findViewById(R.id.ll_sub_comments);
            subsLayout = (LinearLayout) view.findViewById(R.id.ll_subs);

            showAllView = (ImageView) view.findViewById(R.id.iv_showall);
        }

        public void bind(ResponseCommentList.CommentItem item) {
            if (item != null) {

                ResponseCommentList.CommentItem.CUserinfoEntity userinfo = item.getC_userinfo();
                if (userinfo != null) {
                    ImageManager.getInstance().displayCircle(userinfo.getIcon(), avatarView, R.drawable.default_icon, R.drawable.default_icon);
                    nameView.setText(userinfo.getNickname());
                }

                contentView.setText(item.getSpannedContent());

                // The text colour is the same in both branches. Only the leading drawable differs:
                // it is set for items with a pay amount and cleared otherwise, so a recycled row
                // does not keep the icon.
                if (item.hasPayAmount()) {
                    contentView.setTextColor(ContextCompat.getColor(context, R.color.txt_gray));
                    contentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_support_comment, 0, 0, 0);
                } else {
                    contentView.setTextColor(ContextCompat.getColor(context, R.color.txt_gray));
                    contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                timeView.setText(DateUtils.formatTimestamp(item.getCtime()));
            }

            // Reply views are rebuilt on every bind. removeAllViews drops those left over from
            // whatever comment this recycled row showed before.
            if (item != null && item.hasReply()) {
                replyItems.clear();
                subsLayout.setVisibility(View.VISIBLE);
                subCommentsLayout.setVisibility(View.VISIBLE);

                subCommentsLayout.removeAllViews();

                // Makes sure at least one reply is visible the first time a comment with replies
                // is bound.
                if (item.isReplyNumberZero()) {
                    item.addShowNumber();
                }


                // Example: 5 replies and a show number of 2 gives the first 2 replies plus the
                // expand arrow; once the show number reaches 5, all replies show and the arrow
                // hides. subList(0, n) throws if n exceeds the size of getReply_content_list, so
                // that size and getAllReplyCount must agree.
                if (item.getShowReplyNumber() < item.getAllReplyCount()) {
                    replyItems.addAll(item.getReply_content_list().subList(0, item.getShowReplyNumber()));
                    showAllView.setVisibility(View.VISIBLE);
                } else {
                    replyItems.addAll(item.getReply_content_list());
                    showAllView.setVisibility(View.GONE);

                }

                for (ResponseCommentList.CommentItem replyItem : replyItems) {

                    if (replyItem != null) {

                        // Each reply gets its own view and holder, bound with the enclosing
                        // top-level comment as its root.
                        View itemView = LayoutInflater.from(context).inflate(R.layout.item_comment_reply, null);

                        ReplyViewHolder viewHolder = new ReplyViewHolder(itemView);
                        viewHolder.bind(item, replyItem);
                        subCommentsLayout.addView(itemView);

                    }
                }

            } else {
                // Hides all reply UI so a recycled row does not keep showing another comment's
                // replies.
                showAllView.setVisibility(View.GONE);
                subCommentsLayout.setVisibility(View.GONE);
                subsLayout.setVisibility(View.GONE);
            }

            // Tags are set even when item is null. Stale data from the previous bind is then
            // replaced by null, and the listener ignores taps on those views.
            avatarView.setTag(R.id.tag_data, item);
            nameView.setTag(R.id.tag_data, item);
            commentIconView.setTag(R.id.tag_data, item);
            moreIconView.setTag(R.id.tag_data, item);

            contentView.setTag(R.id.tag_data,item);
            contentView.setOnClickListener(clickListener);

            showAllView.setTag(R.id.tag_data, item);
            showAllView.setOnClickListener(clickListener);

            avatarView.setOnClickListener(clickListener);
            nameView.setOnClickListener(clickListener);
            commentIconView.setOnClickListener(clickListener);
            moreIconView.setOnClickListener(clickListener);
        }
    }
}
