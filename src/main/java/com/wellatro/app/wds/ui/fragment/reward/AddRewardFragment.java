/*
 * Form for creating or editing one reward tier: an amount, optional text and a horizontal,
 * drag-enabled strip of images capped at three by the adapter. Arguments read in initListener
 * choose edit mode (an existing reward item), whether the result is sent to the server (a project
 * id is present) and whether a tier with no text and no images is allowed. Saving validates the
 * fields, uploads the images through ImageUploader, copies the resulting URLs onto the reward
 * item, then either calls the update API or broadcasts the item and finishes the activity. Picked
 * images come back through onRefresh with id 5 and are appended to the shared image list.
 */
package com.wellatro.app.wds.ui.fragment.reward;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.project.ImageInfo;
import com.wellatro.app.wds.bean.response.ResponseRewardList;
import com.wellatro.app.wds.model.async.ImageUploader;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.recycler.ItemDragCallback;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.utils.RecyclerDividerUtils;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.ui.adapter.project.ImageAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AddRewardFragment extends BaseFragment implements View.OnClickListener {

    private CommonToolbar toolbar;
    private ScrollView scrollView;
    private RecyclerView recyclerView;
    private EditText moneyEdit, contentEdit;
    private TextView countView, tipsView, saveView;
    private ImageAdapter imageAdapter;
    private List<ImageInfo> imageList = new ArrayList<>();
    private ItemTouchHelper itemTouchHelper;

    private List<ResponseRewardList.RewardItem> rewardItems = new ArrayList<ResponseRewardList.RewardItem>();
    protected ResponseRewardList.RewardItem rewardItem;//本页面对应的Model，有图片显示
    private String projectId;//如果有值，那么修改完后提交到服务器

    private LinearLayoutManager layoutManager;

    private boolean canAddNoContent = true;//是否可以添加无回报内容的回报档

    @Override
    protected void onRefresh(int id, Bundle bundle) {
        switch (id) {
            case 5:
                String iconUri = bundle.getString("icon_uri");
                if (iconUri != null) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setPicUri(Uri.parse(iconUri));
                    imageList.add(imageInfo);
                    imageAdapter.notifyDataSetChanged();
                    // layoutManager is only created in initData, so the guard skips scrolling if
                    // that has not run yet.
                    if (layoutManager != null) {
                        // Scrolls to the newest image, e.g. with 3 images in the adapter it
                        // scrolls to position 2.
                        layoutManager.scrollToPosition(imageAdapter.getItemCount() - 1);
                    }
                    onImagesUpdated();
                }
                break;
        }
    }

    @Override
    protected void initView() {
        View rootView = getRootView();
        toolbar = (CommonToolbar) rootView.findViewById(R.id.toolbar);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        countView = (TextView) rootView.findViewById(R.id.tv_count);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        tipsView = (TextView) rootView.findViewById(R.id.tv_tips_image);
        saveView = (TextView) rootView.findViewById(R.id.tv_save);
        moneyEdit = (EditText) rootView.findViewById(R.id.et_money);
        contentEdit = (EditText) rootView.findViewById(R.id.et_content);
    }

    @Override
    protected void initData() {
        saveView.setOnClickListener(this);

        // The adapter works on imageList itself, so every add or clear on that list needs a notify
        // call to show up.
        imageAdapter = new ImageAdapter(getActivity(), imageList);
        imageAdapter.setListener(imageAdapterListener);
        imageAdapter.setMaxCount(3);
        imageAdapter.setShowCover(false);
        recyclerView.setAdapter(imageAdapter);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerDividerUtils.addDivider(getActivity(), recyclerView);

        // ItemTouchHelper drives touch gestures on the strip through ItemDragCallback, which is
        // given the image adapter.
        ItemDragCallback callback = new ItemDragCallback(imageAdapter, 0);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Both fields use the same watcher class: only the content field updates the counter, but
        // both re-check the save button.
        moneyEdit.addTextChangedListener(new TextLimitWatcher(moneyEdit));
        contentEdit.addTextChangedListener(new TextLimitWatcher(contentEdit));
    }

    private void onImagesUpdated() {

    }

    @Override
    protected void initListener() {
        // reward_info switches to edit mode, project_id turns on the server submission, and
        // canAddNoContentReward defaults to true when the key is absent.
        if (getArguments() != null) {
            rewardItem = (ResponseRewardList.RewardItem) getArguments().getSerializable("reward_info");
            projectId = getArguments().getString("project_id");
            canAddNoContent = getArguments().getBoolean("canAddNoContentReward", true);
        }

        if (rewardItem != null) {
            //编辑回报档
            toolbar.setTitle(getString(R.string.txt_edit_reward));
            moneyEdit.setText(rewardItem.getMoney());
            contentEdit.setText(rewardItem.getContent());
            // The cursor is placed at the trimmed length, e.g. "abc  " (length 5) puts it at 3,
            // before the trailing spaces.
            contentEdit.setSelection(contentEdit.getText().toString().trim().length());

            if (rewardItem.hasImages()) {
                // Clearing first makes the saved images replace whatever the list held instead of
                // being added to it.
                imageList.clear();
                for (String imgUrl : rewardItem.getRew_logo()) {
                    ImageInfo img = new ImageInfo();
                    img.setIamgeUrl(imgUrl);
                    imageList.add(img);
                }

                imageAdapter.notifyDataSetChanged();
            }
        } else {
            toolbar.setTitle(getString(R.string.txt_add_reward));
        }

        // Called after the amount field is filled so that edit mode starts with save enabled.
        updateSaveButton();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_reward;
    }

    private String getRewardId() {
        // A new reward has no server id yet, so an empty string is sent in that case.
        return rewardItem != null ? rewardItem.getRealRewardId() : "";
    }

    /**
     * Checks run in order: amount present, amount at most 5000, content at most 2000 characters,
     * then the no-content rule; the first failure shows a tip and stops the save.
     */
    private void saveReward() {
        String money = moneyEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();

        if (TextUtils.isEmpty(money)) {
            DialogUtils.showTips(getActivity(), moneyEdit.getHint().toString());
            return;
        }

        // The limit is inclusive: "5000" passes and "5000.01" is rejected.
        if (TextHelper.parseDoubleOrZero(money) > 5000.0) {
            DialogUtils.showTips(getActivity(), getString(R.string.format_tips_max_money, String.format("%.02f", 5000.0)));
            return;
        }

        if (!TextUtils.isEmpty(content)) {
            if(content.length() > 2000) {
                DialogUtils.showTips(getActivity(), getString(R.string.format_max_reward_content, "2000"));
                return;
            }
        }


        // The item is created before the no-content check, so if that check then fails, the next
        // save edits this same item and its local id instead of creating another.
        if (rewardItem == null) {
            rewardItem = new ResponseRewardList.RewardItem();
            rewardItem.set_localId(UUID.randomUUID().toString());
        }

        // The amount is normalised to two decimals with Locale.US so the separator is always a
        // dot, e.g. "12.5" becomes "12.50".
        rewardItem.setMoney(String.format(Locale.US, "%.02f", TextHelper.parseDoubleOrZero(money)));
        rewardItem.setContent(content);

        //不允许添加无内容的回报档时，内容和图片不能都为空
        if (!canAddNoContent && TextUtils.isEmpty(content) && (imageList == null || imageList.size() <= 0)) {
            // Reached only when such tiers are not allowed and both the trimmed text and the image
            // list are empty.
            DialogUtils.showMessage(getActivity(), R.string.tips_max_nocontent_reward);
            return;
        }

        // The upload request is tagged with type "reward".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "reward");

        //上传图片后再保存回报档
        ImageUploader.uploadImages(getActivity(), imageList, params, new ImageUploader.ImageUploadListener() {
            @Override
            public void onStep() {
                // Shows the loading dialog, which stays up until an error, a local return or the
                // server response hides it.
                showLoadingById(R.string.is_loading);
            }

            @Override
            public void onError(String msg) {
                hideLoading();
                DialogUtils.showTips(getActivity(), msg);
            }

            @Override
            public void onComplete() {
                // Only images that have a URL at this point are kept; entries that are null or
                // lack a URL are dropped from rew_logo.
                List<String> list = new ArrayList<String>();
                for (ImageInfo info : imageList) {
                    if (info != null && info.getIamgeUrl() != null) {
                        list.add(info.getIamgeUrl());
                    }
                }
                rewardItem.setRew_logo(list);

                // With a project id the tier goes to the server, and the activity finishes only
                // after a successful response; without one it is returned at once through the
                // broadcast.
                if (!TextUtils.isEmpty(projectId)) {
                    if (rewardItem.hasRealId()) {
                        submitReward(rewardItem);
                    } else {
                        submitReward(rewardItem);
                    }
                } else {
                    hideLoading();
                    returnResult(rewardItem);
                }
            }
        });
    }

    private ImageAdapter.ImageActionListener imageAdapterListener = new ImageAdapter.ImageActionListener() {
        @Override
        public void onAddClick() {
            // Opens the photo chooser from the hosting activity.
            ThirdPartyHelper.showPhotoChooser(getActivity(), false, 4, 3);
        }

        @Override
        public void onDeleteClick() {
            onImagesUpdated();
        }
    };

    private class TextLimitWatcher implements TextWatcher {
        private TextView target;

        public TextLimitWatcher(TextView target) {
            this.target = target;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Compares by identity, so the counter reacts only to the content field, not the
            // amount field.
            if (target == contentEdit) {
                int count1 = s.length();

                // The counter reads "count/2000", e.g. "150/2000".
                String finalCount = String.format("%s/%s", count1, "2000");
                countView.setText(finalCount);
                if (count1 > 2000) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(finalCount);
                    // Only the current count is coloured red, e.g. for "2001/2000" the span covers
                    // characters 0 to 4, which is "2001".
                    ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, String.valueOf(count1).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    countView.setText(ssb);
                } else {
                    countView.setText(finalCount);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButton();
        }
    }

    private void updateSaveButton() {
        // Uses the untrimmed text, so an amount of only spaces enables save, but saveReward trims
        // it and then shows the empty-amount tip.
        boolean hasMoney = !TextUtils.isEmpty(moneyEdit.getText().toString());
        saveView.setEnabled(hasMoney);
    }

    private void returnResult(ResponseRewardList.RewardItem rewardItem) {
        // Sends the item to listening screens before finishing, so the receiving list can update
        // it or add it.
        RefreshBroadcaster.sendRewardInfo(getActivity(), rewardItem);

        getActivity().finish();
    }

    /**
     * 提交回报档到服务器
     */
    private void submitReward(final ResponseRewardList.RewardItem info) {
        if (info == null) {
            return;
        }

        VolleyListener listener = new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(BaseInfo infoi) {
                hideLoading();

                if (!infoi.isSuccess()) {
                    DialogUtils.showTips(getActivity(), infoi.getMessage());
                } else {
                    // The returned data is stored on the item as its id before it is broadcast.
                    info.updatetId(infoi.getData());
                    returnResult(info);
                }
            }
        };

        // Images are sent from imageList through ImageInfo.toString rather than from the item's
        // rew_logo; the reward id comes from the field rewardItem, which both callers pass in as
        // info.
        API_ACCOUNT.product_update_reward(AddRewardFragment.this, projectId, getRewardId(), info.getMoney(), info.getContent(), ImageInfo.toString(imageList), listener);
        showLoadingById(R.string.is_loading);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                saveReward();
                break;
        }
    }
}
