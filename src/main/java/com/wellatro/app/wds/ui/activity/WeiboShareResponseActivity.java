package com.wellatro.app.wds.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.model.utils.ToastUtils;
import com.wellatro.app.wds.session.RefreshBroadcaster;

/**
 * Hands one share to Weibo and finishes when Weibo answers. It has no view of its own. A share
 * that went through sends refresh 8, as the QQ shares do.
 */
public class WeiboShareResponseActivity extends Activity implements IWeiboHandler.Response {

    private IWeiboShareAPI weiboShareAPI;

    /**
     * The bitmap travels in the intent, so it should be a thumbnail-sized image.
     */
    public static void start(Context context, ShareInfo info, Bitmap bitmap) {
        Intent intent = new Intent(context, WeiboShareResponseActivity.class);
        intent.putExtra("share_info", info);
        intent.putExtra("share_bitmap", bitmap);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        weiboShareAPI.registerApp();
        // A recreated activity is waiting for Weibo's answer and does not share again.
        if (savedInstanceState == null) {
            ShareInfo info = (ShareInfo) getIntent().getSerializableExtra("share_info");
            Bitmap bitmap = getIntent().getParcelableExtra("share_bitmap");
            if (info == null) {
                finish();
                return;
            }
            sendShare(info, bitmap);
        }
    }

    /**
     * Text is the Weibo content, which carries the link as the SMS content does; the bitmap, when
     * there is one, goes along as the image.
     */
    private void sendShare(ShareInfo info, Bitmap bitmap) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = info.getWeiboContent() != null ? info.getWeiboContent() : "";
        message.textObject = textObject;
        if (bitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            message.imageObject = imageObject;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        weiboShareAPI.sendRequest(this, request);
    }

    /**
     * Weibo returns its answer in a new intent to this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        weiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse response) {
        if (response != null) {
            switch (response.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    RefreshBroadcaster.sendRefreshType8(this);
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    break;
                default:
                    ToastUtils.showTextToast(this, "微博分享失败");
                    break;
            }
        }
        finish();
    }
}
