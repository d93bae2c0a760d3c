/*
 * Copies another animation's frames with their durations, then on start schedules the abstract
 * finish callback to run once after the summed frame time; stop cancels that pending callback.
 */
package com.wellatro.app.wds.ui.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

public abstract class TimedAnimationDrawable extends AnimationDrawable {
    Handler handler;

    /**
     * Each frame keeps its own duration, so getTotalDuration matches the source animation's
     * timing.
     */
    public TimedAnimationDrawable(AnimationDrawable animationDrawableWithTiming) {
        for(int i = 0; i < animationDrawableWithTiming.getNumberOfFrames(); i++)
            this.addFrame(animationDrawableWithTiming.getFrame(i), animationDrawableWithTiming.getDuration(i));
    }

    public abstract void onAnimationFinished();

    /**
     * Adds up every frame's duration in milliseconds; for example, frames of 100, 100 and 200 give
     * 400, and an animation with no frames gives 0.
     */
    public long getTotalDuration() {
        long iDuration = 0;

        for(int i = 0; i < this.getNumberOfFrames(); i++)
            iDuration += this.getDuration(i);

        return iDuration;
    }

    @Override
    public void start() {
        super.start();
        // The no-argument Handler binds to the calling thread's Looper, so start must be called on
        // a thread that has one; the callback is posted once even if the animation loops.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onAnimationFinished();
            }
        }, getTotalDuration());
    }

    @Override
    public void stop() {
        super.stop();
        // handler stays null until start, so calling stop first only stops the frames;
        // removeCallbacksAndMessages(null) drops every pending post.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
