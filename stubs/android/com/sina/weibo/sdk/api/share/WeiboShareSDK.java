// Stand-in for the Weibo SDK's WeiboShareSDK and the IWeiboShareAPI it creates (Weibo share).
// sendRequest keeps the request (getLastRequest, for tests) and, as Weibo does when it returns,
// answers success (WBConstants.ErrorCode.ERR_OK) on the main thread to the sending activity when it
// implements IWeiboHandler.Response. handleWeiboResponse reads an answer from intent extras
// ("_weibo_resp_errcode", "_weibo_resp_errstr", "_weibo_transaction"), as the SDK does.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
    private static BaseRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StandInApi();
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey, boolean isDownloadWeibo) {
        return new StandInApi();
    }

    /** For tests: the last request sent through any IWeiboShareAPI, or null. */
    public static BaseRequest getLastRequest() {
        return lastRequest;
    }

    private static final class StandInApi implements IWeiboShareAPI {
        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            lastRequest = request;
            if (activity instanceof IWeiboHandler.Response) {
                final IWeiboHandler.Response handler = (IWeiboHandler.Response) activity;
                final BaseResponse response = new BaseResponse();
                response.errCode = WBConstants.ErrorCode.ERR_OK;
                response.transaction = request.transaction;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResponse(response);
                    }
                });
            }
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey("_weibo_resp_errcode")) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = extras.getInt("_weibo_resp_errcode");
            response.errMsg = extras.getString("_weibo_resp_errstr");
            response.transaction = extras.getString("_weibo_transaction");
            handler.onResponse(response);
            return true;
        }
    }
}
