/*
 * Receives WeChat callbacks. It passes on the code from a successful login authorization through
 * RefreshBroadcaster and closes after each request or response it handles.
 */
package com.wellatro.app.wds.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellatro.app.wds.session.RefreshBroadcaster;

/**
 * 微信回调页：登录授权成功后把code交给WechatHelper（refresh 9），分享结果直接关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent hands the result to onReq or onResp on this activity.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Share results, cancelled logins and failed logins finish without broadcasting.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            RefreshBroadcaster.sendWechatCode(this, ((SendAuth.Resp) resp).code);
        }
        finish();
    }
}
