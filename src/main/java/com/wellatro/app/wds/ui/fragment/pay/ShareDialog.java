/*
 * Shows a full-width dialog anchored to the bottom of the screen. It presents the project image
 * and title from a "product" request, the logged-in user's avatar and name, and a QR code from
 * ShareApi. shareInfo stays null until the ShareApi callback delivers it, and share clicks before
 * then only show a network tip. A click captures contentLayout as a bitmap and routes it to
 * WeChat, Weibo, QQ or Qzone. Dismissing the dialog hides any loading indicator and finishes the
 * host activity, closing the payment flow.
 */
package com.wellatro.app.wds.ui.fragment.pay;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.bean.response.ResponseProject;
import com.wellatro.app.wds.model.share.ShareApi;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.third.upload.PhotoHelper;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.dialog.BaseDialogFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

import java.util.HashMap;

public class ShareDialog extends BaseDialogFragment implements View.OnClickListener {

    private CommonToolbar toolbar;
    private ImageView headIcon;
    private TextView nicknameText;
    private TextView introText;
    private ImageView contentImage;
    private TextView titleText;
    private ImageView qrCodeImage;
    private TextView companyText;
    private TextView wechatButton;
    private TextView friendButton;
    private TextView weiboButton;
    private TextView qzoneButton;
    private TextView qqButton;
    /**
     * Null until the ShareApi callback supplies a value. onClick checks it before any share.
     */
    private ShareInfo shareInfo = null;
    private String projectId;
    private String payMoney;
    private RelativeLayout contentLayout;
    private View rootView;
    /**
     * Holds the bitmap of the latest capture, which is reused by every share branch of that click.
     */
    private Bitmap shareBitmap;

    public static ShareDialog newInstance(String projectId, String money){
        Bundle bundle = new Bundle();
        bundle.putString("project_id", projectId);
        bundle.putString("pay_money", money);
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.setArguments(bundle);
        return shareDialog;
    }

    private void showProjectInfo(ResponseProject responseProject) {
        if (responseProject != null) {
            ImageManager.getInstance().display(responseProject.getProjectImage(), contentImage, R.drawable.default_project_detail, R.drawable.default_project_detail);
            titleText.setText(responseProject.getProjectName());
        }
    }

    private void loadProduct(boolean showLoading) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pro_id", projectId);
        sendRequest("product", hashMap, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
                DialogUtils.showTips(getActivity(), getString(R.string.network_error), true);
            }

            @Override
            public void onResponse(BaseInfo bean) {
                hideLoading();
                // On failure the server message is shown as is, unlike PayFragment, which falls
                // back to a default text.
                if (!bean.isSuccess()) {
                    DialogUtils.dismissDialog();
                    DialogUtils.showTips(getActivity(), bean.getMessage(), true);
                } else {
                    ResponseProject responseProject = ResponseProject.parse(bean.getData());
                    showProjectInfo(responseProject);
                }
            }
        });

        // The loading indicator is shown after the request is queued, and both callbacks call
        // hideLoading.
        if (showLoading) {
            showLoading(R.string.is_loading);
        }
    }

    // Takes a snapshot of the view from its drawing cache
    private Bitmap captureView(View v) {
        // The drawing cache must be enabled for getDrawingCache to produce a bitmap. The bitmap is
        // taken from it before the cache is disabled again.
        v.setDrawingCacheEnabled(true);
        Bitmap screenshot = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        new BitmapDrawable(screenshot);
        return screenshot;
    }

    protected void initViews(View root) {
        toolbar = (CommonToolbar) root.findViewById(R.id.toolbar);
        headIcon = (ImageView) root.findViewById(R.id.im_head);
        nicknameText = (TextView) root.findViewById(R.id.tv_nickname);
        introText = (TextView) root.findViewById(R.id.tv_introduce);
        contentImage = (ImageView) root.findViewById(R.id.im_content_image);
        titleText = (TextView) root.findViewById(R.id.tv_content_title);
        qrCodeImage = (ImageView) root.findViewById(R.id.im_share_code);
        companyText = (TextView) root.findViewById(R.id.tv_company);
        wechatButton = (TextView) root.findViewById(R.id.bt_share_wechat);
        friendButton = (TextView) root.findViewById(R.id.bt_share_friend);
        weiboButton = (TextView) root.findViewById(R.id.bt_share_weibo);
        qzoneButton = (TextView) root.findViewById(R.id.bt_share_qzone);
        qqButton = (TextView) root.findViewById(R.id.bt_share_qq);
        contentLayout = (RelativeLayout) root.findViewById(R.id.ll_content);
        // Sets a cancel icon. onActivityCreated wires that icon to dismiss the dialog.
        toolbar.setNavigationIcon(R.drawable.icon_toobar_cancel_white);

        wechatButton.setOnClickListener(this);
        friendButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views found by initViews are already available here.
        toolbar.makeTransparent();
        if (getArguments() != null){
            projectId = getArguments().getString("project_id");
            payMoney = getArguments().getString("pay_money");
        }

        // The avatar and nickname are filled only for a logged-in user. Otherwise the layout
        // defaults stay.
        if (AppCache.isLogin()) {
            ImageManager.getInstance().displayCircle(AppCache.getUserInfo().getIcon(), headIcon, R.drawable.default_icon, R.drawable.default_icon);
            nicknameText.setText(AppCache.getUserInfo().getShowName());
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The product request and the share info request run independently, so either may finish
        // first.
        loadProduct(true);
        ShareApi.requestShareInfo("10", projectId, "", new ShareApi.ShareInfoCallback() {
            @Override
            public void onShareInfo(ShareInfo shareInfo) {
                // A null share info leaves the default QR image, and clicks keep showing the
                // network tip.
                if (shareInfo != null){
                    ShareDialog.this.shareInfo = shareInfo;
                    ImageManager.getInstance().display(ShareDialog.this.shareInfo.getQr_code(), qrCodeImage, R.drawable.default_code_qr, R.drawable.default_code_qr);
                }
            }

            @Override
            public void onShareError(String error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        boolean hasData = true;
        if (shareInfo == null) {
            DialogUtils.showTips(getActivity(), getString(R.string.network_error), true);
            hasData = false;
        } else {
            // Copies the paid amount into the share info before each share.
            shareInfo.setPayMoney(payMoney);
        }
        if (hasData) {
            // This loading indicator is cleared only by onResume or onDismiss, for example when
            // the user returns from the share app.
            showLoading(R.string.is_loading);
            shareBitmap = captureView(contentLayout);
            switch (v.getId()) {
                case R.id.bt_share_wechat:
                    ThirdPartyHelper.shareImage(getActivity(), 0, shareInfo, shareBitmap);
                    break;
                case R.id.bt_share_friend:
                    ThirdPartyHelper.shareImage(getActivity(), 1, shareInfo, shareBitmap);
                    break;
                case R.id.bt_share_weibo:
                    shareInfo.setType(0);
                    Navigator.openWeiboShareResponse(getActivity(), shareInfo, shareBitmap);
                    break;
                case R.id.bt_share_qq:
                    shareInfo.setType(5);
                    // QQ and Qzone need the capture saved to a file, whose path becomes the local
                    // URL. Sharing then waits for a QQ login and runs only when the callback flag
                    // is 1.
                    shareInfo.setLocal_url(PhotoHelper.saveBitmapPath(getActivity(), shareBitmap));
                    ThirdPartyHelper.loginQq(getActivity(), new DialogCallback() {
                        @Override
                        public void onResult(int flag) {
                            if (flag == 1){
                                ThirdPartyHelper.shareToQzone(0, getActivity(), shareInfo);
                            }
                        }
                    });
                    break;
                case R.id.bt_share_qzone:
                    shareInfo.setType(2);
                    shareInfo.setLocal_url(PhotoHelper.saveBitmapPath(getActivity(), shareBitmap));
                    ThirdPartyHelper.loginQq(getActivity(), new DialogCallback() {
                        @Override
                        public void onResult(int flag) {
                            if (flag == 1){
                                ThirdPartyHelper.shareToQzone(1, getActivity(), shareInfo);
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the bottom full-screen style before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.dialog_bottom_fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout params of the layout's root are not
        // applied. The size is set in onStart instead.
        rootView = inflater.inflate(R.layout.dialog_pay_share, null);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any loading left from a share is cleared before the host activity is finished.
        hideLoading();
        if (getActivity() != null){
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideLoading();
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null) {
            // Stretches the window to the full screen width, keeps its current height, and pins it
            // to the bottom edge.
            getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        }
    }
}
