/*
 * Lets the user set a nickname and an avatar, starting from the cached user info. Complete
 * validates the nickname, requires either a newly picked image or a valid existing icon URL, and
 * then posts the nickname; the picked image is uploaded only after that post succeeds. A picked
 * image arrives through onRefresh with flag 5 carrying icon_uri, and a refresh with flag 2 closes
 * the screen. A successful finish updates AppCache and sends a default refresh broadcast.
 */
package com.wellatro.app.wds.ui.fragment.login;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.bean.response.ResponseUtil;
import com.wellatro.app.wds.bean.userinfo.UserInfo;
import com.wellatro.app.wds.model.async.PicUploadTask;
import com.wellatro.app.wds.model.utils.BitmapUtils;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.third.upload.PhotoHelper;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.ValidateUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.CustomEditText;

import java.util.HashMap;

public class NicknameIconFragment extends BaseFragment implements View.OnClickListener {

    private CustomEditText nicknameEdit;
    private ImageView iconView;
    private TextView errorView, completeView;

    /**
     * iconUri is set only when onRefresh receives a non-empty icon_uri. iconUrl holds the remote
     * icon, either from the cache or from a successful upload.
     */
    private String iconBytes, nicknameText;
    private Uri iconUri;
    private String iconUrl;
    private Gson gson;
    private ShareInfo shareInfo;

    @Override
    protected void initView() {
        View view = getRootView();
        iconView = (ImageView) view.findViewById(R.id.image_icon);
        nicknameEdit = (CustomEditText) view.findViewById(R.id.edit_nickname);
        errorView = (TextView) view.findViewById(R.id.tv_error);
        completeView = (TextView) view.findViewById(R.id.tv_complete);
    }

    @Override
    protected void initData() {
        completeView.setOnClickListener(this);
        iconView.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        nicknameEdit.setHint(getString(R.string.tips_nickname));
        // Caps the nickname field at 16 characters.
        nicknameEdit.setMax_count(16);
        gson = ResponseUtil.getGson();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // share_info is expected to be a JSON string and is parsed with the app's shared Gson.
            shareInfo = gson.fromJson(bundle.getString("share_info"), ShareInfo.class);
        }
        UserInfo userInfo = AppCache.getUserInfo();
        if(userInfo!=null){
            nicknameEdit.setText(userInfo.getNickname());
            iconUrl = userInfo.getIcon();
        }
        // The camera drawable is passed for both fallbacks, so it appears while iconUrl is
        // missing.
        ImageManager.getInstance().displayCircle(iconUrl, iconView, R.drawable.icon_camera,R.drawable.icon_camera);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nickname_icon;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_complete:
                nicknameText = nicknameEdit.getText().toString();
                // A result above 0 is a string resource id for the error message, and 0 or less
                // passes. The untrimmed text is validated, while updateNickname sends it trimmed.
                int ret = ValidateUtils.validateNickname(nicknameText);
                if(ret>0){
                    DialogUtils.dismissLoading();
                    DialogUtils.showMessage(getActivity(), getString(ret), false);
                }else if(iconUri==null&&!URLUtil.isValidUrl(iconUrl)){
                    DialogUtils.showMessage(getActivity(), getString(R.string.tips_upload_headicon), false);
                }else {
                    updateNickname();
                }
                break;
            case R.id.image_icon:
                ThirdPartyHelper.cancelPhoto(getActivity());
                break;
        }
    }

    @Override
    public void onRefresh(int flag, Bundle bundle) {
        // With flag 5 and an empty icon_uri, only iconBytes is taken from the bundle, and iconUri
        // and the preview stay as they were.
        if (flag == 2) {
            getActivity().finish();
        } else if (flag == 5) {
            iconBytes = bundle.getString("icon_bytes");
            String iconStr = bundle.getString("icon_uri");
            if(!TextUtils.isEmpty(iconStr)){
                byte[] bytes = PhotoHelper.bitmapToBytes(getActivity(),Uri.parse(iconStr));
                iconBytes = new String(bytes);
                iconUri = Uri.parse(iconStr);
                iconView.setImageBitmap(BitmapUtils.toBitmap(PhotoHelper.getBitmap(getActivity(), iconUri)));
            }
        }
    }

    /**
     * Sends only the nickname, and the loading dialog is shown after the request is queued. When
     * an image was picked, the upload's onComplete is what hides the dialog.
     */
    private void updateNickname() {
        HashMap<String,String> params = new HashMap<>();
        params.put("nickname",nicknameEdit.getText().toString().trim());


        sendRequest("user/update_person_info", params, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                DialogUtils.showMessage(getActivity(), getString(R.string.tips_edit_fail));
            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                if (!baseInfo.isSuccess()) {
                    DialogUtils.dismissLoading();
                    DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
                    hideLoading();
                    return;
                }

                if(AppCache.getUserInfo()!=null){
                    AppCache.getUserInfo().setNickname(nicknameEdit.getText().toString().trim());
                }

                // The nickname is saved first. The picked image is uploaded only when one was
                // picked. Otherwise the refresh broadcast goes out at once.
                if(iconUri==null){
                    RefreshBroadcaster.sendDefaultRefresh(getActivity());
                }else{
                    uploadIcon(iconUri);
                }
            }
        });
        showLoadingById(R.string.is_loading);
    }

    /**
     * Uploads to API.getUpdate_icon_url(). A null baseInfo shows the generic icon failure message,
     * and a failed baseInfo shows the server message.
     */
    public void uploadIcon(final Uri uri) {
        PicUploadTask.start(getActivity(),uri,API.getUpdate_icon_url(),new PicUploadTask.UploadCallback() {
            @Override
            public void onStart() {
                showLoadingById(R.string.is_loading);
            }
            @Override
            public void onComplete(BaseInfo baseInfo) {
                hideLoading();
                if (baseInfo != null) {
                    if (baseInfo.isSuccess()) {
                        // The data field is decoded as a JSON string into iconUrl. It is written
                        // to the cache only if it is a valid URL, but the refresh broadcast goes
                        // out on any success.
                        iconUrl = ResponseUtil.getGson().fromJson(baseInfo.getData(), String.class);
                        // The preview is redrawn from the local uri rather than from the returned
                        // URL.
                        iconView.setImageBitmap(BitmapUtils.toBitmap(PhotoHelper.getBitmap(getActivity(), uri)));
                        if(AppCache.getUserInfo()!=null&&URLUtil.isValidUrl(iconUrl)){
                            AppCache.getUserInfo().setIcon(iconUrl);
                        }
                        RefreshBroadcaster.sendDefaultRefresh(getActivity());
                    } else {
                        DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
                    }
                } else {
                    DialogUtils.showMessage(getActivity(), getString(R.string.tips_edit_icon_fail));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The temporary photo is deleted after super has torn down the view.
        ThirdPartyHelper.deleteTempPhoto(getActivity());
    }

}
