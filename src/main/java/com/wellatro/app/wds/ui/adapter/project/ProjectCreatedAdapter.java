/*
 * Lists projects as cards with cover image, title, creator and amount raised. For TYPE_MY it adds
 * an options bar of action buttons. The RecyclerView callbacks delegate to the typed
 * inflateViewHolder and bindViewHolder, which pass each ProjectItem to ProjectViewHolder.bind.
 * bind picks the visible buttons from the project's status code and whether it has orders, then
 * tags each clickable view with the item. A shared listener turns a card tap into a detail
 * navigation and a button tap into an onItemAction call that carries a string resource id naming
 * the action. setType switches between TYPE_MY and TYPE_THEIRS and rebinds all rows.
 */
package com.wellatro.app.wds.ui.adapter.project;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;
import com.wellatro.app.wds.ui.fragment.my.project.ProjectCreatedFragment;
import com.wellatro.app.wds.ui.view.RoundedImageView;

import java.util.List;

public class ProjectCreatedAdapter extends BaseRecyclerAdapter {
	/**
	 * Receives option-button taps. Every use is null-checked, so those taps do nothing while it is
	 * unset.
	 */
	private com.wellatro.app.wds.ui.adapter.project.created.ProjectCreatedAdapter.ItemActionListener actionListener;
	/**
	 * Defaults to TYPE_MY, so rows show the options bar until setType changes it.
	 */
	private ProjectCreatedFragment.Type type = ProjectCreatedFragment.Type.TYPE_MY;
	private String keyword = "";

	public ProjectCreatedAdapter(Context context, List dataList) {
		super(context, dataList);
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object data = v.getTag(R.id.tag_data);
			if (data instanceof ResponseProjectList.ProjectItem) {
				ResponseProjectList.ProjectItem projectItem = (ResponseProjectList.ProjectItem) data;
				// The listener learns which action was chosen from the string resource of its
				// label, not from the view id.
				switch (v.getId()) {
					case R.id.card_view:
						Navigator.openProjectDetail(context, projectItem, false);
						break;
					case R.id.tv_order:
						if (actionListener != null) {
							actionListener.onItemAction(R.string.support_details, projectItem);
						}

						break;
					case R.id.tv_offline:
						if (actionListener != null) {
							actionListener.onItemAction(R.string.project_option_offline, projectItem);
						}

						break;
					case R.id.tv_withdrawals:
						if (actionListener != null) {
							actionListener.onItemAction(R.string.project_management, projectItem);
						}
						break;
				}
			}
		}
	};

	public ProjectViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_project_focus, null);
		return new ProjectViewHolder(itemView);
	}

	public void bindViewHolder(ProjectViewHolder viewHolder, int position) {
		if (viewHolder != null) {
			viewHolder.bind((ResponseProjectList.ProjectItem) getItem(position));
		}
	}

	/**
	 * notifyDataSetChanged is needed because type is only read inside bind.
	 */
	public void setType(ProjectCreatedFragment.Type type) {
		this.type = type;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return super.getItemCount();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((ProjectViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	protected class ProjectViewHolder extends BaseViewHolder {
		private CardView cardView;
		private RoundedImageView coverView;
		private TextView titleView;
		private TextView targetView;
		private TextView moneyView;
		private TextView peopleView;

		private LinearLayout optionsLayout;
		private TextView orderView;
		private TextView withdrawalsView;
		private TextView offlineView;

		private TextView stateView;


		public ProjectViewHolder(View view) {
			super(view);
			bindViews(view);
		}

		public void bindViews(View view) {

			cardView = (CardView) view.findViewById(R.id.card_view);
			coverView = (RoundedImageView) view.findViewById(R.id.iv_image);
			titleView = (TextView) view.findViewById(R.id.tv_title);
			targetView = (TextView) view.findViewById(R.id.tv_target);
			moneyView = (TextView) view.findViewById(R.id.tv_money);
			peopleView = (TextView) view.findViewById(R.id.tv_people);

			optionsLayout = (LinearLayout) view.findViewById(R.id.ll_options);

			orderView = (TextView) view.findViewById(R.id.tv_order);
			withdrawalsView = (TextView) view.findViewById(R.id.tv_withdrawals);
			offlineView = (TextView) view.findViewById(R.id.tv_offline);

			stateView = (TextView) view.findViewById(R.id.tv_state);
		}

		public void bind(ResponseProjectList.ProjectItem item) {
			if (item != null) {
				ImageManager.getInstance().displayRoundCircle(item.getImageUrl(), coverView, R.drawable.default_project_left, R.drawable.default_project_left);
				titleView.setText(item.getTitle());
				// moneyView receives the creator line, and peopleView the amount raised formatted
				// with thousands separators.
				moneyView.setText(context.getString(R.string.create_people, item.getNickname()));
				peopleView.setText(context.getString(R.string.format_money_got, TextHelper.formatThousands(item.getNew_all_amount())));

				stateView.setText(item.getStatus());

				// For TYPE_THEIRS the status text is cleared unless it equals the one literal
				// status string checked here, so other users' projects only show that single
				// state.
				if(type == ProjectCreatedFragment.Type.TYPE_THEIRS && !"进行中".equalsIgnoreCase(item.getStatus())){
					stateView.setText("");
				}

				orderView.setTag(R.id.tag_data, item);
				withdrawalsView.setTag(R.id.tag_data, item);
				offlineView.setTag(R.id.tag_data, item);

				orderView.setOnClickListener(itemClickListener);
				withdrawalsView.setOnClickListener(itemClickListener);
				offlineView.setOnClickListener(itemClickListener);

				// The options bar is only visible for TYPE_MY, although its buttons are tagged and
				// wired for every type.
				if (type == ProjectCreatedFragment.Type.TYPE_MY) {
					optionsLayout.setVisibility(View.VISIBLE);
				} else {
					optionsLayout.setVisibility(View.GONE);
				}

				// For status codes 100, 401 and 301: a project without orders shows the offline
				// and withdrawals buttons, and one with orders shows order details and
				// withdrawals. Any other code shows only the order button. Example: code "301"
				// with hasOrder true leaves order and withdrawals visible and hides offline.
				if ("100".equals(item.getStatus_code()) || "401".equals(item.getStatus_code()) || "301".equals(item.getStatus_code())) {

					if (!item.hasOrder()) {
						offlineView.setVisibility(View.VISIBLE);
						orderView.setVisibility(View.GONE);
						withdrawalsView.setVisibility(View.VISIBLE);

					} else {
						offlineView.setVisibility(View.GONE);
						orderView.setVisibility(View.VISIBLE);
						withdrawalsView.setVisibility(View.VISIBLE);

					}

				} else {

					orderView.setVisibility(View.VISIBLE);
					withdrawalsView.setVisibility(View.GONE);
					offlineView.setVisibility(View.GONE);

				}

				// The tag is refreshed on every bind so a recycled card opens the project it
				// currently shows; a null item leaves the old tag in place.
				cardView.setTag(R.id.tag_data, item);
				cardView.setOnClickListener(itemClickListener);


			}
		}


	}

}
