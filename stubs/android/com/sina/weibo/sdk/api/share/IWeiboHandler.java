// Stand-in for the Weibo SDK's IWeiboHandler: Response is implemented by the activity that shares,
// and receives Weibo's answer.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
