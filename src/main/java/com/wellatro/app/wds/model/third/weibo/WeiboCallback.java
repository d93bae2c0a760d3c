/*
 * Declares three no-argument outcome callbacks for a Weibo action: success, cancellation and
 * error.
 */
package com.wellatro.app.wds.model.third.weibo;

public interface WeiboCallback {

    public void onSuccess();

    public void onCancel();

    public void onError();
}
