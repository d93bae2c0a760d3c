/*
 * Shows the user's avatar, nickname, gender, birthday and signature from AppCache.getUserInfo, and
 * lets the user change them. The avatar and birthday are updated on this screen. A picked image
 * arriving through onRefresh action 5 is uploaded with PicUploadTask, and a date from the picker
 * is posted to "user/update_person_info". On success, each writes the new value into the cached
 * UserInfo and calls RefreshBroadcaster.sendDefaultRefresh. The other rows open pages through
 * Navigator. Action 2 re-reads the cache, or finishes the activity once the user is no longer
 * logged in.
 */
package com.wellatro.app.wds.ui.fragment.my;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.project.ImageInfo;
import com.wellatro.app.wds.bean.response.ResponseUtil;
import com.wellatro.app.wds.bean.userinfo.UserInfo;
import com.wellatro.app.wds.model.async.PicUploadTask;
import com.wellatro.app.wds.model.utils.BitmapUtils;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.third.upload.PhotoHelper;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.BaseDatePickerDialog;
import com.wellatro.app.wds.model.utils.DateUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.RoundedImageView;
import com.wellatro.app.wds.ui.view.ViewSettingItem;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 编辑用户信息页面
 */
public class EditUserInfoFragment extends BaseFragment implements View.OnClickListener {

    private CommonToolbar toolbar;
    private LinearLayout iconContainer;
    private RoundedImageView iconView;
    private ViewSettingItem nicknameItem;
    private ViewSettingItem genderItem;
    private ViewSettingItem birthdayItem;
    private TextView signText;
    private LinearLayout signContainer;
    private Uri picUri;

    /**
     * Sends the picked date as the "birthday" parameter. The row already shows the new date, set
     * by the picker callback. On success the cached UserInfo takes the date if a user is cached,
     * and a refresh is broadcast. On a server failure the message is shown and the row goes back
     * to the cached birthday.
     */
    private void updateBirthday(final String info) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("birthday", info);
        sendRequest("user/update_person_info", params,
                new VolleyListener() {

                    @Override
                    public void onResponse(BaseInfo baseInfo) {
                        hideLoading();
                        if (baseInfo.isSuccess()) {
                            if (AppCache.getUserInfo() != null) {
                                AppCache.getUserInfo().setBirthday(info);
                                RefreshBroadcaster.sendDefaultRefresh(getActivity());
                            }
                        } else {
                            DialogUtils.dismissLoading();
                            DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
                            birthdayItem.setRightStr(AppCache.getUserInfo().getBirthday());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideLoading();
                    }
                });
        // The loading indicator is shown after the request is queued, and each callback hides it
        // again.
        showLoadingById(R.string.is_loading);
    }

    /**
     * Copies the cached user's fields into the rows. When no user is cached, every row is blanked
     * and the gender drawable is set to 0, so values from an earlier user do not stay on screen.
     */
    private void refreshUserInfo() {
        UserInfo userInfo = AppCache.getUserInfo();
        if (userInfo != null) {
            ImageManager.getInstance().displayCircle(userInfo.getIcon(), iconView, R.drawable.default_icon,
                    R.drawable.default_icon);
            nicknameItem.setRightStr(userInfo.getShowName());
            genderItem.setRightStrWithDrawable(userInfo.getGender(), userInfo.getGenderImage());
            birthdayItem.setRightStr(userInfo.getBirthday());
            signText.setText(userInfo.getUser_content());
        } else {
            nicknameItem.setRightStr("");
            genderItem.setRightStrWithDrawable("", 0);
            birthdayItem.setRightStr("");
            signText.setText("");
        }
    }

    @Override
    protected void onRefresh(int action, Bundle extras) {
        switch (action) {
            // Action 2 refreshes the rows while a login exists. Otherwise it finishes the
            // activity, but only while the fragment is attached and has an activity.
            case 2:
                if (AppCache.isLogin()) {
                    refreshUserInfo();
                } else {
                    if (isAdded() && getActivity() != null) {
                        getActivity().finish();
                    }
                }
                break;
            // Action 5 reads "icon_uri". A missing or empty value shows the edit-failed message
            // and uploads nothing. Otherwise the image is posted to API.getUpdate_icon_url, and
            // onStart and onComplete show and hide the loading indicator.
            case 5: {
                if (extras != null) {
                    String piclUri = extras.getString("icon_uri");
                    final ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setPicUri(TextUtils.isEmpty(piclUri) ? null : Uri.parse(piclUri));
                    if (!TextUtils.isEmpty(piclUri)) {
                        PicUploadTask.start(getActivity(), imageInfo.getPicUri(),
                                API.getUpdate_icon_url(), new PicUploadTask.UploadCallback() {

                                    @Override
                                    public void onStart() {
                                        showLoadingById(R.string.is_loading);
                                    }

                                    @Override
                                    public void onComplete(BaseInfo baseInfo) {
                                        hideLoading();
                                        if (baseInfo != null) {
                                            if (baseInfo.isSuccess()) {
                                                // First shows the locally picked image, scaled,
                                                // right away. It then loads the icon URL returned by
                                                // the server over it.
                                                iconView.setImageBitmap(BitmapUtils
                                                        .scaleBitmap(PhotoHelper.getBitmap(
                                                                getActivity(), imageInfo.getPicUri())));

                                                // The response data is read as a JSON string value
                                                // through the shared Gson instance, so a quoted
                                                // string in data becomes the plain icon address.
                                                String icon = ResponseUtil
                                                        .getGson().fromJson(
                                                                baseInfo.getData(),
                                                                String.class);
                                                ImageManager.getInstance().displayCircle(icon, iconView, 0, 0);
                                                // The cache is updated and a refresh broadcast only
                                                // when the returned icon is non-empty and a login
                                                // exists. Otherwise only this screen shows the new
                                                // image.
                                                if (!TextUtils.isEmpty(icon)
                                                        && AppCache
                                                        .isLogin()) {
                                                    AppCache.getUserInfo().setIcon(icon);
                                                    RefreshBroadcaster.sendDefaultRefresh(getActivity());
                                                }
                                            } else {
                                                DialogUtils.showMessage(getActivity(),
                                                        baseInfo.getMessage());
                                            }
                                        } else {
                                            // A null response counts as a failure and shows the
                                            // generic edit-failed message.
                                            DialogUtils.showMessage(getActivity(),
                                                    getString(R.string.tips_edit_icon_fail));
                                        }
                                    }
                                });
                    } else {
                        DialogUtils.showMessage(getActivity(),
                                getString(R.string.tips_edit_icon_fail));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        View mainView = getRootView();
        toolbar = (CommonToolbar) mainView.findViewById(R.id.toolbar);
        iconContainer = (LinearLayout) mainView.findViewById(R.id.ll_icon);
        iconView = (RoundedImageView) mainView.findViewById(R.id.iv_icon);
        nicknameItem = (ViewSettingItem) mainView.findViewById(R.id.view_nickname);
        genderItem = (ViewSettingItem) mainView.findViewById(R.id.view_gander);
        birthdayItem = (ViewSettingItem) mainView.findViewById(R.id.view_birthday);
        signText = (TextView) mainView.findViewById(R.id.tv_sign);
        signContainer = (LinearLayout) mainView.findViewById(R.id.ll_sign);
    }

    @Override
    protected void initData() {
        iconContainer.setOnClickListener(this);
        nicknameItem.setOnClickListener(this);
        genderItem.setOnClickListener(this);
        birthdayItem.setOnClickListener(this);
        signContainer.setOnClickListener(this);
    }

    /**
     * Sets the hints and the black value colour on the rows, then fills them from the cache. The
     * rows must already be found by initView.
     */
    @Override
    protected void initListener() {
        nicknameItem.setRightHint(getString(R.string.hint_nickname));
        genderItem.setRightHint(getString(R.string.hint_gander));
        birthdayItem.setRightHint(getString(R.string.hint_birthday));
        nicknameItem.setRightStrColor(ContextCompat.getColor(getActivity(), R.color.txt_black));
        genderItem.setRightStrColor(ContextCompat.getColor(getActivity(), R.color.txt_black));
        birthdayItem.setRightStrColor(ContextCompat.getColor(getActivity(), R.color.txt_black));
        signText.setHint(getString(R.string.hint_input_sign));
        refreshUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_userinfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_icon: { // 更换头像
                ThirdPartyHelper.cancelPhoto(getActivity());
                break;
            }
            case R.id.view_nickname: {// 修改昵称
                Navigator.openSettingsPage(getActivity());
                break;
            }
            case R.id.view_gander: { // 修改性别
                Navigator.openFeedbackPage(getActivity());
                break;
            }
            case R.id.view_birthday: { // 修改生日
                Calendar calendar = Calendar.getInstance();
                // Seeds the date picker from the row's current text, read as yyyy-MM-dd, so the
                // dialog opens on the birthday already shown.
                calendar.setTime(DateUtils.parseDate(birthdayItem.getRightStr()
                        .toString(), "yyyy-MM-dd"));
                new BaseDatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker dp, int year,
                                                  int month, int day) {
                                // Builds the picked date on top of the current time of day and
                                // compares it with a second "now" created just after. Picking
                                // today passes, because maxCal was created a moment earlier and
                                // after() is strict. Any later date is rejected with
                                // toast_birthday_error.
                                Calendar maxCal = Calendar.getInstance();
                                maxCal.set(Calendar.YEAR, year);
                                maxCal.set(Calendar.MONTH, month);
                                maxCal.set(Calendar.DAY_OF_MONTH, day);
                                Calendar calendar = Calendar.getInstance();
                                if (maxCal.after(calendar)) {
                                    DialogUtils.dismissLoading();
                                    DialogUtils.showMessage(getActivity(), getString(R.string.toast_birthday_error));
                                } else {
                                    // The picker's month is zero-based, so 1 is added. Year 1990,
                                    // month 4, day 7 becomes "1990-05-07".
                                    String birthDay = String.format("%04d-%02d-%02d",
                                            year, month + 1, day);
                                    birthdayItem.setRightStr(birthDay);
                                    updateBirthday(birthDay);
                                }
                            }
                        }, calendar.get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar
                        .get(Calendar.DATE)).show();
                break;
            }
            case R.id.ll_sign: {// 编辑签名
                Navigator.openAccountPage(getActivity());
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
