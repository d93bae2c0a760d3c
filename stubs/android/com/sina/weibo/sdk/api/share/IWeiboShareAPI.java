// Stand-in for the Weibo SDK's IWeiboShareAPI: the handle WeiboShareSDK.createWeiboAPI gives the
// app. Its behaviour is described on WeiboShareSDK.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean sendRequest(Activity activity, BaseRequest request);

    /** Hands the answer Weibo put into the intent to response; false if the intent holds none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
