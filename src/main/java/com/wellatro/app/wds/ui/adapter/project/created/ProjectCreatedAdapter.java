/*
 * Lists projects as cards in a RecyclerView in modes chosen by ProjectCreatedFragment.Type.
 * TYPE_MY, the default, shows an options row with order, withdrawals and offline buttons; any
 * other type hides that row. TYPE_THEIRS also blanks every status except one fixed literal.
 * RecyclerView's callbacks forward to createHolder and bindHolder, which pass each ProjectItem to
 * ProjectCreatedViewHolder.bind. bind stores the item under R.id.tag_data on the card and on each
 * button. One shared click listener reads that tag and dispatches by view id: a card tap opens
 * project details, and a button tap is reported to the ItemActionListener.
 */
package com.wellatro.app.wds.ui.adapter.project.created;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
     * actionResId identifies the button: support_details for the order button,
     * project_option_offline for offline and project_management for withdrawals. Implementers
     * switch on it to tell the actions apart.
     */
    public static interface ItemActionListener {
        void onItemAction(int actionResId, ResponseProjectList.ProjectItem projectItem);
    }

    /**
     * Shared scratch value for all holders. Each bind overwrites it with the current item's pay
     * count, so it only holds meaning during a single bind call.
     */
    private String payCount;
    private ProjectCreatedFragment.Type type;
    /**
     * Null until setListener is called. While it is null, button taps are ignored, but card taps
     * still navigate.
     */
    private ItemActionListener listener;
    private View.OnClickListener clickListener;

    public ProjectCreatedAdapter(Context context, List list) {
        super(context, list);
        this.type = ProjectCreatedFragment.Type.TYPE_MY;
        this.payCount = "";
        this.clickListener = new View.OnClickListener() {
            public void onClick(View view) {
                Object tag = view.getTag(R.id.tag_data);
                if((tag instanceof ResponseProjectList.ProjectItem)) {
                    ResponseProjectList.ProjectItem item = (ResponseProjectList.ProjectItem)tag;
                    // The listener is attached only to the card and the three buttons, so these
                    // cases cover every view that can reach it.
                    switch(view.getId()) {
                        // Card taps skip the ItemActionListener and navigate directly.
                        case R.id.card_view: 
                            Navigator.openProjectDetail(ProjectCreatedAdapter.this.context, item, false);
                            break;
                        case R.id.tv_order: {
                        	 if(ProjectCreatedAdapter.this.listener != null) {
                                 ProjectCreatedAdapter.this.listener.onItemAction(R.string.support_details, item);
                             }
                        	
                        	break;
                        }
						case R.id.tv_offline: {
						    if(ProjectCreatedAdapter.this.listener != null) {
						        ProjectCreatedAdapter.this.listener.onItemAction(R.string.project_option_offline, item);
						    }
						    
							break;
						}
						case R.id.tv_withdrawals: {
						     if(ProjectCreatedAdapter.this.listener != null) {
                                 ProjectCreatedAdapter.this.listener.onItemAction(R.string.project_management, item);
                             }
						     
							break;
						}
                    }
                }
            }
        };
    }

    public ProjectCreatedViewHolder createHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_* attributes of the XML root are not applied to the
        // inflated view.
        return ProjectCreatedAdapter.this.new ProjectCreatedViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_project_created, null));
    }

    /**
     * Can be called at any time, because the click handler reads the field on each click rather
     * than capturing it at bind time.
     */
    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void bindHolder(ProjectCreatedViewHolder holder, int position) {
        if(holder == null) {
            return;
        }

        // Each list element must be a ProjectItem or null; any other element type throws
        // ClassCastException.
        holder.bind(((ResponseProjectList.ProjectItem)this.getItem(position)));
    }

    /**
     * notifyDataSetChanged is required because bind reads type directly. Without it, rows that are
     * already bound keep the old mode's options and status until they are recycled.
     */
    public void setType(ProjectCreatedFragment.Type type) {
        this.type = type;
        this.notifyDataSetChanged();
    }

    public int getItemCount() {
        return super.getItemCount();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only creates ProjectCreatedViewHolder
        // instances.
        this.bindHolder(((ProjectCreatedViewHolder)holder), position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }
	
	protected class ProjectCreatedViewHolder extends BaseViewHolder {
        private CardView card;
        private RoundedImageView icon;
        private TextView money;
        private TextView orderButton;
        private LinearLayout options;
        private TextView offlineButton;
        private TextView people;
        private TextView state;
        private TextView target;
        private TextView title;
        private TextView withdrawalsButton;

        public ProjectCreatedViewHolder(View v) {
            super(v);
            ProjectCreatedViewHolder.this.findViews(v);
        }

        /**
         * A null item binds nothing, not even tags. A recycled holder therefore keeps its previous
         * item's texts, tags and listeners.
         */
        public void bind(ResponseProjectList.ProjectItem item) {
            if(item != null) {
                ImageManager.getInstance().displayRoundCircle(item.getImageUrl(), ProjectCreatedViewHolder.this.icon, R.drawable.default_project_left, R.drawable.default_project_left);
                ProjectCreatedViewHolder.this.title.setText(item.getTitle());
                ProjectCreatedViewHolder.this.target.setText(ProjectCreatedAdapter.this.context.getString(R.string.format_target, new Object[]{TextHelper.formatThousands(item.getNew_goal())}));
                ProjectCreatedViewHolder.this.money.setText(ProjectCreatedAdapter.this.context.getString(R.string.format_money_got, new Object[]{TextHelper.formatThousands(item.getNew_all_amount())}));
                // TextUtils.isEmpty is true for null or "", so both fall back to "0". For example,
                // a project with a null pay count shows the people format filled with 0 instead of
                // a blank.
                ProjectCreatedAdapter.this.payCount = item.getPay_count();
                if(TextUtils.isEmpty(ProjectCreatedAdapter.this.payCount)) {
                    ProjectCreatedAdapter.this.payCount = "0";
                }

                ProjectCreatedViewHolder.this.people.setText(ProjectCreatedAdapter.this.context.getString(R.string.format_people, new Object[]{ProjectCreatedAdapter.this.payCount}));
                ProjectCreatedViewHolder.this.state.setText(item.getStatus());
                // Only TYPE_THEIRS filters the status. There, any status that is not a
                // case-insensitive match for the literal, null included, is blanked, and the
                // visibility rule below then hides the view.
                if(type == ProjectCreatedFragment.Type.TYPE_THEIRS && !"进行中".equalsIgnoreCase(item.getStatus())) {
                    ProjectCreatedViewHolder.this.state.setText("");
                }

                // A blank state, after trimming, is hidden. In other modes any non-blank status stays visible.
                ProjectCreatedViewHolder.this.state.setVisibility(TextUtils.isEmpty(ProjectCreatedViewHolder.this.state.getText().toString().trim()) ? View.GONE : View.VISIBLE);
                // The buttons need the item tag because the shared listener ignores any view whose
                // tag is not a ProjectItem.
                ProjectCreatedViewHolder.this.orderButton.setTag(R.id.tag_data, item);
                ProjectCreatedViewHolder.this.withdrawalsButton.setTag(R.id.tag_data, item);
                ProjectCreatedViewHolder.this.offlineButton.setTag(R.id.tag_data, item);
                ProjectCreatedViewHolder.this.orderButton.setOnClickListener(ProjectCreatedAdapter.this.clickListener);
                ProjectCreatedViewHolder.this.withdrawalsButton.setOnClickListener(ProjectCreatedAdapter.this.clickListener);
                ProjectCreatedViewHolder.this.offlineButton.setOnClickListener(ProjectCreatedAdapter.this.clickListener);
                // Visibility of the options row depends only on type. Button visibility below is
                // still set in every mode, but the buttons appear only when the row is visible.
                if(type == ProjectCreatedFragment.Type.TYPE_MY) {
                    ProjectCreatedViewHolder.this.options.setVisibility(View.VISIBLE);
                }
                else {
                    ProjectCreatedViewHolder.this.options.setVisibility(View.GONE);
                }

                // With an order, the order and withdrawals buttons show and offline is hidden.
                // Without an order, offline and withdrawals show. Withdrawals is visible in both
                // branches.
                if(item.hasOrder()) {
                    ProjectCreatedViewHolder.this.offlineButton.setVisibility(View.GONE);
                    ProjectCreatedViewHolder.this.orderButton.setVisibility(View.VISIBLE);
                    ProjectCreatedViewHolder.this.withdrawalsButton.setVisibility(View.VISIBLE);
                }
                else {
                    ProjectCreatedViewHolder.this.offlineButton.setVisibility(View.VISIBLE);
                    ProjectCreatedViewHolder.this.orderButton.setVisibility(View.GONE);
                    ProjectCreatedViewHolder.this.withdrawalsButton.setVisibility(View.VISIBLE);
                }

                // The card's tag and listener are set only for a non-null item, because they live
                // inside the null check.
                ProjectCreatedViewHolder.this.card.setTag(R.id.tag_data, item);
                ProjectCreatedViewHolder.this.card.setOnClickListener(ProjectCreatedAdapter.this.clickListener);
            }
        }

        /**
         * BackedProjectAdapter inflates the same item_project_created layout, so every id here
         * must exist in it. The view under iv_image must also be a RoundedImageView, or the cast
         * below throws.
         */
        public void findViews(View v) {
            ProjectCreatedViewHolder.this.card = (CardView)v.findViewById(R.id.card_view);
            ProjectCreatedViewHolder.this.icon = (RoundedImageView)v.findViewById(R.id.iv_image);
            ProjectCreatedViewHolder.this.title = (TextView)v.findViewById(R.id.tv_title);
            ProjectCreatedViewHolder.this.target = (TextView)v.findViewById(R.id.tv_target);
            ProjectCreatedViewHolder.this.money = (TextView)v.findViewById(R.id.tv_money);
            ProjectCreatedViewHolder.this.people = (TextView)v.findViewById(R.id.tv_people);
            ProjectCreatedViewHolder.this.options = (LinearLayout)v.findViewById(R.id.ll_options);
            ProjectCreatedViewHolder.this.orderButton = (TextView)v.findViewById(R.id.tv_order);
            ProjectCreatedViewHolder.this.withdrawalsButton = (TextView)v.findViewById(R.id.tv_withdrawals);
            ProjectCreatedViewHolder.this.offlineButton = (TextView)v.findViewById(R.id.tv_offline);
            ProjectCreatedViewHolder.this.state = (TextView)v.findViewById(R.id.tv_state);
        }
    }
}
