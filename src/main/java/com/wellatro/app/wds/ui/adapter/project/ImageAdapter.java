/*
 * Shows an editable grid of up to maxCount images plus a trailing add slot, and supports
 * drag-to-reorder and swipe-to-remove through OnItemMoveListener. ImageViewHolder shows a null
 * ImageInfo as the add-image button. Otherwise it displays a local bitmap or a remote URL, marks
 * position 0 as the cover and offers a delete control. One click listener either deletes the
 * tagged image, opens its URL, or asks the ImageActionListener to add one, depending on the tapped
 * view and its tag. setShowCover, setShowDelete and setMaxCount change what rows display and
 * rebind them all.
 */
package com.wellatro.app.wds.ui.adapter.project;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.project.ImageInfo;
import com.wellatro.app.wds.model.image.BitmapCache;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.recycler.ItemTouchViewHolder;
import com.wellatro.app.wds.model.recycler.OnItemMoveListener;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;

import java.util.Collections;
import java.util.List;

public class ImageAdapter extends BaseRecyclerAdapter implements OnItemMoveListener{
	private ImageActionListener listener;
	/**
	 * Upper bound on the number of rows returned by getItemCount, add slot included.
	 */
	private int maxCount = 9;
	private boolean showCover = true;
	private boolean showDelete = true;

	public interface ImageActionListener {
		void onAddClick();

		void onDeleteClick();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps on the delete control remove the tagged image. Any other tap comes from the
			// whole row and either opens the image URL or, when the row has no ImageInfo, calls
			// onAddClick.
			Object data = v.getTag(R.id.tag_data);
			switch (v.getId()) {
				case R.id.ll_delete:
					if (data instanceof ImageInfo) {
						// Removes by object rather than by position, so the right image goes even
						// after the row was dragged elsewhere since its last bind.
						dataList.remove(data);
						notifyDataSetChanged();

						if (listener != null) {
							listener.onDeleteClick();
						}
					}

					break;
				default:
					if(data instanceof ImageInfo){
						ImageInfo imageInfo = (ImageInfo)data;
						if (imageInfo != null && imageInfo.getIamgeUrl() != null) {
							Navigator.openImageUrl(context, imageInfo.getIamgeUrl());
						}
					}else{
						if(listener != null){
							listener.onAddClick();
						}
					}

					break;
			}
		}
	};


	public ImageAdapter(Context context, List dataList) {
		super(context, dataList);
	}

	public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_image, null);
		return new ImageViewHolder(itemView);
	}

	@Override
	public void onItemSwiped(int position) {
		// The position comes from the touch helper; notifyItemRemoved animates just that row out.
		dataList.remove(position);
		notifyItemRemoved(position);
	}

	public void setListener(ImageActionListener listener) {
		this.listener = listener;
	}

	public void bindViewHolder(ImageViewHolder viewHolder, int position) {
		if (viewHolder != null) {
			viewHolder.bind((ImageInfo) getItem(position), position);
		}
	}

	public void setShowCover(boolean showCover) {
		this.showCover = showCover;
		notifyDataSetChanged();
	}

	@Override
	public boolean onItemMoved(int fromPosition, int toPosition) {
		// Both positions must be inside dataList, so neither the add slot (at position
		// dataList.size()) nor a move onto it changes the data. The method returns true even when
		// the move is skipped.
		if (fromPosition < dataList.size() && toPosition < dataList.size()) {
			Collections.swap(dataList, fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);
		}

		return true;
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
		notifyDataSetChanged();
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {

		// Example with maxCount 9: 9 or more images give 9 rows and no add slot. 4 images with
		// showDelete give 5 rows, the fifth being the add slot; with showDelete false, 4 rows.
		if(super.getItemCount() >= maxCount){
			return maxCount;
		}

		// one extra slot for the "add image" item while editable
		if (showDelete) {
			return super.getItemCount() + 1;
		} else {
			return super.getItemCount();
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((ImageViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	protected class ImageViewHolder extends BaseViewHolder implements ItemTouchViewHolder {
		private ImageView imageView;
		private View deleteView;

		private TextView coverView;
		private View longTouchView;

		public ImageViewHolder(View view) {
			super(view);
			bindViews(view);
		}

		public void bindViews(View view) {
			imageView = (ImageView) view.findViewById(R.id.iv_image);
			deleteView = view.findViewById(R.id.ll_delete);
			coverView = (TextView) view.findViewById(R.id.tv_cover);
			longTouchView = view.findViewById(R.id.view_long_touch);
		}

		public void bind(ImageInfo info, int position) {
			if(info != null){
				// Images load only when the context is an Activity; otherwise the ImageView keeps
				// whatever a recycled row last showed. A local picUri, decoded through
				// BitmapCache, takes precedence over the remote URL.
				if(context instanceof Activity){
					if(info.getPicUri() != null){
						imageView.setImageBitmap(BitmapCache.loadBitmap((Activity) context, info.getPicUri()));
					}else {
						ImageManager.getInstance().display(info.getIamgeUrl(), imageView, R.drawable.default_authinfo, R.drawable.default_authinfo);
					}
				}

				deleteView.setVisibility(View.VISIBLE);
				// The cover label depends on the position passed at bind time, so it only moves to
				// a new first image after a rebind.
				if (position == 0) {
					coverView.setVisibility(View.VISIBLE);
				} else {
					coverView.setVisibility(View.GONE);
				}
				itemView.setOnClickListener(clickListener);
			}else{
				imageView.setImageResource(R.drawable.icon_choose_image);
				deleteView.setVisibility(View.GONE);
				coverView.setVisibility(View.GONE);
				itemView.setOnClickListener(clickListener);
			}

			// These flags override the per-item visibility chosen above.
			if (!showDelete) {
				deleteView.setVisibility(View.GONE);
			}

			if (!showCover) {
				coverView.setVisibility(View.GONE);
			}

			// Forces every cell to a 90dp square, converted to pixels with the app's screen
			// density.
			itemView.setLayoutParams(new RecyclerView.LayoutParams((int)(App.density * 90.0f),(int)(App.density * 90.0f)));

			// info is null for the add slot, which makes the listener fall through to onAddClick.
			deleteView.setTag(R.id.tag_data, info);
			deleteView.setOnClickListener(clickListener);
			itemView.setTag(R.id.tag_data, info);
		}

		@Override
		public void onItemSelected() {
			longTouchView.setVisibility(View.GONE);
			ViewCompat.setAlpha(itemView, 0.6f);
		}

		@Override
		public void onItemCleared() {
			longTouchView.setVisibility(View.GONE);
			ViewCompat.setAlpha(itemView, 1.0f);
			// Rebinds every row after a drag so bind positions and the cover label match the new
			// order.
			notifyDataSetChanged();
		}
	}

}
