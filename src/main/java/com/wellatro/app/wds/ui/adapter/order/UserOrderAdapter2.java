/*
 * Shows a user's orders in a RecyclerView as one card per order: project image, project name,
 * formatted support amount, order time with seconds trimmed, and order number. onCreateViewHolder
 * and onBindViewHolder only delegate to the typed inflateViewHolder and bindViewHolder.
 * bindViewHolder casts each list item to a UserOrder and hands it to OrderViewHolder.bind. bind
 * stores the order on the card under tag_data, and one shared click listener reads it back when
 * the card is tapped.
 */
package com.wellatro.app.wds.ui.adapter.order;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.commonInterface.ProjectInfo;
import com.wellatro.app.wds.bean.response.ResponseUserOrderList;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.utils.DateUtils;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;
import com.wellatro.app.wds.ui.view.RoundedImageView;

import java.util.List;

public class UserOrderAdapter2 extends BaseRecyclerAdapter {
	/**
	 * Shared by every row and holds no per-row state: it reads whatever bind last stored under
	 * tag_data, so it stays correct after views are recycled. It opens the project detail only
	 * when that object is a ProjectInfo; any other tag, including null, is ignored.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object data = v.getTag(R.id.tag_data);
			if (data instanceof ProjectInfo) {
				ProjectInfo project = (ProjectInfo) data;

				Navigator.openProjectDetail(context, project);
			}
		}
	};

	public UserOrderAdapter2(Context context, List dataList) {
		super(context, dataList);
	}

	public OrderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with a null parent, so the item root's layout attributes are not resolved
		// against the RecyclerView.
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_order_time, null);
		return new OrderViewHolder(itemView);
	}

	public void bindViewHolder(OrderViewHolder viewHolder, int position) {
		if (viewHolder != null) {
			// The cast is unchecked, so the data list must hold only UserOrder items or nulls;
			// bind skips nulls.
			viewHolder.bind((ResponseUserOrderList.UserOrder) getItem(position));
		}
	}

	@Override
	public int getItemCount() {
		return super.getItemCount();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// This cast holds because onCreateViewHolder only ever returns an OrderViewHolder.
		bindViewHolder((OrderViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	protected class OrderViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
		private CardView cardView;
		private RoundedImageView projectImage;
		private TextView titleView;
		private TextView supportMoneyView;
		private TextView supportTimesView;
		private TextView orderIdView;

		public OrderViewHolder(View view) {
			super(view);
			bindViews(view);
		}

		public void bindViews(View view) {
			cardView = (CardView) view.findViewById(R.id.card_view);
			projectImage = (RoundedImageView) view.findViewById(R.id.iv_image);
			titleView = (TextView) view.findViewById(R.id.tv_title);
			supportMoneyView = (TextView) view.findViewById(R.id.tv_support_money);
			supportTimesView = (TextView) view.findViewById(R.id.tv_support_times);
			orderIdView = (TextView) view.findViewById(R.id.tv_orderId);

			// The listener is attached once at creation so the card reacts even before its first
			// bind.
			cardView.setOnClickListener(itemClickListener);
		}

		public void bind(ResponseUserOrderList.UserOrder order) {
			if (order != null) {
				ImageManager.getInstance().displayRoundCircle(order.getProjectImage(), projectImage, R.drawable.default_project_left, R.drawable.default_project_left);
				titleView.setText(order.getProjectName());
				// The raw amount goes through TextHelper.formatThousands and is then inserted into
				// the format_support_money string resource.
				supportMoneyView.setText(context.getString(R.string.format_support_money, TextHelper.formatThousands(order.getNew_order_amount())));
				supportTimesView.setText(DateUtils.trimSeconds(order.getOrder_time()));
				orderIdView.setText(context.getString(R.string.format_order_no, order.getOrder_id()));

				// The tag is refreshed on every bind so a recycled card reports the order it now
				// shows. A null order leaves the previous tag and texts in place.
				cardView.setTag(R.id.tag_data, order);
				cardView.setOnClickListener(itemClickListener);
			}
		}


	}

}
