/*
 * Shows and submits a form recording how a project's funds were used: address, hospital, illness
 * text, a public flag and up to nine proof images. Setup reads project_id and project_audit_state
 * from the arguments, loads any saved record from the server and fills the form from it. Each edit
 * that can change validity calls updateCommitState, which enables the commit button only when
 * isFormValid passes without tips. On commit the images are uploaded first, and the record is
 * submitted once the upload completes. When the audit state is "1" the form is read-only and
 * commit opens the auth page instead.
 */
package com.wellatro.app.wds.ui.fragment.reward;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.project.ImageInfo;
import com.wellatro.app.wds.bean.response.ResponseFundUseInfo;
import com.wellatro.app.wds.bean.response.ResponseHospitalList;
import com.wellatro.app.wds.model.async.ImageUploader;
import com.wellatro.app.wds.model.recycler.ItemDragCallback;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.RecyclerDividerUtils;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.project.ImageAdapter;
import com.wellatro.app.wds.ui.dialog.AddressDialog;
import com.wellatro.app.wds.ui.dialog.HospitalDialog;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用经费fragment
 */
public class FundUseFragment extends BaseFragment implements View.OnClickListener {

    private CommonToolbar toolbar;
    private ScrollView scrollView;
    private TextView addressView;
    private TextView hospitalView;
    private TextView countView;
    private RecyclerView recyclerView;
    private TextView tipsImageView;
    private TextView commitView;
    private EditText diseaseEdit;
    private CheckBox publicCheck;

    private TextView addressTitle;
    private TextView hospitalTitle;
    private TextView illTitle;
    private TextView imageTitle;
    private TextView imageTips;
    private TextView imageTipsPublic;

    private String projectId;
    private String auditState;

    private LinearLayoutManager layoutManager;
    private ImageAdapter imageAdapter;
    /**
     * Backs imageAdapter directly, and the fragment adds to, clears and checks this same list, so
     * every change here must be followed by an adapter notify, as fillForm and onRefresh do.
     */
    private List<ImageInfo> imageList = new ArrayList<>();
    private ItemTouchHelper itemTouchHelper;

    private String province;
    private String city;
    private String district;
    private String cityId;

    /**
     * Selected hospital, null until one is picked or loaded, and reset to null when the province
     * or city changes. Commit checks and sends its id, not the name shown in hospitalView.
     */
    private ResponseHospitalList.HospitalItem hospital;

    private ImageAdapter.ImageActionListener imageAdapterListener = new ImageAdapter.ImageActionListener() {
        @Override
        public void onAddClick() {
            // The add tile opens the photo chooser from the hosting activity.
            ThirdPartyHelper.showPhotoChooser(getActivity(),false, 4, 3);
        }

        @Override
        public void onDeleteClick() {
            // A delete recomputes the commit state, since an empty image list makes the form
            // invalid.
            onImagesChanged();
            updateCommitState();
        }
    };

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Sends the toolbar's back arrow through the same unsaved-input check as the hardware
            // back key.
            onKeyEvent(KeyEvent.KEYCODE_BACK, null);
        }
    };

    /**
     * Copies a loaded record into the fields and state. District is not taken from the record, so
     * it keeps its previous value. With a null record nothing is filled, but the commit state is
     * still refreshed.
     */
    private void fillForm(ResponseFundUseInfo info) {
        // 1、初始化地址行
        if (info != null) {
            province = info.getProvince();
            city = info.getCity();
            cityId = info.getCity_id();
            updateAddressView();

            // 2、填充医院。
            hospital = new ResponseHospitalList.HospitalItem();
            hospital.setId(info.getHospital_id());
            hospital.setName(info.getHospital_name());
            hospital.setCity_id(cityId);
            hospitalView.setText(info.getHospital_name());

            // 3、疾病
            diseaseEdit.setText(info.getDisease());

            // 4、是否公开
            publicCheck.setChecked(info.if_open());

            // 5、图片凭证
            imageList.clear();
            // Loaded images replace whatever the list held, and empty URLs are skipped; for
            // example, pictures ["a", ""] yield one image.
            if (info.getDiagnose_pic() != null) {
                for (String src : info.getDiagnose_pic()) {
                    if (!TextUtils.isEmpty(src)) {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setIamgeUrl(src);
                        imageList.add(imageInfo);
                    }
                }
            }
            imageAdapter.notifyDataSetChanged();
        }

        // 最后，更新发布按钮。
        updateCommitState();
    }

    /**
     * Sends the form for projectId. diagnosePic is the uploaded image list as produced by
     * ImageInfo.toString, and the public flag goes as "1" when checked, else "0". A failed result
     * shows the server's message; a successful one shows submit_success.
     */
    private void submitFundUse(String illness, String diagnosePic) {

        API_ACCOUNT.product_add_fund_use_info(this,
                projectId,
                province,
                city,
                getHospitalId(),
                illness,
                diagnosePic,
                publicCheck.isChecked() ? "1" : "0",
                new VolleyListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideLoading();
                    }

                    @Override
                    public void onResponse(BaseInfo response) {
                        hideLoading();
                        if (!response.isSuccess()) {
                            DialogUtils.showMessage(getActivity(), response.getMessage());
                        } else {
                            DialogUtils.showMessage(getActivity(), getString(R.string.submit_success), true);
                        }
                    }
                });
        // The loading indicator is shown after the request is started, and both callbacks hide it.
        showLoadingById(R.string.is_loading);
    }

    private boolean hasUnsavedInput() {
        // && binds tighter than ||, so the address counts only when both province and city are
        // set, while hospital text, trimmed illness text or a single image each count alone.
        // Values filled in by fillForm count too, so a loaded record also triggers the exit
        // confirmation.
        boolean hasChanged = !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)
                || !TextUtils.isEmpty(hospitalView.getText().toString().trim())
                || !TextUtils.isEmpty(diseaseEdit.getText().toString().trim())
                || imageList != null && imageList.size() > 0;
        return hasChanged;
    }

    /**
     * Switches the form between editable and read-only. When locked, the fields are disabled and
     * lose their expand arrows, image delete buttons and tips are hidden, the checkbox is dimmed
     * to 40% opacity, and the commit label becomes apply_change. It uses imageAdapter, so it needs
     * initData to have run first.
     */
    private void setFormEnabled(boolean enabled) {
        addressView.setEnabled(enabled);
        hospitalView.setEnabled(enabled);

        addressTitle.setEnabled(enabled);
        hospitalTitle.setEnabled(enabled);
        illTitle.setEnabled(enabled);
        diseaseEdit.setEnabled(enabled);

        imageAdapter.setShowDelete(enabled);

        imageTitle.setEnabled(enabled);
        imageTips.setVisibility(enabled ? View.VISIBLE : View.GONE);
        imageTipsPublic.setVisibility(enabled ? View.VISIBLE : View.GONE);

        ViewCompat.setAlpha(publicCheck, enabled ? 1f : 0.4f);

        addressView.setCompoundDrawablesWithIntrinsicBounds(0, 0, enabled ? R.drawable.icon_extand_no : 0, 0);
        hospitalView.setCompoundDrawablesWithIntrinsicBounds(0, 0, enabled ? R.drawable.icon_extand_no : 0, 0);
        publicCheck.setEnabled(enabled);

        commitView.setText(enabled ? R.string.btn_commit : R.string.apply_change);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so with showTips only one
     * message appears. For example, a set province with an empty city reports the address hint
     * even if everything else is empty. The hospital check reads the displayed name, not the
     * hospital id.
     */
    private boolean isFormValid(boolean showTips) {
        boolean isValid = false;
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
            if (showTips) {
                DialogUtils.showMessage(getActivity(), R.string.hint_doctor_address);
            }
            isValid = false;
        } else if(TextUtils.isEmpty(hospitalView.getText().toString().trim())) {
            if (showTips) {
                DialogUtils.showMessage(getActivity(), hospitalView.getHint().toString());
            }
            isValid = false;
        } else if(TextUtils.isEmpty(diseaseEdit.getText().toString().trim())) {
            if (showTips) {
                DialogUtils.showMessage(getActivity(), diseaseEdit.getHint().toString());
            }
            isValid = false;
        }
        else if (imageList == null || imageList.size() <= 0) {
            if (showTips) {
                DialogUtils.showMessage(getActivity(), R.string.upload_certificate_photo_text);
            }
            isValid = false;
        } else {
            isValid = true;
        }

        return isValid;
    }

    private void onImagesChanged() {
    }

    private void updateCommitState() {
        // Never shows tips, so the button simply stays disabled until every check passes.
        commitView.setEnabled(isFormValid(false));
    }

    /**
     * Recomputes the commit state after each edit of the illness text.
     */
    private class TextChangeWatcher implements TextWatcher {
        private TextView textView;

        public TextChangeWatcher(TextView textView) {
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

            updateCommitState();
        }
    }

    /**
     * Opens the address picker preset to the current values. The city id arrives through a
     * separate callback from the names, and the hospital dialog later uses it to list hospitals.
     */
    private void showAddressDialog() {
        AddressDialog dialog = AddressDialog.newInstance(province, city, district);
        dialog.setListener(new AddressDialog.AddressListener() {
            @Override
            public void onIdSelected(String cityId) {
                FundUseFragment.this.cityId = cityId;
            }

            @Override
            public void onAddressSelected(String province, String city, String district) {
                // A different province or city drops the chosen hospital and its name, because the
                // hospital belongs to the old city. Picking the same province and city again, or
                // changing only the district, keeps the hospital.
                if (!TextUtils.equals(FundUseFragment.this.province, province)
                        || !TextUtils.equals(FundUseFragment.this.city, city)) {
                    hospital = null;
                    hospitalView.setText("");
                }
                FundUseFragment.this.province = province;
                FundUseFragment.this.city = city;
                FundUseFragment.this.district = district;
                updateAddressView();
                updateCommitState();
            }
        });
        dialog.show(getChildFragmentManager(), "");
    }

    private String getHospitalId() {
        // An empty id stands for no hospital, and commit rejects it as missing.
        String id = hospital != null ? hospital.getId() : "";
        return id;
    }

    /**
     * Fetches the saved record for projectId and fills the form only on a successful response.
     * Errors only hide the loading indicator, so the form stays as set up.
     */
    private void loadFundUseInfo() {
        API_ACCOUNT.main_fund_use_info(this, projectId, new VolleyListener() {

            @Override
            public void onResponse(BaseInfo response) {
                hideLoading();
                if (response.isSuccess()) {
                    ResponseFundUseInfo info = ResponseFundUseInfo.parse(response.getData());
                    fillForm(info);
                }
            }

            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideLoading();
            }
        });
        showLoadingById(R.string.is_loading);
    }

    private void updateAddressView() {
        // Writes the label only when both province and city are set; otherwise the previous text
        // or hint stays. The province part of the label is then coloured with bg_input.
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            String address = getString(R.string.format_address, province, city);
            addressView.setText(address);
            TextHelper.highlightTextWithColor(getActivity(), addressView, province, R.color.bg_input);
        }
    }

    @Override
    protected void onRefresh(int requestCode, Bundle savedInstanceState) {
        // Only request code 5 carrying an icon_uri string is handled. The image is added as a
        // local Uri, the adapter is refreshed, and the strip scrolls to the new last item.
        if (requestCode == 5) {
            String iconUri = savedInstanceState.getString("icon_uri");
            if (iconUri != null) {
                ImageInfo info = new ImageInfo();
                info.setPicUri(Uri.parse(iconUri));
                imageList.add(info);
                imageAdapter.notifyDataSetChanged();
                if (layoutManager != null)
                    layoutManager.scrollToPosition(imageAdapter.getItemCount() - 1);
                onImagesChanged();
                updateCommitState();
            }
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed in both branches. With unsaved input, the activity finishes only
            // after the user confirms. The activity null checks cover a fragment that was detached
            // before the callback ran.
            if (hasUnsavedInput()) {
                DialogUtils.showConfirmDialog(getActivity(), getString(R.string.tips_exit_create_project), new DialogCallback() {
                    @Override
                    public void onConfirm(int index) {
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                });
            } else {
                if (getActivity() != null)
                    getActivity().finish();
            }
            result = true;
        } else {
            result = super.onKeyEvent(keyCode, event);
        }
        return result;
    }

    @Override
    protected void initView() {
        View rootView = getRootView();
        toolbar = (CommonToolbar) rootView.findViewById(R.id.toolbar);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        addressView = (TextView) rootView.findViewById(R.id.tv_address);
        hospitalView = (TextView) rootView.findViewById(R.id.tv_hospital);
        countView = (TextView) rootView.findViewById(R.id.tv_count);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        tipsImageView = (TextView) rootView.findViewById(R.id.tv_tips_image);
        commitView = (TextView) rootView.findViewById(R.id.tv_commit);
        diseaseEdit = (EditText) rootView.findViewById(R.id.et_ill);
        publicCheck = (CheckBox) rootView.findViewById(R.id.check_image_public);

        addressTitle = (TextView) rootView.findViewById(R.id.tv_address_title);
        hospitalTitle = (TextView) rootView.findViewById(R.id.tv_hospital_title);
        illTitle = (TextView) rootView.findViewById(R.id.tv_ill_title);
        imageTitle = (TextView) rootView.findViewById(R.id.tv_title_image);
        imageTips = (TextView) rootView.findViewById(R.id.tv_tips_image);
        imageTipsPublic = (TextView) rootView.findViewById(R.id.tv_tips_image_public);
    }

    @Override
    protected void initData() {
        toolbar.setNavigationOnClickListener(navigationClickListener);
        // 3、设置表单输入监听
        diseaseEdit.addTextChangedListener(new TextChangeWatcher(diseaseEdit));
        // 4、图片管理
        imageAdapter = new ImageAdapter(getActivity(), imageList);
        imageAdapter.setListener(imageAdapterListener);
        // 最多九张图片。
        imageAdapter.setMaxCount(9);
        // 不需要显示封面。
        imageAdapter.setShowCover(false);
        recyclerView.setAdapter(imageAdapter);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerDividerUtils.addDivider(getActivity(), recyclerView);
        ItemDragCallback callback = new ItemDragCallback(imageAdapter, 0);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        addressView.setOnClickListener(this);
        hospitalView.setOnClickListener(this);
        commitView.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // 从参数中获取项目id。
        if (getArguments() != null) {
            projectId = getArguments().getString("project_id");
            auditState = getArguments().getString("project_audit_state");
        }

        // 2、设置复选框状态。
        publicCheck.setChecked(false);

        // 3、更新提交按钮状态。
        updateCommitState();

        // 3.1、设置表单的可用状态。
        setFormEnabled(true);
        if (!"-1".equalsIgnoreCase(auditState) && "2".equalsIgnoreCase(auditState)) {}

        // Audit state "1" locks the form; from then on, commit opens the auth page.
        if ("1".equalsIgnoreCase(auditState)){
            setFormEnabled(false);
        }

        // 4、获取经费使用信息
        loadFundUseInfo();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_money_use;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_commit:
                // Commit repeats the checks with messages but differs from isFormValid. It tests
                // the hospital id rather than the name, skips the address, and reports missing
                // images with the tv_tips_image text.
                if ("1".equalsIgnoreCase(auditState)){
                    Navigator.openAuthPage(getActivity());
                    break;
                }

                // 校验所有字段是否合法。
                // 1、医院名称
                if (TextUtils.isEmpty(getHospitalId())) {
                    DialogUtils.showMessage(getActivity(), hospitalView.getHint().toString());
                    break;
                }

                // 2、就诊疾病
                String disease = TextHelper.getTextTrimmed(diseaseEdit);
                if (TextUtils.isEmpty(disease)) {
                    DialogUtils.showMessage(getActivity(), diseaseEdit.getHint().toString());
                    break;
                }

                // 3、检查图片凭证
                if (imageList.isEmpty()) {
                    DialogUtils.showMessage(getActivity(), tipsImageView.getText().toString());
                    break;
                }

                // 4、上传图片并提交
                ImageUploader.uploadImages(getActivity(), imageList, new ImageUploader.ImageUploadListener() {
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
                        // 上传成功后提交，图片地址在上传后才有。
                        submitFundUse(disease, ImageInfo.toString(imageList));
                    }
                });
                break;

            case R.id.tv_address:
                showAddressDialog();
                break;

            case R.id.tv_hospital:
                // Hospitals are listed per city, so without a city the user is told to pick an
                // address first, and confirming opens the address dialog.
                if (TextUtils.isEmpty(city)) {
                    DialogUtils.showMessage(getActivity(), getString(R.string.hint_doctor_address), new DialogCallback() {
                        @Override
                        public void onConfirm(int index) {
                            showAddressDialog();
                        }
                    });
                } else {
                    // The dialog gets the city id and the current hospital. A selection becomes
                    // the new hospital, its name is shown when it is not null, and the commit
                    // state is recomputed.
                    HospitalDialog.showDialog(getChildFragmentManager(), cityId, hospital, new HospitalDialog.HospitalListener() {
                        @Override
                        public void onSelected(ResponseHospitalList.HospitalItem item) {
                            hospital = item;
                            if (item != null)
                                hospitalView.setText(item.getName());
                            updateCommitState();
                        }
                    });
                }
                break;
        }
    }

}
