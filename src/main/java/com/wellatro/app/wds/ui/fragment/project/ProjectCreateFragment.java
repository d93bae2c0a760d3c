/*
 * Runs the form for creating a new project, or editing an existing one, and submits it to the
 * server. The user enters a title, a description, images, a money goal, a number of days, a
 * location, and optionally rewards and a fund use. initView finds the views. initData wires
 * listeners and the image list, and so must run after initView. initListener reads the fragment
 * arguments, picks the project type and the mode, and fills the form. On commit, validateInput
 * gates ImageUploader, and its completion callback posts either to "main/add_product" or to
 * "main/update_product". The images list and the rewards list (reloaded from CacheData in
 * onResume) are the shared state read at submit time.
 */
package com.wellatro.app.wds.ui.fragment.project;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.CacheData;
import com.wellatro.app.wds.bean.LocationInfo;
import com.wellatro.app.wds.bean.ProjectType;
import com.wellatro.app.wds.bean.commonInterface.TopicInfo;
import com.wellatro.app.wds.bean.project.ImageInfo;
import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.bean.response.ResponseRewardList;
import com.wellatro.app.wds.bean.response.ResponseTopic;
import com.wellatro.app.wds.bean.response.ResponseUtil;
import com.wellatro.app.wds.bean.selector.SelectorItem;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.recycler.ItemDragCallback;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.async.ImageUploader;
import com.wellatro.app.wds.model.utils.MobileUtils;
import com.wellatro.app.wds.model.utils.RecyclerDividerUtils;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.ui.adapter.project.ImageAdapter;
import com.wellatro.app.wds.ui.dialog.AddressDialog;
import com.wellatro.app.wds.ui.dialog.SelectorDialog;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Edit mode is on when projectId is non-empty. In that mode the form is filled from the passed
 * project, and money, days, fund use and location are locked. Otherwise the screen creates a new
 * project of projectType.
 */
public class ProjectCreateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each of the four editors gets its own instance. Every edit re-runs the commit-button check,
     * and only the content editor also drives the character counter.
     */
    private class TextChangeWatcher implements TextWatcher {

        private TextView targetView;

        public TextChangeWatcher(TextView tv) {
            targetView = tv;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Compares by reference, so only the instance built for contentEdit updates countView.
            if (targetView == contentEdit) {
                int index = s.length();
                String sourceLable = String.format("%s/%s", index, MAX_CONTENT_LENGTH + "");
                countView.setText(sourceLable);
                // Over the limit, only the current-count prefix turns red. For example, 812
                // characters gives "812/800", and the span covers 0 to 3, which is just "812".
                if (index > MAX_CONTENT_LENGTH) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(sourceLable);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                    builder.setSpan(redSpan, 0, (index + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    countView.setText(builder);
                } else {
                    countView.setText(sourceLable);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateCommitButton();
        }
    }

    /**
     * Feeds only the counter text. validateInput checks the literal 800 on its own, so changing
     * this value alone does not change the submit limit.
     */
    private static final int MAX_CONTENT_LENGTH = 800;

    private View rewardView;
    private ProjectType projectType;
    private ResponseProjectList.ProjectItem projectItem;
    private LocationInfo locationInfo;

    private TopicInfo topicInfo;
    /**
     * Filled as a side effect of validateInput and isInputComplete. The submit methods read the
     * editors directly instead.
     */
    private String title, content, money, days;
    /**
     * Handed to ImageAdapter at construction. This fragment changes it in place (add, clear,
     * addAll) and then notifies the adapter, rather than replacing the list.
     */
    private List<ImageInfo> images = new ArrayList<>();
    /**
     * Refilled from CacheData on every onResume. It is sent as reward_json only when
     * showRewardCheck is checked.
     */
    private List<ResponseRewardList.RewardItem> rewards = new ArrayList<>();
    /**
     * Cleaned of null and "null" when taken from AppCache. District is set only by AddressDialog,
     * or to "" in initListener, and is never sent in a request.
     */
    private String province, city, district;
    /**
     * Upper bound for the days field, used both in the hint and in validation. The default of 60
     * is replaced only by a ResponseTopic's own value.
     */
    private int maxDays = 60;
    private String projectId;

    private ScrollView scrollView;
    private CommonToolbar toolbar;
    private TextView activeView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ImageAdapter imageAdapter;
    private TextView locationView;
    private TextView tosView;
    private TextView commitView;
    private EditText titleEdit;
    private EditText contentEdit;
    private EditText moneyEdit;
    private EditText daysEdit;
    private CheckBox tosCheck;
    private TextView countView;
    private TextView imageTipsView;
    private LinearLayout rewardsLayout;
    private CheckBox showRewardCheck;
    private LinearLayout fundUseLayout;
    private TextView fundUseView;
    private TextView rewardNumView;
    private SelectorItem fundUseItem;
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onRefresh(int type, Bundle data) {
        // Reacts only to refresh type 5 while resumed. A non-null "icon_uri" becomes a new
        // ImageInfo appended to images, then the view scrolls to the newest item and the commit
        // button is re-checked.
        if (type == 5
                && isResumed()) {
            String uriString = data.getString("icon_uri");
            if (uriString != null) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setPicUri(Uri.parse(uriString));
                images.add(imageInfo);
                imageAdapter.notifyDataSetChanged();
                if (layoutManager != null) {
                    // With three adapter items this scrolls to position 2, the last one.
                    layoutManager.scrollToPosition(imageAdapter.getItemCount() - 1);
                }
                refreshState();
            }
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back is always consumed here, so super.onKeyEvent sees only other keys. The event
        // argument is not read on the Back path, which lets navigationClickListener pass null.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Asks for confirmation only when hasUnsavedInput finds something. Otherwise the
                // activity closes at once.
                if (hasUnsavedInput()) {
                    DialogUtils.showConfirmDialog(getActivity(), getString(R.string.tips_exit_create_project), new DialogCallback() {
                        @Override
                        public void onConfirm(int value) {
                            // The dialog can confirm after the fragment has detached, so the
                            // activity is checked for null before finishing.
                            if (getActivity() != null)
                                getActivity().finish();
                        }
                    });
                } else {
                    if (getActivity() != null)
                        getActivity().finish();
                }
                handled = true;
                break;
            default:
                break;
        }
        if (!handled) {
            handled = super.onKeyEvent(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void initView() {
        View root = getRootView();
        scrollView = (ScrollView) root.findViewById(R.id.scrollView);
        toolbar = (CommonToolbar) root.findViewById(R.id.toolbar);
        activeView = (TextView) root.findViewById(R.id.tv_active);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        locationView = (TextView) root.findViewById(R.id.tv_location);
        tosView = (TextView) root.findViewById(R.id.tv_tos);
        commitView = (TextView) root.findViewById(R.id.tv_commit);
        titleEdit = (EditText) root.findViewById(R.id.et_title);
        contentEdit = (EditText) root.findViewById(R.id.et_content);
        moneyEdit = (EditText) root.findViewById(R.id.et_money);
        daysEdit = (EditText) root.findViewById(R.id.et_days);
        tosCheck = (CheckBox) root.findViewById(R.id.check_tos);
        countView = (TextView) root.findViewById(R.id.tv_count);
        imageTipsView = (TextView) root.findViewById(R.id.tv_tips_image);
        rewardsLayout = (LinearLayout) root.findViewById(R.id.ll_rewards);
        fundUseLayout = (LinearLayout) root.findViewById(R.id.ll_money_purpose);
        fundUseView = (TextView) root.findViewById(R.id.tv_money_purpose);
        rewardNumView = (TextView) root.findViewById(R.id.tv_reward_num);
        showRewardCheck = (CheckBox) root.findViewById(R.id.check_show_reward);
        rewardView = root.findViewById(R.id.view_reward);
    }

    @Override
    protected void initData() {
        tosView.setOnClickListener(this);
        locationView.setOnClickListener(this);
        commitView.setOnClickListener(this);
        activeView.setOnClickListener(this);
        rewardsLayout.setOnClickListener(this);
        fundUseLayout.setOnClickListener(this);
        fundUseView.setOnClickListener(this);
        tosCheck.setOnCheckedChangeListener(checkedListener);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        titleEdit.addTextChangedListener(new TextChangeWatcher(titleEdit));
        contentEdit.addTextChangedListener(new TextChangeWatcher(contentEdit));
        moneyEdit.addTextChangedListener(new TextChangeWatcher(moneyEdit));
        daysEdit.addTextChangedListener(new TextChangeWatcher(daysEdit));
        // The adapter reads the same images list that onRefresh, fillFromProject and the submit
        // methods use.
        imageAdapter = new ImageAdapter(getActivity(), images);
        imageAdapter.setListener(imageAdapterListener);
        recyclerView.setAdapter(imageAdapter);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        //在内容输入框内滑动时禁止 ScrollView 拦截触摸事件，手指抬起后恢复
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                int act = event.getAction() & MotionEvent.ACTION_MASK;
                switch (act) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        // Attaches drag handling, built from the adapter, to the same RecyclerView.
        ItemDragCallback callback = new ItemDragCallback(imageAdapter, 0);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Controls only whether rewardsLayout is visible. The checkbox state itself also decides
        // whether submitNewProject sends reward_json.
        showRewardCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(null != rewardsLayout){
                    rewardsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    protected void initListener() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        RecyclerDividerUtils.addDivider(getActivity(), recyclerView);
        locationInfo = AppCache.getLocationInfo();
        if (locationInfo != null) {
            province = locationInfo.getProvince();
            city = locationInfo.getCity();
            // A literal "null" string is treated as missing, the same as a null value. With either
            // province or city empty, updateLocation leaves the location text untouched.
            province = province == null || "null".equalsIgnoreCase(province) ? "" : province;
            city = city == null || "null".equalsIgnoreCase(city)? "" : city;
            district = "";
            updateLocation();
        }
        // Checking the box fires checkedListener, which enables commit. The updateCommitButton
        // call at the end recomputes the state from all fields, so an empty form ends up disabled.
        tosCheck.setChecked(true);
        commitView.setEnabled(true);
        if (getArguments() != null) {
            topicInfo = (TopicInfo) getArguments().getSerializable("active_info");
            projectType = (ProjectType) getArguments().getSerializable("fragment_bundle_project_type");
            projectItem = (ResponseProjectList.ProjectItem) getArguments().getSerializable("project_info");
        }
        if (projectType == null) {
            projectType = ProjectType.TYPE_NORMAL;
        }
        if(null != projectItem){
            projectId = projectItem.getProjectId();
            projectType = projectItem.getProjectType();
        }
        updateActiveTopic();
        daysEdit.setHint(getString(R.string.hint_project_create_days, "" + maxDays));
        // setChecked(false) does not fire the listener if the box is already unchecked, so the
        // layout is also hidden directly.
        showRewardCheck.setChecked(false);
        rewardsLayout.setVisibility(View.GONE);
        refreshState();
        updateTypeViews();
        // The form is filled first and then locked. updateTypeViews has already run, and in edit
        // mode it replaced the button text with "save".
        if(isEditMode()) {
            fillFromProject(projectItem);
            setFieldsEnabled(false);
            toolbar.setTitle(getString(R.string.title_edit_product));
        }else{
            toolbar.setTitle(getString(projectType.nameRes));
        }
        updateCommitButton();
    }

    @Override
    protected int getLayoutId() {
        // Before returning the layout, sets the window to pan rather than resize for the keyboard,
        // and to keep the keyboard hidden at start.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return R.layout.fragment_project_create;
    }

    /**
     * True only when a non-empty project id was taken from the "project_info" argument.
     */
    public boolean isEditMode(){
        return !TextUtils.isEmpty(projectId);
    }

    public String getProjectId(){
        return projectId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_location:
                // The dialog opens preset to the current province, city and district. A selection
                // overwrites all three and refreshes the label.
                AddressDialog dialog = AddressDialog.newInstance(province, city, district);
                dialog.setListener(new AddressDialog.AddressListener() {
                    @Override
                    public void onAddressSelected(String province, String city, String district) {
                        ProjectCreateFragment.this.province = province;
                        ProjectCreateFragment.this.city = city;
                        ProjectCreateFragment.this.district = district;
                        updateLocation();
                    }

                    @Override
                    public void onIdSelected(String code) {

                    }
                });
                dialog.show(getChildFragmentManager(), "");
                break;
            case R.id.tv_tos:
                Navigator.openDeductionTerms(getActivity());
                break;
            case R.id.tv_active:
                Navigator.openActiveDetail(getActivity(), topicInfo);
                break;
            case R.id.tv_commit:
                // Nothing is uploaded unless every field passes. The uploader reports progress
                // through onStep, failure through onError, and success through onComplete, which
                // then picks the endpoint by mode.
                if (!validateInput()) {
                    return;
                }
                ImageUploader.uploadImages(getActivity(), images, new ImageUploader.ImageUploadListener() {
                    @Override
                    public void onStep() {
                        showLoadingById(R.string.is_loading);
                    }

                    @Override
                    public void onError(String message) {
                        hideLoading();
                        DialogUtils.showMessage(getActivity(), message);
                    }

                    @Override
                    public void onComplete() {
                        if(isEditMode()) {
                            submitProjectUpdate();
                        }else{
                            submitNewProject();
                        }
                    }
                });
                break;
            case R.id.ll_money_purpose:
                // A disabled fund-use view (edit mode) stops the row click here. An enabled one
                // falls through to the next case and opens the same selector as tapping the text.
                if (!fundUseView.isEnabled()) {
                    break;
                }
            case R.id.tv_money_purpose:
                // Loads its choices from "main/fund_use_list" and passes the current fundUseItem.
                // A selection goes through setFundUse, which re-checks the commit button.
                SelectorDialog.showApi(getChildFragmentManager(), "main/fund_use_list",
                        fundUseItem, new SelectorDialog.SelectorListener() {
                    @Override
                    public void onSelected(SelectorItem item) {
                        setFundUse(item);
                    }
                });
                break;
            case R.id.ll_rewards:
                Navigator.openSignPage(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the reward cache so a later create screen starts without rewards, and removes the
        // temporary photo file.
        super.onDestroyView();
        CacheData.setArrRewards(null);
        ThirdPartyHelper.deleteTempPhoto(getActivity());
    }

    /**
     * Counts only title, content, images, money and days. Location, topic, fund use and rewards
     * alone do not trigger the exit confirmation.
     */
    private boolean hasUnsavedInput() {
        return !TextUtils.isEmpty(titleEdit.getText().toString().trim())
                || !TextUtils.isEmpty(contentEdit.getText().toString().trim())
                || (images != null && images.size() > 0)
                || !TextUtils.isEmpty(moneyEdit.getText().toString().trim())
                || !TextUtils.isEmpty(daysEdit.getText().toString().trim());
    }

    private void scrollToTop() {
        // Posted 10 ms later on a Handler of the calling thread, so the scroll runs after the
        // current event handling. The null check covers a view that is already gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(null != scrollView) {
                    scrollView.smoothScrollTo(0, 0);
                }
            }
        }, 10);
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, showing that field's message.
     * Only the title and content failures also scroll to the top. Passing fills title, content,
     * money and days.
     */
    private boolean validateInput() {
        title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            titleEdit.requestFocus();
            DialogUtils.showMessage(getActivity(), getString(R.string.tips_project_title_null));
            scrollToTop();
            return false;
        }
        if (title.length() > 30) {
            titleEdit.requestFocus();
            DialogUtils.showMessage(getActivity(), getString(R.string.tips_project_title_too_long));
            scrollToTop();
            return false;
        }
        content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            contentEdit.requestFocus();
            DialogUtils.showMessage(getActivity(), getString(R.string.tips_project_content));
            scrollToTop();
            return false;
        }
        if (content.length() > 800) {
            contentEdit.requestFocus();
            DialogUtils.showMessage(getActivity(), getString(R.string.tips_project_content_too_long, "800"));
            scrollToTop();
            return false;
        }
        // Rejects submitting with no image at all.
        if (images == null | images.size() <= 0) {
            DialogUtils.showMessage(getActivity(), getString(R.string.tips_project_image));
            return false;
        }
        money = moneyEdit.getText().toString().trim();
        try {
            // The goal is parsed as a float and must lie between 1 and 1000000. "0.5" fails the
            // range, and "abc" or an empty string throws and is caught, with the same message
            // shown in both cases.
            float fMoney = Float.parseFloat(money);
            if (fMoney < 1 || fMoney > 1000000) {
                DialogUtils.showMessage(getActivity(), getString(R.string.tips_project_money));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.showMessage(getActivity(), getString(R.string.tips_project_money));
            return false;
        }
        days = daysEdit.getText().toString().trim();
        try {
            // Days must be a whole number from 1 to maxDays. "7.5" throws in parseInt, and 61
            // fails when maxDays is 60.
            int iDays = Integer.parseInt(days);
            if (iDays < 1 || iDays > maxDays) {
                DialogUtils.showMessage(getActivity(), getString(R.string.tips_project_days, "" + maxDays));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.showMessage(getActivity(), getString(R.string.tips_project_days, "" + maxDays));
            return false;
        }
        // Fund use is required only when creating a TYPE_LOVELY project, and the view's hint
        // doubles as the error text.
        if (projectType == ProjectType.TYPE_LOVELY && !isEditMode() && (fundUseItem == null
                || TextUtils.isEmpty(fundUseView.getText().toString().trim()))) {
            DialogUtils.showMessage(getActivity(), fundUseView.getHint().toString());
            return false;
        }
        if (!tosCheck.isChecked()) {
            DialogUtils.showMessage(getActivity(), getString(R.string.tips_check_tos));
            return false;
        }
        return true;
    }

    /**
     * Resets the reward view, the fund-use row and the button text to defaults first, so each type
     * only turns on what it needs. Edit mode then forces the "save" text and hides rewards for
     * every type.
     */
    private void updateTypeViews() {
        rewardView.setVisibility(View.GONE);
        fundUseLayout.setVisibility(View.GONE);
        commitView.setText(R.string.btn_commit_project);
        switch (projectType) {
            case TYPE_NORMAL:
                contentEdit.setHint(R.string.hint_create_content);
                imageTipsView.setText(R.string.project_create_image_tips);
                rewardView.setVisibility(View.VISIBLE);
                break;
            case TYPE_FANS:
                contentEdit.setHint(R.string.hint_create_content_fans);
                imageTipsView.setText(R.string.project_create_image_tips);
                rewardView.setVisibility(View.VISIBLE);
                break;
            case TYPE_LOVELY:
                contentEdit.setHint(R.string.hint_create_content_lovely);
                imageTipsView.setText(R.string.project_create_image_tips_lovely);
                fundUseLayout.setVisibility(View.VISIBLE);
                commitView.setText(R.string.btn_commit_project_auth);
                break;
            case TYPE_SAVE:
                contentEdit.setHint(R.string.hint_create_content_save);
                imageTipsView.setText(R.string.project_create_image_tips_save);
                commitView.setText(R.string.btn_commit_project_auth);
                break;
            default:
                break;
        }
        if(isEditMode()){
            commitView.setText(R.string.save);
            rewardView.setVisibility(View.GONE);
        }
    }

    private void updateCommitButton() {
        commitView.setEnabled(isInputComplete());
    }

    /**
     * Uses the same presence checks as validateInput but no length or range limits. Money and days
     * only need to be non-empty, so "0" enables the button and is rejected later on submit.
     */
    private boolean isInputComplete() {
        title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (images == null | images.size() <= 0) {
            return false;
        }
        if (TextUtils.isEmpty(moneyEdit.getText().toString().trim())) {
            return false;
        }
        if(TextUtils.isEmpty(daysEdit.getText().toString().trim())){
            return false;
        }
        if (projectType == ProjectType.TYPE_LOVELY && !isEditMode() && (fundUseItem == null
                || TextUtils.isEmpty(fundUseView.getText().toString().trim()))) {
            return false;
        }
        if (!tosCheck.isChecked()) {
            return false;
        }
        return true;
    }

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes the toolbar arrow through the same Back handling, including the unsaved-input
            // confirmation.
            onKeyEvent(KeyEvent.KEYCODE_BACK, null);
        }
    };

    private ImageAdapter.ImageActionListener imageAdapterListener = new ImageAdapter.ImageActionListener() {
        @Override
        public void onAddClick() {
            // Opens the photo chooser. No result is handled in this listener.
            ThirdPartyHelper.showPhotoChooser(getActivity(), true, 4, 3);
        }

        @Override
        public void onDeleteClick() {
            // A deletion can leave the list empty, so the commit state is recomputed.
            refreshState();
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Sets the button straight from the checkbox without the other checks. The full check
            // runs again on the next text change, image change or fund-use selection.
            if (commitView != null) {
                commitView.setEnabled(isChecked);
            }
        }
    };

    private void refreshState() {
        updateCommitButton();
    }

    private void updateLocation() {
        // Shown only when both province and city are non-empty. The province part of the formatted
        // text is then highlighted in the bg_input colour.
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            locationView.setText(getString(R.string.format_address, province, city));
            TextHelper.highlightFixedRange(getActivity(), locationView, province, R.color.bg_input);
        }
    }

    private void updateActiveTopic() {
        // With a topic, the topic label is shown. maxDays is replaced only when the topic is a
        // ResponseTopic, so other TopicInfo types keep the previous limit.
        if (topicInfo != null) {
            activeView.setText(getString(R.string.format_attanding_active,
                    topicInfo.getTopicName()));
            activeView.setVisibility(View.VISIBLE);
            if (topicInfo instanceof ResponseTopic) {
                maxDays = ((ResponseTopic) topicInfo).getMaxDays();
            }
        } else {
            activeView.setVisibility(View.GONE);
        }
    }

    private String getTopicId() {
        // "0" is sent when there is no topic. That always happens in edit mode, because
        // fillFromProject clears topicInfo.
        return topicInfo != null ? topicInfo.getTopicId() : "0";
    }

    private void submitNewProject() {
        // desc_html keeps the untrimmed content while desc_text is trimmed. fund_use is added only
        // for TYPE_LOVELY, as "" if nothing is chosen, and reward_json only when the rewards
        // checkbox is checked.
        HashMap<String, String> params = new HashMap<>();
        params.put("title", titleEdit.getText().toString().trim());
        params.put("desc_html", contentEdit.getText().toString());
        params.put("desc_text", contentEdit.getText().toString().trim());
        params.put("province", province);
        params.put("city", city);
        params.put("platform", MobileUtils.getClient());
        params.put("topic_id", getTopicId());
        params.put("goal", moneyEdit.getText().toString().trim());
        params.put("effet_day", daysEdit.getText().toString().trim());
        params.put("pro_pic_str", ImageInfo.toString(images));
        params.put("category", projectType.key);
        if (projectType == ProjectType.TYPE_LOVELY) {
            params.put("fund_use", fundUseItem != null ?
                    fundUseItem.getKey() : "");
        }
        if(showRewardCheck.isChecked()) {
            params.put("reward_json", ResponseUtil.toJsonExcludeProtected(rewards));
        }
        sendRequest("main/add_product", params, new VolleyListener() {
            @Override
            public void onResponse(BaseInfo baseInfo) {
                if (!baseInfo.isSuccess()) {
                    // The server's message wins when present; otherwise the generic network error
                    // text is shown.
                    String message = getString(R.string.network_error);
                    if (!TextUtils.isEmpty(baseInfo.getMessage())) {
                        message = baseInfo.getMessage();
                    }
                    DialogUtils.dismissLoading();
                    DialogUtils.showMessage(getActivity(), message);
                } else {
                    String data = baseInfo.getData();
                    RefreshBroadcaster.sendEmptyRefreshType24(getActivity());
                    // On success, NORMAL and FANS projects open their detail page by the returned
                    // data, while other types open the project fragment for that type. Either way
                    // the current activity finishes.
                    if (projectType == ProjectType.TYPE_NORMAL
                            || projectType == ProjectType.TYPE_FANS) {
                        Navigator.openProjectDetailById(getActivity(), data, true);
                        getActivity().finish();
                    } else {
                        Navigator.openProjectFragment(getActivity(), projectType, data, false);
                        getActivity().finish();
                    }
                }
                hideLoading();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }
        });
        // Called right after sendRequest returns, so the loading indicator shows before the
        // response callback hides it.
        showLoadingById(R.string.is_loading);
    }

    private void submitProjectUpdate(){
        // Sends only the fields that stay editable. Goal, days, location and fund use are locked
        // in edit mode and are not included.
        HashMap<String, String> params = new HashMap<>();
        params.put("pro_id", getProjectId());
        params.put("title", titleEdit.getText().toString().trim());
        params.put("desc_html", contentEdit.getText().toString());
        params.put("desc_text", contentEdit.getText().toString().trim());
        params.put("platform", MobileUtils.getClient());
        params.put("topic_id", getTopicId());
        params.put("pro_pic_str", ImageInfo.toString(images));
        sendRequest("main/update_product", params, new VolleyListener() {
            @Override
            public void onResponse(BaseInfo baseInfo) {
                if (!baseInfo.isSuccess()) {
                    DialogUtils.dismissLoading();
                    DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
                } else {
                    baseInfo.getData();
                    // Builds a local project from the submitted values and broadcasts it, so
                    // listeners get the new title, content and images from this project object.
                    ResponseProjectList.ProjectItem project = new ResponseProjectList.ProjectItem();
                    project.setId(getProjectId());
                    project.setName(titleEdit.getText().toString().trim());
                    project.setContent(contentEdit.getText().toString().trim());
                    project.setLogo(ImageInfo.toImageStringList(images));
                    RefreshBroadcaster.sendProjectInfo(getActivity(), project);
                    DialogUtils.showMessage(getActivity(), getString(R.string.tips_update_product_success), new DialogCallback() {
                        @Override
                        public void onConfirm(int value) {
                            // The detail page opens only after the success message is confirmed,
                            // using the same projectId.
                            Navigator.openProjectDetailById(getActivity(), projectId, false);
                            getActivity().finish();
                        }
                    });

                }
                hideLoading();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }
        });
        showLoadingById(R.string.is_loading);
    }

    private void setFundUse(SelectorItem item){
        // A null item clears the stored choice but leaves the old text shown. Either way the
        // commit state is rechecked.
        fundUseItem = item;
        if(item != null) {
            fundUseView.setText(item.getTitle());
        }
        updateCommitButton();
    }

    private void fillFromProject(final ResponseProjectList.ProjectItem project){
        // Replaces the image list in place and notifies the adapter before re-checking the commit
        // state. Location, goal and days are copied from the project.
        if(project != null) {
            images.clear();
            images.addAll(ImageInfo.toImageInfoList(project.getLogo()));
            imageAdapter.notifyDataSetChanged();
            refreshState();
            titleEdit.setText(project.getProjectName());
            contentEdit.setText(TextHelper.parseHtml(project.getContent()));
            moneyEdit.setText(project.getGoal());
            daysEdit.setText(project.getDuration());
            province = project.getProvince();
            city = project.getCity();
            updateLocation();
            // Wraps the project's fund-use key and text as a SelectorItem so the selector can show
            // it as the current choice.
            setFundUse(new SelectorItem() {
                @Override
                public String getKey() {
                    return project.getFund_use();
                }

                @Override
                public String getTitle() {
                    return project.getFund_use_text();
                }
            });
            // Clears and hides any topic, so updates send topic_id "0". maxDays keeps whatever
            // value it already had.
            topicInfo = null;
            updateActiveTopic();
        }
        updateCommitButton();
    }

    private void setFieldsEnabled(boolean enabled){
        // Locks the fields the update request does not send. Disabling fundUseView also makes the
        // fund-use row click do nothing.
        moneyEdit.setEnabled(enabled);
        daysEdit.setEnabled(enabled);
        fundUseView.setEnabled(enabled);
        locationView.setEnabled(enabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads rewards on every resume, so rewards set on the sign page appear when returning,
        // and the count label matches the list size.
        rewards.clear();
        rewards.addAll(CacheData.getArrRewards());
        rewardNumView.setText(getString(R.string.format_reward_num, ""+rewards.size()));
    }
}
