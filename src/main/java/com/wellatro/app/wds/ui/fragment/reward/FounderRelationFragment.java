/*
 * Collects and submits the recipient details for one project: the founder's relation to the
 * recipient, plus either an organisation name with photos or the user's real-name certificate. On
 * start, initListener reads the project id and audit state from the arguments, resets the form and
 * calls requestRecipientsInfo, whose response pre-fills the relation, organisation name and photo
 * list. Choosing relation key "2" shows orgInfoLayout and otherPhotoLayout. Any other key shows
 * the certificate fetched by requestRealnameInfo and cached in confirmInfo. The commit button's
 * enabled state is recomputed through canSubmit(false) after each change to the relation, the name
 * text or the photos. Commit uploads imageList through ImageUploader and only then calls
 * submitRecipients.
 */
package com.wellatro.app.wds.ui.fragment.reward;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ConfirmInfo;
import com.wellatro.app.wds.bean.ProjectType;
import com.wellatro.app.wds.bean.project.ImageInfo;
import com.wellatro.app.wds.bean.request.RecipientsInfo;
import com.wellatro.app.wds.bean.response.ResponseRecipientsInfo;
import com.wellatro.app.wds.bean.selector.SelectorItem;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.async.ImageUploader;
import com.wellatro.app.wds.model.recycler.ItemDragCallback;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.RecyclerDividerUtils;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.project.ImageAdapter;
import com.wellatro.app.wds.ui.dialog.SelectorDialog;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.LayoutWithdrawAccount;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The single onClick below serves the relation picker, both certificate images and the commit
 * button; initData registers all four.
 */
public class FounderRelationFragment extends BaseFragment implements View.OnClickListener {

    private CommonToolbar toolbar;
    private ScrollView scrollView;
    private TextView founderRelationView;
    private TextView uploadTitleView;
    private RecyclerView recyclerView;
    private TextView imageTipsView;
    private LayoutWithdrawAccount withdrawAccount;
    private TextView commitButton;
    private TextView founderRelationTitle;

    /**
     * Read from the "project_id" argument and stays null when there are no arguments; it is used
     * both to fetch existing recipient info and as pro_id on submit.
     */
    private String projectId;
    /**
     * Null until the user picks a relation or the server returns one; canSubmit refuses to pass
     * while it is null.
     */
    private SelectorItem selectedItem;
    /**
     * Caches the real-name response so that re-selecting a non-"2" relation skips the request;
     * submit also takes the recipient name and credential picture from it.
     */
    private ConfirmInfo confirmInfo;

    private EditText orgNameInput;
    private LinearLayout orgInfoLayout;
    private TextView orgNameTitle;
    private View rootLayout;
    private ImageView backImage, positiveImage;
    private TextView tipsImageView;

    /**
     * Only "1" changes behaviour: initListener makes the form read-only, and commit opens the auth
     * page instead of submitting.
     */
    private String auditState;

    private LinearLayout myCertificateLayout, myPhotosLayout, otherPhotoLayout;
    private TextView myRealNameView, certificateTypeView, certificateNumView;

    /**
     * This same list instance is handed to ImageAdapter, so any change made here must be followed
     * by notifyDataSetChanged; it is also the list passed to ImageUploader.
     */
    private List<ImageInfo> imageList = new ArrayList<>();
    private ImageAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;
    private ImageAdapter.ImageActionListener imageAdapterListener = new ImageAdapter.ImageActionListener() {
        @Override
        public void onAddClick() {
            ThirdPartyHelper.showPhotoChooser(getActivity(), false, 4, 3);
        }

        @Override
        public void onDeleteClick() {
            // Removing a photo can leave a key "2" form with no photos, so the commit state is
            // re-evaluated.
            onPhotoListChanged();
            updateCommitEnabled();
        }
    };

    @Override
    protected void onRefresh(int requestCode, Bundle options) {
        switch (requestCode) {
            case 5:
                final String strIconUri = options.getString("icon_uri");
                if (strIconUri != null) {
                    final ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setPicUri(Uri.parse(strIconUri));
                    imageList.add(imageInfo);
                    adapter.notifyDataSetChanged();
                    if (layoutManager != null) {
                        // Scrolls to the adapter's last position so the appended photo comes into
                        // view.
                        layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                    }
                    onPhotoListChanged();
                    // Adding the first photo can complete a key "2" form, so the button state is
                    // recomputed.
                    updateCommitEnabled();
                }
                break;
            default:
                break;
        }
    }

    private void onPhotoListChanged() {
        // nothing to update here yet
    }

    /**
     * Checks run in order and stop at the first failure: a relation must be chosen; for key "2",
     * the trimmed name must be non-empty and imageList must be non-empty; any other key passes at
     * once. With showTips set, the failing check's message is shown. For example, key "2" with a
     * name of "  " trims to empty, so the input's hint is shown and the method returns false.
     */
    private boolean canSubmit(boolean showTips) {
        boolean canSubmit = false;
        if (null == selectedItem) {
            if (showTips) {
                DialogUtils.showMessage(getActivity(), getString(R.string.tips_choose_founder_relation));
            }
        } else {
            if ("2".equalsIgnoreCase(selectedItem.getKey())) {
                if (TextUtils.isEmpty(orgNameInput.getText().toString().trim())) {
                    if (showTips) {
                        DialogUtils.showMessage(getActivity(), orgNameInput.getHint().toString());
                    }
                } else if (null == imageList || imageList.size() <= 0) {
                    if (showTips) {
                        DialogUtils.showMessage(getActivity(), R.string.upload_certificate_photo_text);
                    }
                } else {
                    canSubmit = true;
                }
            } else {
                canSubmit = true;
            }
        }
        return canSubmit;
    }

    private void updateCommitEnabled() {
        // Uses the silent form of the check, so typing or picking never pops up dialogs; the
        // messages appear only when commit is pressed.
        commitButton.setEnabled(canSubmit(false));
    }

    /**
     * Only afterTextChanged acts: every edit to the organisation name re-runs the enablement
     * check.
     */
    private class OrgNameWatcher implements TextWatcher {
        private TextView textView;

        public OrgNameWatcher(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateCommitEnabled();
        }
    }

    /**
     * Records the choice and shows its title. Key "2" reveals the organisation and extra-photo
     * sections. Any other key hides every section and leaves the certificate sections to
     * fillCertificate. A null item hides all four sections but leaves selectedItem unchanged.
     */
    private void selectRelation(SelectorItem item) {
        if (null != item) {
            selectedItem = item;
            founderRelationView.setText(item.getTitle());
            if ("2".equalsIgnoreCase(item.getKey())) {
                myCertificateLayout.setVisibility(View.GONE);
                myPhotosLayout.setVisibility(View.GONE);
                orgInfoLayout.setVisibility(View.VISIBLE);
                otherPhotoLayout.setVisibility(View.VISIBLE);
            } else {
                orgInfoLayout.setVisibility(View.GONE);
                otherPhotoLayout.setVisibility(View.GONE);
                myCertificateLayout.setVisibility(View.GONE);
                myPhotosLayout.setVisibility(View.GONE);
                // Only the first non-"2" selection costs a network round trip; after that, the
                // cached confirmInfo is redrawn.
                if (null == confirmInfo) {
                    requestRealnameInfo();
                } else {
                    fillCertificate(confirmInfo);
                }
            }
        } else {
            orgInfoLayout.setVisibility(View.GONE);
            otherPhotoLayout.setVisibility(View.GONE);
            myCertificateLayout.setVisibility(View.GONE);
            myPhotosLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles between the editable form and a read-only view. Read-only swaps the upload title
     * text, hides the image tips, drops the dropdown icon from the relation field, hides delete
     * buttons in the adapter and relabels commit as apply_change. It requires the adapter created
     * in initData.
     */
    private void setFormEnabled(boolean isEdit) {
        founderRelationView.setEnabled(isEdit);
        orgNameInput.setEnabled(isEdit);
        founderRelationTitle.setEnabled(isEdit);
        orgNameTitle.setEnabled(isEdit);
        uploadTitleView.setEnabled(isEdit);
        uploadTitleView.setText(isEdit ? R.string.tips_upload_photo_positive : R.string.tips_photo_positive);
        tipsImageView.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        founderRelationView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isEdit ? R.drawable.icon_extand_no : 0, 0);
        otherPhotoLayout.setClickable(!isEdit);
        orgInfoLayout.setEnabled(isEdit);
        withdrawAccount.setClickable(!isEdit);
        withdrawAccount.setEnabled(isEdit);
        adapter.setShowDelete(isEdit);
        commitButton.setText(isEdit ? R.string.btn_commit : R.string.apply_change);
    }

    /**
     * With a credential present, this shows the name, credential type and number and loads both ID
     * images. Otherwise it hides the certificate sections and shows a blocking message. Dismissing
     * that message ends the activity whatever the outcome, since the form cannot continue without
     * a credential.
     */
    private void fillCertificate(final ConfirmInfo info) {
        if (null != info && info.hasCredential()) {
            myCertificateLayout.setVisibility(View.VISIBLE);
            myPhotosLayout.setVisibility(View.VISIBLE);
            myCertificateLayout.setVisibility(View.VISIBLE);
            myRealNameView.setText(info.getRealname());
            certificateTypeView.setText(info.getCredential_desc());
            certificateNumView.setText(info.getCredential());
            ImageManager.getInstance().display(info.getFront_side(), positiveImage, R.drawable.default_reward, R.drawable.default_reward);
            ImageManager.getInstance().display(info.getBack_side(), backImage, R.drawable.default_reward, R.drawable.default_reward);
            // The raw URLs stored under tag_data are what onClick reads to open the full-size
            // image.
            positiveImage.setTag(R.id.tag_data, info.getFront_side());
            backImage.setTag(R.id.tag_data, info.getBack_side());
            myCertificateLayout.setVisibility(View.VISIBLE);
            myPhotosLayout.setVisibility(View.VISIBLE);
        } else {
            myCertificateLayout.setVisibility(View.GONE);
            myPhotosLayout.setVisibility(View.GONE);
            // An if_show of "0" selects the reviewing text; every other value, or a null info,
            // selects the certify-first text.
            int resId = (null != info && "0".equalsIgnoreCase(info.getIf_show())) ? R.string.tips_certify_reviewing : R.string.tips_certify_first;
            // if_show "-1" or "2" opens the real-name certification page before leaving
            DialogUtils.showMessage(getActivity(), getString(resId), new DialogCallback() {
                @Override
                public void onClick(int which) {
                    // A null info is treated like "-1", so it also leads to the real-name page.
                    String ifShow = null == info ? "-1" : info.getIf_show();
                    if ("-1".equalsIgnoreCase(ifShow) || "2".equalsIgnoreCase(ifShow)) {
                        Navigator.openRealType(getActivity(), ifShow);
                    }
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Sends an empty parameter map to "user/realname_info". The loading indicator is shown right
     * after the request is queued and hidden in both callbacks.
     */
    private void requestRealnameInfo() {
        HashMap<String, String> params = new HashMap<>();
        sendRequest("user/realname_info", params, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
                DialogUtils.showMessage(getActivity(), getString(R.string.tips_net_error), true);
            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                try {
                    hideLoading();
                    if (!baseInfo.isSuccess()) {
                        DialogUtils.dismissLoading();
                        DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
                    } else {
                        // Cached here, so later non-"2" selections and the submit step reuse it
                        // without another request.
                        confirmInfo = ConfirmInfo.parseObject(baseInfo.getData());
                        fillCertificate(confirmInfo);
                    }
                } catch (Exception e) {
                    DialogUtils.showTips(getActivity(), getString(R.string.tips_net_error), true);
                }
            }
        });
        showLoadingById(R.string.is_loading);
    }


    /**
     * Only a successful response changes the form; otherwise it stays empty and the message shows.
     */
    private void requestRecipientsInfo() {
        API_ACCOUNT.product_recipients_info(this, projectId, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                hideLoading();
                if (baseInfo.isSuccess()) {
                    ResponseRecipientsInfo responseVo = ResponseRecipientsInfo.parse(baseInfo.getData());
                    fillRecipientsInfo(responseVo);
                } else {
                    DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
                }
            }
        });
        // Shown after the request is queued; onResponse hides it.
        showLoadingById(R.string.is_loading);
    }

    /**
     * Wraps the server's type and relationship text in an anonymous SelectorItem, so server data
     * goes through the same selectRelation path as a user choice. It then replaces the
     * organisation name and the whole photo list.
     */
    private void fillRecipientsInfo(ResponseRecipientsInfo info) {
        if (null != info) {
            final ResponseRecipientsInfo.RecipientsInfoBean recipientsInfoBean = info.getRecipients_info();
            if (null != recipientsInfoBean) {
                selectRelation(new SelectorItem() {
                    @Override
                    public String getKey() {
                        return recipientsInfoBean.getType();
                    }

                    @Override
                    public String getTitle() {
                        return recipientsInfoBean.getRelationship_text();
                    }
                });
                // setText fires OrgNameWatcher, which re-runs the enablement check on its own.
                orgNameInput.setText(recipientsInfoBean.getOrg_name());
                imageList.clear();
                if (null != recipientsInfoBean.getOther_pic()) {
                    imageList.addAll(ImageInfo.toImageInfoList(recipientsInfoBean.getOther_pic()));
                }
                adapter.notifyDataSetChanged();
            }
        }
        // Runs even when info or its bean is null, so the button always reflects the current form
        // after loading.
        updateCommitEnabled();
    }

    /**
     * Sends the assembled info under ProjectType.TYPE_LOVELY. Both callbacks hide the loading
     * indicator that is shown once the request is queued.
     */
    public void submitRecipients(RecipientsInfo recipientsInfo) {
        API_ACCOUNT.product_deal_recipients_info(this, ProjectType.TYPE_LOVELY, recipientsInfo, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                hideLoading();
                if (!baseInfo.isSuccess()) {
                    DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
                } else {
                    DialogUtils.showMessage(getActivity(), getString(R.string.submit_success), true);
                }
            }
        });
        showLoadingById(R.string.is_loading);
    }

    /**
     * Only a key "2" relation can hold typed data. It counts as unsaved when the trimmed name is
     * non-blank or at least one photo exists. For example, key "1" with server-loaded photos still
     * returns false.
     */
    private boolean hasUnsavedInput() {
        boolean hasUnsavedInput = false;
        hasUnsavedInput = null != selectedItem && "2".equalsIgnoreCase(selectedItem.getKey()) && (!TextUtils.isEmpty(orgNameInput.getText().toString().trim()) || (null != imageList && imageList.size() > 0));
        return hasUnsavedInput;
    }

    /**
     * Back is always consumed. With unsaved input, the activity finishes only after the confirm
     * dialog's callback; otherwise it finishes at once. Every other key goes to the base class.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedInput()) {
                DialogUtils.showConfirm(getActivity(), getString(R.string.tips_exit_create_project), new DialogCallback() {
                    @Override
                    public void onClick(int which) {
                        if (null != getActivity()) {
                            getActivity().finish();
                        }
                    }
                });
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

    /**
     * Routes the toolbar's navigation button through the same back handling. Passing a null event
     * is harmless because the back branch never reads it.
     */
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onKeyEvent(KeyEvent.KEYCODE_BACK, null);
        }
    };

    /**
     * Binds every view field. initData and initListener dereference these fields, so this must
     * have run before them.
     */
    @Override
    protected void initView() {
        View view = getRootView();
        toolbar = (CommonToolbar) view.findViewById(R.id.toolbar);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        founderRelationView = (TextView) view.findViewById(R.id.tv_founder_relation);
        uploadTitleView = (TextView) view.findViewById(R.id.tv_title_uploadimg);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        imageTipsView = (TextView) view.findViewById(R.id.tv_tips_image);
        withdrawAccount = (LayoutWithdrawAccount) view.findViewById(R.id.withdraw_account);
        commitButton = (TextView) view.findViewById(R.id.tv_commit);
        orgNameInput = (EditText) getView().findViewById(R.id.et_org_name);
        orgInfoLayout = (LinearLayout) getView().findViewById(R.id.ll_org_info);
        rootLayout = getView().findViewById(R.id.rootView);
        otherPhotoLayout = (LinearLayout) getView().findViewById(R.id.ll_other_photo);

        myCertificateLayout = (LinearLayout) view.findViewById(R.id.ll_my_certificate);
        myRealNameView = (TextView) view.findViewById(R.id.tv_my_real_name);
        certificateTypeView = (TextView) view.findViewById(R.id.tv_my_certificate_type);
        certificateNumView = (TextView) view.findViewById(R.id.tv_my_certificate_num);
        myPhotosLayout = (LinearLayout) view.findViewById(R.id.ll_my_photos);
        positiveImage = (ImageView) view.findViewById(R.id.iv_iamge_positive);
        backImage = (ImageView) view.findViewById(R.id.iv_iamge_back);
        founderRelationTitle = (TextView) view.findViewById(R.id.tv_founder_relation_title);
        orgNameTitle = (TextView) view.findViewById(R.id.tv_org_name_title);
        // Bound to the same tv_tips_image view as imageTipsView.
        tipsImageView = (TextView) view.findViewById(R.id.tv_tips_image);
    }

    /**
     * Wires the click listeners, the text watcher and the photo list. The adapter created here is
     * needed by setFormEnabled, onRefresh and fillRecipientsInfo.
     */
    @Override
    protected void initData() {
        toolbar.setNavigationOnClickListener(navigationClickListener);
        withdrawAccount.setBaseFragment(this);
        founderRelationView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        positiveImage.setOnClickListener(this);
        backImage.setOnClickListener(this);

        orgNameInput.addTextChangedListener(new OrgNameWatcher(orgNameInput));

        adapter = new ImageAdapter(getActivity(), imageList);
        adapter.setListener(imageAdapterListener);
        // Caps the list at 9 photos and turns off the cover marker.
        adapter.setMaxCount(9);
        adapter.setShowCover(false);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerDividerUtils.addDivider(getActivity(), recyclerView);
        // Attaches an ItemTouchHelper built from ItemDragCallback over the same adapter, so touch
        // gestures act on imageList entries.
        ItemDragCallback callback = new ItemDragCallback(adapter, 0);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // layout changes need no handling
            }
        });
    }


    /**
     * Reads the arguments, puts the form in its empty editable state, applies read-only mode for
     * audit state "1", and then fetches any saved recipient info.
     */
    @Override
    protected void initListener() {
        if (null != getArguments()) {
            projectId = getArguments().getString("project_id");
            auditState = getArguments().getString("project_audit_state");
        }

        // Hides all optional sections until the user or the server picks a relation.
        selectRelation(null);
        updateCommitEnabled();
        // Always starts editable; only audit state "1" switches it back to read-only below.
        setFormEnabled(true);
        if ("-1".equalsIgnoreCase(auditState)) {
        } else if ("2".equalsIgnoreCase(auditState)) {
        }
        if ("1".equalsIgnoreCase(auditState)) {
            setFormEnabled(false);
        }
        requestRecipientsInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_founder_relation;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_founder_relation:
                // Opens the picker over a bundled asset list with the current selection
                // preselected; a pick updates the form and then the commit state.
                SelectorDialog.showLocal(getChildFragmentManager(), "selector/founder_relation_list.txt", selectedItem, new SelectorDialog.SelectorListener() {
                    @Override
                    public void onSelected(SelectorItem item) {
                        selectRelation(item);
                        updateCommitEnabled();
                    }
                });
                break;
            case R.id.iv_iamge_positive:
            case R.id.iv_iamge_back:
                Object tag = v.getTag(R.id.tag_data);
                if (tag instanceof String) {
                    String pic = (String) tag;
                    // Opens only well-formed URLs from the tags set in fillCertificate; an
                    // untagged image does nothing.
                    if (URLUtil.isValidUrl(pic)) {
                        Navigator.openImageUrl(getActivity(), pic);
                    }
                }
                break;
            case R.id.tv_commit:
                // In audit state "1" the button reads apply_change and opens the auth page instead
                // of validating.
                if ("1".equalsIgnoreCase(auditState)) {
                    Navigator.openAuthPage(getActivity());
                } else if (canSubmit(true)) {
                    final RecipientsInfo info = new RecipientsInfo();
                    info.setPro_id(projectId);
                    if (null != selectedItem) {
                        // Key "2" sends the trimmed organisation name. Other keys send the cached
                        // real name and credential picture, and only if confirmInfo has loaded.
                        if ("2".equalsIgnoreCase(selectedItem.getKey())) {
                            info.setOrg_name(TextHelper.getTextTrimmed(orgNameInput));
                        } else if (null != confirmInfo) {
                            info.setRecipients_name(confirmInfo.getRealname());
                            info.setCredential_pic(confirmInfo.getCredential_pic());
                        }
                        info.setType(selectedItem.getKey());
                    }
                    // imageList is uploaded with type "credential" before submitting. The upload
                    // callbacks drive the loading indicator, and an error stops the submit.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", "credential");
                    ImageUploader.uploadImages(getActivity(), imageList, params, new ImageUploader.ImageUploadListener() {
                        @Override
                        public void onStep() {
                            showLoadingById(R.string.is_loading);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            hideLoading();
                            DialogUtils.showMessage(getActivity(), errorMessage);
                        }

                        @Override
                        public void onComplete() {
                            // the photo URLs exist only once they are uploaded
                            if ("2".equalsIgnoreCase(info.getType())) {
                                // Serialises the uploaded photo list into other_pic; non-"2"
                                // relations send no extra photos.
                                info.setOther_pic(ImageInfo.toString(imageList));
                            }
                            submitRecipients(info);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}
