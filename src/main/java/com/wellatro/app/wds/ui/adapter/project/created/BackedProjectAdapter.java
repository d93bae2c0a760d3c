/*
 * Lists projects the user has backed as cards in a RecyclerView. RecyclerView's onCreateViewHolder
 * and onBindViewHolder forward to createHolder and bindHolder. Those inflate item_project_created
 * and pass each list entry, cast to ResponseBackProductList.BackProduct, to
 * BackedProjectViewHolder.bind. bind fills the card's image and texts and stores the product on
 * the card under R.id.tag_data. A single click listener, shared by all cards, reads that tag back
 * and opens the project detail screen only when the stored object is a ProjectInfo. The layout's
 * options row is always hidden here.
 */
package com.wellatro.app.wds.ui.adapter.project.created;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.commonInterface.ProjectInfo;
import com.wellatro.app.wds.bean.response.ResponseBackProductList;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;

import java.util.List;

public class BackedProjectAdapter extends BaseRecyclerAdapter {
    /**
     * Created once per adapter and shared by every card. It keeps no row state, so everything it
     * needs must come from the clicked view's tag.
     */
    private View.OnClickListener clickListener;

    public BackedProjectAdapter(Context context, List list) {
        super(context, list);
        this.clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The tag is written in bind. For a null product it is null, instanceof fails and
                // the tap does nothing.
                Object tag = v.getTag(R.id.tag_data);
                if((tag instanceof ProjectInfo)) {
                    Navigator.openProjectDetail(BackedProjectAdapter.this.context, (((ProjectInfo)tag)), false);
                }
            }
        };
    }

    public BackedProjectViewHolder createHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_* attributes of the XML root are not applied to the
        // inflated view.
        return BackedProjectAdapter.this.new BackedProjectViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_project_created, null));
    }

    public void bindHolder(BackedProjectViewHolder holder, int position) {
        // This guard is needed because the cast in onBindViewHolder lets a null holder through
        // unchanged.
        if(holder == null) {
            return;
        }

        // Each list element must be a BackProduct or null; any other element type throws
        // ClassCastException here.
        holder.bind(((ResponseBackProductList.BackProduct)this.getItem(position)));
    }

    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * This cast always holds, because onCreateViewHolder only ever creates BackedProjectViewHolder
     * instances.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder(((BackedProjectViewHolder)holder), position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

	protected class BackedProjectViewHolder extends BaseViewHolder {
        private CardView card;
        private ImageView image;
        private TextView money;
        private LinearLayout options;
        private TextView people;
        private TextView state;
        private TextView target;
        private TextView title;

        /**
         * Child views are looked up once per holder and reused on every later rebind.
         */
        public BackedProjectViewHolder(View v) {
            super(v);
            BackedProjectViewHolder.this.findViews(v);
        }

        public void bind(ResponseBackProductList.BackProduct product) {
            // When the product is null, the fields are not reset, so a recycled card keeps the
            // texts from its previous product.
            if(product != null) {
                ImageManager.getInstance().displayRoundCircle(product.getProjectImage(), BackedProjectViewHolder.this.image, R.drawable.default_banner, R.drawable.default_banner);
                BackedProjectViewHolder.this.title.setText(product.getProjectName());
                // Goal and raised amount both pass through formatThousands before they fill their
                // format strings. The pay count below is inserted as-is.
                BackedProjectViewHolder.this.target.setText(BackedProjectAdapter.this.context.getString(R.string.format_target, new Object[]{TextHelper.formatThousands(product.getNew_goal())}));
                BackedProjectViewHolder.this.money.setText(BackedProjectAdapter.this.context.getString(R.string.format_money_got, new Object[]{TextHelper.formatThousands(product.getNew_all_amount())}));
                BackedProjectViewHolder.this.people.setText(BackedProjectAdapter.this.context.getString(R.string.format_people, new Object[]{product.getPay_count()}));
                BackedProjectViewHolder.this.state.setText(product.getStatus());
                // The options row is hidden on every bind, so backed-project cards never show
                // owner actions.
                BackedProjectViewHolder.this.options.setVisibility(View.GONE);
                // equalsIgnoreCase returns false for a null status, so a null status is cleared
                // too. Only a status equal to the literal keeps its label, and every other status
                // shows empty.
                if(!"进行中".equalsIgnoreCase(product.getStatus())) {
                    BackedProjectViewHolder.this.state.setText("");
                }
            }

            // This runs outside the null check, so a null product overwrites the tag with null and
            // disables navigation for that card.
            BackedProjectViewHolder.this.card.setTag(R.id.tag_data, product);
            BackedProjectViewHolder.this.card.setOnClickListener(BackedProjectAdapter.this.clickListener);
        }

        public void findViews(View v) {
            BackedProjectViewHolder.this.card = (CardView)v.findViewById(R.id.card_view);
            BackedProjectViewHolder.this.image = (ImageView)v.findViewById(R.id.iv_image);
            BackedProjectViewHolder.this.title = (TextView)v.findViewById(R.id.tv_title);
            BackedProjectViewHolder.this.target = (TextView)v.findViewById(R.id.tv_target);
            BackedProjectViewHolder.this.money = (TextView)v.findViewById(R.id.tv_money);
            BackedProjectViewHolder.this.people = (TextView)v.findViewById(R.id.tv_people);
            BackedProjectViewHolder.this.options = (LinearLayout)v.findViewById(R.id.ll_options);
            BackedProjectViewHolder.this.state = (TextView)v.findViewById(R.id.tv_state);
        }
    }
}
