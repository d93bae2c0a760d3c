/*
 * Pull-to-refresh header that plays a frame animation from LoadingAnimations. startLoading runs
 * it, stopLoading halts it at once, and requestStopLoading schedules a stop at the end of the
 * current cycle. The stopPending flag lets a later startLoading or resetLoading cancel that
 * scheduled stop. Detaching releases the animation and drops it, and startLoading creates a new
 * one when it is missing.
 */
package com.wellatro.app.wds.ui.view.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.utils.LoadingAnimations;

/**
 * Pull-to-refresh header that shows a loading animation.
 */
public class LoadingHeader extends RelativeLayout implements PullRefreshHeader {

	private ImageView imageView;
	private AnimationDrawable animation;
	/**
	 * Set by requestStopLoading; the delayed stop runs only while this is still true.
	 */
	private boolean stopPending;

	public LoadingHeader(Context context) {
		this(context, null);
		// Only this constructor inflates the layout and creates the animation.
		LayoutInflater.from(context).inflate(R.layout.header_loading, this);
		this.setLayoutParams(new PullRefreshLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		imageView = (ImageView) findViewById(R.id.image_loading);
		animation = LoadingAnimations.createLoadingAnimation();
		imageView.setBackgroundDrawable(animation);
		this.setGravity(Gravity.CENTER);
	}

	public LoadingHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void stopLoading() {
		if (stopPending) {
			stopPending = false;
		}
		imageView.clearAnimation();
		imageView.setBackgroundDrawable(animation);
		if (animation != null)
			animation.stop();
	}

	@Override
	public void requestStopLoading() {
		// stop when the current animation cycle ends: after the frames left from the one showing
		stopPending = true;
		// Example: with three frames of 100 ms each and frame 0 showing, frames 1 and 2 are
		// summed, so left is 200. If the last frame is showing, or no frame matches the current
		// one, left stays 0 and the stop runs on the next pass.
		int left = 0;
		if (animation != null) {
			boolean after = false;
			for (int i = 0; i < animation.getNumberOfFrames(); i++) {
				if (after) left += animation.getDuration(i);
				after = after || animation.getFrame(i) == animation.getCurrent();
			}
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// A startLoading or resetLoading in the meantime clears the flag and cancels this
				// stop.
				if (stopPending) stopLoading();
			}
		}, left);
	}

	@Override
	public void startLoading() {
		stopPending = false;
		// After a detach the animation is null, so a fresh one is built here.
		if (animation == null)
			animation = LoadingAnimations.createLoadingAnimation();
		imageView.clearAnimation();
		imageView.setBackgroundDrawable(animation);
		animation.start();
	}

	@Override
	public void resetLoading() {
		stopPending = false;
		if (animation != null)
			animation.selectDrawable(0);
		imageView.clearAnimation();
		imageView.setBackgroundDrawable(animation);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// startLoading rebuilds the animation if the view is used again.
		LoadingAnimations.releaseAnimation(animation);
		animation = null;
	}

}
