/*
 * Collects a real-name verification form (name, credential type, credential number and front and
 * back photos) and submits it. Tapping an empty photo slot records the side in pendingSide and
 * opens the photo chooser; the chosen image returns through onRefresh flag 5, is uploaded, and its
 * returned URL becomes frontUrl or backUrl. Each change to the text fields, the selector or the
 * photo URLs re-runs updateSubmitButton, which enables submit only when all five values are
 * present. When the "real_type" argument is "2", the earlier submission is fetched and pre-filled.
 * A successful submit sends a DataEvent and finishes the activity.
 */
package com.wellatro.app.wds.ui.fragment.my;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ConfirmInfo;
import com.wellatro.app.wds.bean.project.ImageInfo;
import com.wellatro.app.wds.bean.response.ResponseUtil;
import com.wellatro.app.wds.bean.selector.SelectorItem;
import com.wellatro.app.wds.model.async.PicUploadTask;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.event.DataEvent;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.utils.EventUtils;
import com.wellatro.app.wds.model.utils.ImageLoaderUtils;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.session.SelectorDefaults;
import com.wellatro.app.wds.ui.dialog.SelectorDialog;
import com.wellatro.app.wds.ui.fragment.BaseFragment;

import java.util.HashMap;

/**
 * 身份信息
 */
public class RealNameDataFragment extends BaseFragment implements View.OnClickListener {
    private EditText realNameEdit;
    private TextView certificateTypeView;
    private EditText certificateNumEdit;
    private ImageView frontImage;
    private ImageView backImage;
    private TextView commitButton;
    /**
     * Uploaded photo URLs; an empty or null value means that side is missing, which keeps submit
     * disabled and makes a tap open the chooser instead of the full image.
     */
    private String frontUrl, backUrl;// 身份证正反面
    private ImageView frontDeleteIcon;
    private ImageView backDeleteIcon;
    private RelativeLayout positiveExampleLayout, backExampleLayout; // 示例图列表
    // For API
    private SelectorItem selectedCredential;
    /**
     * The "real_type" argument; only "2" has an effect, triggering loadRealNameInfo.
     */
    private String realType;
    private ImageView frontPreview, backPreview; // 示例图预览
    /**
     * Starts at -1, so upload results are ignored until a slot has been tapped; it is not reset
     * afterwards, so the next upload goes to the side tapped last.
     */
    private int pendingSide = -1; // 0 表示正面，1 表示反面
    private TextView positiveTipsView, backTipsView; // 图片上传提示
    /**
     * Example images opened by the example layouts and shown in the previews; applySelector
     * switches them between the ID-card and passport sets.
     */
    private String positiveAssetUri = "assets://positive.png";
    private String backAssetUri = "assets://back.png";
    // 输入框字符串改变监听器
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Stores the chosen credential and, by comparing its title with the localized passport string,
     * picks the passport or default example images and tips. A null item keeps the old type text,
     * examples and tips but clears selectedCredential; the previews are redisplayed and the button
     * re-evaluated either way.
     */
    private void applySelector(SelectorItem item) {
        selectedCredential = item;
        if (selectedCredential != null) {
            certificateTypeView.setText(selectedCredential.getTitle());
            if (getString(R.string.passport).equals(selectedCredential.getTitle())) {
                positiveAssetUri = "assets://passport_positive.jpg";
                backAssetUri = "assets://passport_back.jpg";
                positiveTipsView.setText(R.string.tips_upload_passport_positive);
                backTipsView.setText(R.string.tips_upload_passport_back);
            } else {
                positiveAssetUri = "assets://positive.png";
                backAssetUri = "assets://back.png";
                positiveTipsView.setText(R.string.certificate_photo_positive);
                backTipsView.setText(R.string.certificate_photo_back);
            }
        }
        ImageLoaderUtils.getInstance().displayImage(positiveAssetUri, frontPreview, R.drawable.default_project_detail);
        ImageLoaderUtils.getInstance().displayImage(backAssetUri, backPreview, R.drawable.default_project_detail);
        updateSubmitButton();
    }

    /**
     * Sends the five values and shows the loading indicator once the request is issued; both
     * callbacks hide it.
     */
    private void submitRealName(String realName, String type, String realNumber, String front, String back) {
        API_ACCOUNT.account_submit_realName(realName, type, realNumber, front, back, new VolleyListener() {
            @Override
            public void onResponse(BaseInfo info) {
                hideLoading();
                // A failed reply shows the server message in a tips dialog and keeps the form so
                // the user can correct it.
                if (!info.isSuccess()) {
                    DialogUtils.dismissDialog();
                    DialogUtils.showTips(getActivity(), info.getMessage());
                } else {
                    DialogUtils.dismissDialog();
                    // The DataEvent is sent only when the user presses the dialog button, right
                    // before the activity finishes, so MyFragment reloads its base info.
                    DialogUtils.showMessage(getActivity(), getString(R.string.submit_success), new DialogCallback() {
                        @Override
                        public void onButtonClick(int index) {
                            EventUtils.INSTANCE.sendEvent(new DataEvent());
                            getActivity().finish();
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }
        });
        showLoadingById(R.string.is_submit);
    }

    /**
     * 初始化实名认证信息
     */
    private void loadRealNameInfo() {
        // Fetches the earlier submission for pre-filling; errors show a network tip and
        // unsuccessful replies the server message.
        sendRequest("user/realname_info", new HashMap<String, String>(), new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                DialogUtils.showTips(getActivity(), getString(R.string.tips_net_error), true);

            }

            @Override
            public void onResponse(BaseInfo info) {
                // Any exception while parsing or filling the form is swallowed, leaving whatever
                // fields were set before it.
                try {

                    hideLoading();
                    if (!info.isSuccess()) {
                        DialogUtils.dismissDialog();
                        DialogUtils.showTips(getActivity(), info.getMessage());
                    } else {
                        // 获取实名认证信息
                        final ConfirmInfo confirmInfo = ConfirmInfo.parseObject(info.getData());
                        // A null parse result leaves the form as applySelector set it.
                        if (confirmInfo != null) {
                            realNameEdit.setText(confirmInfo.getRealname());
                            certificateTypeView.setText(confirmInfo.getCredential_desc());
                            certificateNumEdit.setText(confirmInfo.getCredential());
                            // Wraps the server's type and description so submit sends the server's
                            // credential key even though no type was picked in the selector
                            // dialog.
                            selectedCredential = new SelectorItem() {
                                @Override
                                public String getKey() {
                                    return confirmInfo.getType();
                                }

                                @Override
                                public String getTitle() {
                                    return confirmInfo.getCredential_desc();
                                }
                            };
                            // Both sides are treated as present: delete icons are shown and the
                            // URLs stored, so the button can enable without new uploads.
                            frontDeleteIcon.setVisibility(View.VISIBLE);
                            frontUrl = confirmInfo.getFront_side();
                            ImageLoaderUtils.getInstance().displayImage(frontUrl, frontImage, R.drawable.default_authinfo);
                            backDeleteIcon.setVisibility(View.VISIBLE);
                            backUrl = confirmInfo.getBack_side();
                            ImageLoaderUtils.getInstance().displayImage(backUrl, backImage, R.drawable.default_authinfo);
                            updateSubmitButton();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
        showLoadingById(R.string.is_loading);
    }

    @Override
    protected void onRefresh(int flag, Bundle data) {
        // Only flag 5, the photo-chooser result, is handled; a missing "icon_uri" does nothing.
        switch (flag) {
            case 5: //选中图片之后回调回来的，
            {
                String uri = data.getString("icon_uri");
                if (uri != null) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setPicUri(Uri.parse(uri));
                    // Uploads the chosen URI; onStart shows the loading indicator and onComplete
                    // hides it.
                    PicUploadTask.start(getActivity(), imageInfo.getPicUri(), API.getUpdate_pic_url(), new PicUploadTask.UploadCallback() {
                        @Override
                        public void onStart() {
                            showLoadingById(R.string.is_loading);
                        }

                        @Override
                        public void onComplete(BaseInfo info) {
                            hideLoading();
                            // A null or unsuccessful reply leaves the slot unchanged and shows no
                            // message.
                            if (info != null && info.isSuccess()) {
                                // 上传图片成功，更新证件图片
                                if (pendingSide == 0) {
                                    frontDeleteIcon.setVisibility(View.VISIBLE);
                                    // The reply data is a JSON string holding the uploaded image
                                    // URL, parsed with the shared Gson.
                                    frontUrl = ResponseUtil.getGson().fromJson(info.getData(), String.class);
                                    ImageLoaderUtils.getInstance().displayImage(frontUrl, frontImage, R.drawable.default_authinfo);
                                    updateSubmitButton();
                                } else if (pendingSide == 1) {
                                    backDeleteIcon.setVisibility(View.VISIBLE);
                                    backUrl = ResponseUtil.getGson().fromJson(info.getData(), String.class);
                                    ImageLoaderUtils.getInstance().displayImage(backUrl, backImage, R.drawable.default_authinfo);
                                    updateSubmitButton();
                                }
                            }

                        }
                    });
                }
            }
            break;
        }
    }

    @Override
    protected void initView() {
        // Assigns every view field; initData and initListener dereference them, so this must run
        // before either.
        realNameEdit = (EditText) findView(R.id.real_name_edit);
        certificateTypeView = (TextView) findView(R.id.certificate_type);
        certificateNumEdit = (EditText) findView(R.id.certificate_num_edit);
        frontImage = (ImageView) findView(R.id.img_one);
        backImage = (ImageView) findView(R.id.img_two);
        commitButton = (TextView) findView(R.id.tv_commit);
        frontDeleteIcon = (ImageView) findView(R.id.one_delete);
        backDeleteIcon = (ImageView) findView(R.id.two_delete);
        positiveExampleLayout = (RelativeLayout) findView(R.id.example_one);
        backExampleLayout = (RelativeLayout) findView(R.id.example_two);
        frontPreview = (ImageView) findView(R.id.data_img);
        backPreview = (ImageView) findView(R.id.data_img2);
        positiveTipsView = (TextView) findView(R.id.tv_tips_positive);
        backTipsView = (TextView) findView(R.id.tv_tips_back);
    }

    @Override
    protected void initData() {
        certificateTypeView.setOnClickListener(this);
        frontImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        frontDeleteIcon.setOnClickListener(this);
        backDeleteIcon.setOnClickListener(this);
        positiveExampleLayout.setOnClickListener(this);
        backExampleLayout.setOnClickListener(this);
        realNameEdit.addTextChangedListener(textWatcher);
        certificateNumEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initListener() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            realType = bundle.getString("real_type");
        }
        // The ID-card item is applied first so the examples, tips and a default key are set even
        // when the fetched info later replaces the type text and selectedCredential.
        applySelector(SelectorDefaults.getIdCardItem());
        if ("2".equals(realType)) {
            // 审核失败，从服务器上获取实名认证信息
            loadRealNameInfo();
        }
        // Evaluated once more so the button starts disabled on an empty form.
        updateSubmitButton();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.real_name_data_fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit: // 提交
                // check if input valid
                if (validateInput()) {
                    // validateInput has confirmed the type text is non-empty, but the submitted
                    // key comes from selectedCredential.
                    submitRealName(realNameEdit.getText().toString().trim(), selectedCredential.getKey(),
                            certificateNumEdit.getText().toString().trim(), frontUrl, backUrl);
                }
                break;
            case R.id.img_one:
                // A slot with no URL opens the chooser for that side; a filled slot opens its
                // image full size.
                if (TextUtils.isEmpty(frontUrl)) {
                    // 跳转到调用系统相册和相机的照片选择器
                    pendingSide = 0;
                    ThirdPartyHelper.showPhotoChooser(getActivity(), false, 4, 3);
                } else {
                    // 打开大图
                    Navigator.openImageUrl(getActivity(), frontUrl);
                }
                break;
            case R.id.one_delete:
                //删除正面地址
                frontUrl = "";
                frontDeleteIcon.setVisibility(View.GONE);
                ImageLoaderUtils.getInstance().displayImage(frontUrl, frontImage, R.drawable.icon_choose_image);
                updateSubmitButton();// 更新提交按钮状态
                break;
            case R.id.example_one: // 查看照片
                Navigator.openImageUrl(getActivity(), positiveAssetUri);
                break;
            case R.id.certificate_type: // 选择证件类型
                // The dialog loads its options from "main/credential_list" and receives the
                // current selection; the picked item goes through applySelector.
                SelectorDialog.showApi(getChildFragmentManager(), "main/credential_list", selectedCredential, new SelectorDialog.SelectorListener() {
                    @Override
                    public void onSelected(SelectorItem item) {
                        applySelector(item);
                    }
                });
                break;
            case R.id.img_two:
                if (TextUtils.isEmpty(backUrl)) {
                    // 跳转到调用系统相册和相机的照片选择器
                    pendingSide = 1;
                    ThirdPartyHelper.showPhotoChooser(getActivity(), false, 4, 3);
                } else {
                    // 打开大图
                    Navigator.openImageUrl(getActivity(), backUrl);
                }
                break;
            case R.id.two_delete:
                //删除反面地址
                backUrl = "";
                backDeleteIcon.setVisibility(View.GONE);
                ImageLoaderUtils.getInstance().displayImage(backUrl, backImage, R.drawable.icon_choose_image);
                updateSubmitButton();// 更新提交按钮状态
                break;
            case R.id.example_two: // 查看照片
                Navigator.openImageUrl(getActivity(), backAssetUri);
                break;

        }
    }


    /**
     * 检查是否已经填写了所有输入
     *
     * @return
     */
    public boolean validateInput() {
        // Checks the same five values as isInputComplete, in the order name, type, number, front,
        // back, and shows a tip only for the first missing one, after dismissing any open dialog.
        // Example: name filled but number blank shows certificate_num_hint and returns false.
        if (TextUtils.isEmpty(realNameEdit.getText().toString().trim())) {
            DialogUtils.dismissDialog();
            DialogUtils.showTips(getActivity(), getString(R.string.real_name_text_hint));
        } else if (TextUtils.isEmpty(certificateTypeView.getText())) {
            DialogUtils.dismissDialog();
            DialogUtils.showTips(getActivity(), getString(R.string.certificate_type_hint));
        } else if (TextUtils.isEmpty(certificateNumEdit.getText().toString().trim())) {
            DialogUtils.dismissDialog();
            DialogUtils.showTips(getActivity(), getString(R.string.certificate_num_hint));
        } else if (TextUtils.isEmpty(frontUrl)) {
            DialogUtils.dismissDialog();
            DialogUtils.showTips(getActivity(), getString(R.string.certificate_photo_positive_hint));
        } else if (TextUtils.isEmpty(backUrl)) {
            DialogUtils.dismissDialog();
            DialogUtils.showTips(getActivity(), getString(R.string.certificate_photo_back_hint));
        } else {
            return true;
        }
        return false;
    }

    /**
     * 输入框的字符串全部填写，则提交按钮可用
     *
     * @return
     */
    public boolean isInputComplete() {
        // Both text fields are trimmed, so whitespace-only input counts as empty; the type is
        // judged by its displayed text, not by selectedCredential.
        if (!TextUtils.isEmpty(realNameEdit.getText().toString().trim()) && !TextUtils.isEmpty(certificateTypeView.getText())
                && !TextUtils.isEmpty(certificateNumEdit.getText().toString().trim())
                && !TextUtils.isEmpty(frontUrl) && !TextUtils.isEmpty(backUrl)) {
            return true;
        }
        return false;
    }

    /**
     * 当EditText 文本改变时更新提交按钮是否可用
     */
    public void updateSubmitButton() {
        // Called from the text watcher, applySelector, photo upload, deletion, pre-fill and
        // initListener, so the enabled state follows each change to the fields.
        if (isInputComplete()) {
            commitButton.setEnabled(true);
        } else {
            commitButton.setEnabled(false);
        }
    }
}
