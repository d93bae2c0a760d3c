/*
 * Receives WeChat payment results and reports each one through one of two RefreshBroadcaster calls
 * before closing.
 */
package com.wellatro.app.wds.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellatro.app.wds.session.RefreshBroadcaster;

/**
 * 微信支付回调页：支付成功发refresh 11，其余（取消、失败）发refresh 10
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any error code other than ERR_OK, including a user cancel, takes the type-10 branch.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            RefreshBroadcaster.sendRefreshType11(this);
        } else {
            RefreshBroadcaster.sendRefreshType10(this);
        }
        finish();
    }
}
