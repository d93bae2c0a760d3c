/*
 * Binds one reward option of a support list to its row. bindItem fills the texts and images,
 * switches between the collapsed and the selected layout, and stores the position and item as view
 * tags. One shared click listener reads those tags back and forwards row selection, support
 * confirmation with an amount, and expand clicks to a RewardClickListener. getInputMoney checks
 * the typed amount against the reward minimum and a 5000 ceiling; when a check fails it shows a
 * tip dialog and returns 0. Keyboard and dialog calls cast context to Activity, so the holder must
 * be built with an Activity.
 */
package com.wellatro.app.wds.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.ResponseRewardList;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.RecyclerDividerUtils;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.ui.adapter.project.RewardImageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RewardHolder extends BaseHolder {

    private RecyclerView imageList;
    private LinearLayout itemLayout;
    private TextView supportCountView;
    private TextView titleView;
    private TextView contentView;
    private LinearLayout editLayout;
    private TextView nextButton;
    private TextView minMoneyView;
    private EditText moneyInput;
    private ImageView selectIcon;
    private LinearLayout defaultLayout;
    private boolean selected = false;
    /**
     * The same list object is handed to RewardImageAdapter, so bindItem refills it in place and
     * notifies the adapter instead of replacing it.
     */
    private List<String> imageUrls = new ArrayList<>();
    private RewardImageAdapter imageAdapter;
    private int position;
    private ResponseRewardList.RewardItem item;
    private RewardClickListener listener;
    private HashMap<Integer, String> positionLabels = new HashMap<>();
    private HashMap<Integer, String> tagLabels = new HashMap<>();

    /**
     * Returns "" when no item has been bound or the bound item was null.
     */
    public String getRewardId() {
        return item != null ? item.getId() : "";
    }

    public RewardHolder(Context context, View itemView) {
        // Goes through the two-argument constructor, so context is set before bindViews builds the
        // grid.
        super(context, itemView);
        bindViews(itemView);
    }

    public void bindViews(View view) {
        itemLayout = (LinearLayout) view.findViewById(R.id.item_view);
        titleView = (TextView) view.findViewById(R.id.tv_reward_title);
        contentView = (TextView) view.findViewById(R.id.tv_reward_content);
        imageList = (RecyclerView) view.findViewById(R.id.recycler_view_images);
        editLayout = (LinearLayout) view.findViewById(R.id.ll_edit);
        nextButton = (TextView) view.findViewById(R.id.tv_next);
        minMoneyView = (TextView) view.findViewById(R.id.tv_min_money);
        moneyInput = (EditText) view.findViewById(R.id.et_money);
        selectIcon = (ImageView) view.findViewById(R.id.iv_select);
        defaultLayout = (LinearLayout) view.findViewById(R.id.ll_default);
        supportCountView = (TextView) view.findViewById(R.id.tv_support_count);

        // Images are laid out in three columns, with a divider set up for the same three columns.
        GridLayoutManager gridView = new GridLayoutManager(context, 3);
        imageList.setLayoutManager(gridView);
        imageAdapter = new RewardImageAdapter(context, imageUrls);
        imageList.setAdapter(imageAdapter);
        RecyclerDividerUtils.addGridDivider(context, imageList, 3);
    }

    public void bindItem(ResponseRewardList.RewardItem item, int position, boolean selected) {
        // The fields are stored before the null check, so binding null drops the old item
        // reference, but the views keep their previous contents.
        this.selected = selected;
        this.position = position;
        this.item = item;

        if (item == null) {
            return;
        }

        titleView.setText(context.getString(R.string.format_money, item.getFormatMoney()));

        Spanned spans = TextHelper.parseHtml(item.getContent());
        // A null or empty parsed description hides the content view instead of leaving a blank
        // line.
        if (!TextUtils.isEmpty(spans)) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(spans);
        } else {
            contentView.setVisibility(View.GONE);
        }
        supportCountView.setText(context.getString(R.string.format_support_count, item.getBack_count()));
        minMoneyView.setText(item.getFormatMoney());
        // The input is prefilled with the reward amount, and the cursor is moved to the end of the
        // trimmed text.
        moneyInput.setText(item.getFormatMoney());
        moneyInput.setSelection(moneyInput.getText().toString().trim().length());

        // In the selected state the edit area shows, but the input starts hidden behind
        // defaultLayout. Tapping defaultLayout reveals the input, focuses it and opens the
        // keyboard.
        if (selected) {
            editLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            selectIcon.setImageResource(R.drawable.icon_reward_select);
            moneyInput.requestFocus();

            defaultLayout.setVisibility(View.VISIBLE);
            moneyInput.setVisibility(View.GONE);
            defaultLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    defaultLayout.setVisibility(View.GONE);
                    moneyInput.setVisibility(View.VISIBLE);
                    moneyInput.requestFocus();
                    TextHelper.showKeyboard((Activity) context);
                }
            });
        } else {
            editLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            selectIcon.setImageResource(R.drawable.icon_reward_unselect);
            moneyInput.clearFocus();
            // Deselecting clears the amount stored on the item.
            item.setMoneyInput("");
        }

        imageList.setVisibility(View.VISIBLE);
        imageUrls.clear();
        if (item.getRew_logo() != null && item.getRew_logo().size() > 0) {
            imageUrls.addAll(item.getRew_logo());
        }
        imageAdapter.notifyDataSetChanged();

        // Position and item travel as tags, so the single clickListener instance can serve every
        // view of every holder.
        selectIcon.setTag(R.id.tag_position, position);
        titleView.setTag(R.id.tag_position, position);
        itemLayout.setTag(R.id.tag_position, position);

        selectIcon.setTag(R.id.tag_data, item);
        titleView.setTag(R.id.tag_data, item);
        itemLayout.setTag(R.id.tag_data, item);
        selectIcon.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        moneyInput.setOnClickListener(clickListener);

        minMoneyView.setTag(R.id.tag_data, item);
        nextButton.setTag(R.id.tag_data, item);
        // tag_view keeps the EditText itself, so clicks and getInputMoney read its live text.
        // tag_string only holds the text as it was at bind time.
        nextButton.setTag(R.id.tag_view, moneyInput);
        nextButton.setTag(R.id.tag_string, moneyInput.getText().toString().trim());
        nextButton.setOnClickListener(clickListener);

        itemLayout.setTag(R.id.tag_data, item);
        itemLayout.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // item stays null for a view that carries no RewardItem tag.
            Object object = v.getTag(R.id.tag_data);
            ResponseRewardList.RewardItem item = null;
            if (object instanceof ResponseRewardList.RewardItem) {
                item = (ResponseRewardList.RewardItem) object;
            }
            switch (v.getId()) {
                case R.id.item_view:
                case R.id.iv_select:
                case R.id.tv_reward_title:
                    // Selection is forwarded only when the item allows clicks; the position comes
                    // back from the tag set in bindItem.
                    if (listener != null && item != null && item.canClick()) {
                        listener.onRewardSelected((int)v.getTag(R.id.tag_position));
                    }
                    break;
                case R.id.tv_next:
                    Object tagView = v.getTag(R.id.tag_view);
                    String money = "";
                    if (item != null) {
                        if (tagView instanceof EditText) {
                            money = ((EditText) tagView).getText().toString().trim();
                            // Empty input falls back to the reward's own amount string.
                            if (TextUtils.isEmpty(money)) {
                                money = item.getMoney();
                            } else {
                                try {
                                    float f = Float.parseFloat(money);
                                    // For the reward-free option, an amount under 1 shows a tip
                                    // and stops: "0.5" is blocked, "1" passes. Other amounts pass
                                    // here unchecked; their minimum is enforced in getInputMoney.
                                    if (item.isNoNeedReward() && f < 1) {
                                        String max = "1";
                                        TextHelper.hideKeyboard((Activity) context);
                                        DialogUtils.showTipsDialog((Activity) context, String.format("最少也要支持%s元哦！", max));
                                        return;
                                    }
                                } catch (Exception e) {
                                    // 无法解析的金额不提交
                                    TextHelper.hideKeyboard((Activity) context);
                                    // Text that cannot be parsed, such as "abc", only closes the
                                    // keyboard and sends nothing.
                                    return;
                                }
                            }
                        }
                        if (listener != null) {
                            // The listener gets the trimmed text or its fallback as typed, not the
                            // parsed number.
                            listener.onSupportConfirmed(item.getId(), money);
                        }
                    }
                    break;
                case R.id.ll_more:
                    if (item != null) {
                        // Flips the item's expanded flag and lets the listener redraw the list.
                        item.setExtaned(!item.isExtaned());
                        if (listener != null) {
                            listener.onMoreClicked();
                        }
                    }
                    break;
            }
        }
    };

    public void setRewardClickListener(RewardClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the amount through the tags that bindItem put on nextButton and returns 0 when no item
     * is bound.
     */
    public double getInputMoney() {
        double sum = 0;
        Object object = nextButton.getTag(R.id.tag_view);
        Object data = nextButton.getTag(R.id.tag_data);

        ResponseRewardList.RewardItem item = null;
        if (data instanceof ResponseRewardList.RewardItem) {
            item = (ResponseRewardList.RewardItem) data;
        }

        if (item != null) {
            String money;
            if (object instanceof EditText) {
                money = ((EditText) object).getText().toString().trim();
                // Empty input uses the reward's own amount, parsed without any range check.
                if (TextUtils.isEmpty(money)) {
                    money = item.getMoney();
                    sum = TextHelper.parseDoubleOrZero(money);
                } else {
                    sum = TextHelper.parseDoubleOrZero(money);
                    double total = TextHelper.parseDoubleOrZero(item.getMoney());
                    // 金额不符合要求时提示并返回 0
                    if (item.isNoNeedReward()) {
                        if (sum < 0.01) {
                            TextHelper.hideKeyboard((Activity) context);
                            DialogUtils.showTipsDialog(context, context.getString(R.string.format_support_min_money, "0.01"));
                            return 0;
                        }
                    } else {
                        total = Math.max(total, 0.01);
                        if (sum < total) {
                            TextHelper.hideKeyboard((Activity) context);
                            DialogUtils.showTipsDialog(context, context.getString(R.string.format_support_min_money, total + ""));
                            return 0;
                        }
                    }
                    // The ceiling applies to every typed amount: "6000" shows a tip with "5000.00"
                    // and returns 0, without hiding the keyboard.
                    double totalMax = 5000;
                    if (sum > totalMax) {
                        DialogUtils.showTipsDialog(context, context.getString(R.string.format_tips_max_money, String.format("%.02f", totalMax)));
                        return 0;
                    }
                }
            }
        }
        // A result of 0 stands for a failed check as well as for an unbound holder.
        return sum;
    }

    /**
     * Callbacks for row selection, confirmed support with the reward id and amount text, and
     * expand clicks.
     */
    public interface RewardClickListener {
        public void onMoreClicked();

        public void onRewardSelected(int position);

        public void onSupportConfirmed(String rewardId, String money);
    }
}
