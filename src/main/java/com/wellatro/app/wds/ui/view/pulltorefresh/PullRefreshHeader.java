/*
 * Contract for a pull-to-refresh header's loading indicator: start, stop now, stop later, or
 * reset.
 */
package com.wellatro.app.wds.ui.view.pulltorefresh;

public interface PullRefreshHeader {
	void stopLoading();
	void requestStopLoading();
	void startLoading();
	void resetLoading();
}
