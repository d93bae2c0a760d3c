/*
 * Callbacks from SplashAdLoader for a shown ad, the splash ending, clicks and errors.
 */
package com.wellatro.app.wds.model.ad.splash;

public interface SplashAdListener {
	public void onAdLoaded();		// 广告加载完成，开启倒计时
	public void onCountdownFinished();
	public void onAdClicked(SplashAdItem item);
	public void onAdError(String msg);
}
