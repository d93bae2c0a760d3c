/*
 * Lists confirmation entries, each row showing a circular avatar, nickname, relationship text and
 * content. The RecyclerView callbacks delegate to inflateViewHolder and bindViewHolder, which cast
 * each list item to ConfirmList. Tapping the avatar opens that user's page, using the user id from
 * the entry tagged on the view.
 */
package com.wellatro.app.wds.ui.adapter.project;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.project.ConfirmListInfo;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;
import com.wellatro.app.wds.ui.view.RoundedImageView;

import java.util.List;

public class ConfirmListAdapter extends BaseRecyclerAdapter {
	/**
	 * Only the avatar carries this listener. The entry is read back from tag_data at click time,
	 * so recycled rows open the user they currently show.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object data = v.getTag(R.id.tag_data);
			if (data instanceof ConfirmListInfo.ConfirmList) {
				ConfirmListInfo.ConfirmList confirmList = (ConfirmListInfo.ConfirmList) data;

				Navigator.openUserPage(context, confirmList.getUser_id());
			}
		}
	};

	public ConfirmListAdapter(Context context, List dataList) {
		super(context, dataList);
	}

	public ConfirmViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.confirm_list_item, null);
		return new ConfirmViewHolder(itemView);
	}

	public void bindViewHolder(ConfirmViewHolder viewHolder, int position) {
		if (viewHolder != null) {
			// Items must be ConfirmList or null. A null entry leaves the row's previous contents
			// and tag in place.
			viewHolder.bind((ConfirmListInfo.ConfirmList) getItem(position));
		}
	}

	@Override
	public int getItemCount() {
		return super.getItemCount();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((ConfirmViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	protected class ConfirmViewHolder extends BaseViewHolder {
		private RoundedImageView iconView;
		private TextView nameView;
		private TextView relationView;
		private TextView contentView;

		public ConfirmViewHolder(View view) {
			super(view);
			bindViews(view);
		}

		public void bindViews(View view) {
			iconView = (RoundedImageView) view.findViewById(R.id.iv_icon);
			nameView = (TextView) view.findViewById(R.id.tv_name);
			relationView = (TextView) view.findViewById(R.id.tv_relation);
			contentView = (TextView) view.findViewById(R.id.tv_content);
		}

		public void bind(ConfirmListInfo.ConfirmList confirmList) {
			if (confirmList != null) {
				// The same error drawable serves as both placeholder and failure image.
				ImageManager.getInstance().displayCircle(confirmList.getIcon(), iconView, R.drawable.default_icon_error, R.drawable.default_icon_error);
				nameView.setText(confirmList.getNickname());
				relationView.setText(confirmList.getRelationship_text());
				contentView.setText(confirmList.getContent());

				// The tag and listener are only set for non-null entries.
				iconView.setTag(R.id.tag_data, confirmList);
				iconView.setOnClickListener(itemClickListener);
			}
		}


	}

}
