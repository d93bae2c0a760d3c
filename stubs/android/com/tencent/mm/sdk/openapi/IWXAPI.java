// Stand-in for the WeChat open SDK's IWXAPI: the handle WXAPIFactory.createWXAPI gives the app.
// Its behaviour (answers delivered to <package>.wxapi.WXEntryActivity / WXPayEntryActivity) is
// described on WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** The API level of the installed WeChat; the stand-in reports one that supports share, login and pay. */
    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    /** Reads the answer WeChat put into the intent and hands it to handler.onResp; false if the intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
