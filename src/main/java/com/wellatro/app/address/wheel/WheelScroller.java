/*
 * Turns finger drags, flings and programmatic scrolls into pixel deltas for a ScrollListener.
 * Drags are reported straight from handleTouchEvent. Flings and startScroll drive a Scroller,
 * which a Handler polls through a self-resending message, passing each position change to
 * onScrolled. When a MSG_SCROLL run ends, finishScroll asks the listener to justify and switches
 * the chain to MSG_FINISH, whose end calls onScrollEnd. isScrolling makes onScrollStart and
 * onScrollEnd fire once per start/end pair.
 */
package com.wellatro.app.address.wheel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scrolling task
 */
public class WheelScroller {
    /**
     * Scrolling listener interface
     */
    public interface ScrollListener {
        /**
         * 当开始滑动时调用
         */
        void onScrollStart();

        /**
         * 滑动时调用
         */
        void onScrolled(int scrollY);

        /**
         * 滑动结束后调用
         */
        void onScrollEnd();

        /**
         * Justifying(矫正) wheel scroll
         */
        void onScrollJustify();
    }

    private Context context;
    private boolean isScrolling;

    // 滑动监听
    private ScrollListener listener;

    // 开启滑动的手势检测（滑动）
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Returning true consumes the gesture's scroll; the drag itself is reported from
        // handleTouchEvent on ACTION_MOVE.
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        //开始滑动
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollY = 0;
            // Velocity is negated because the handler reports lastScrollY - curr, so the delta
            // keeps the sign of a drag: with velocityY 1000 (finger moving down) curr falls to,
            // say, -20, giving a delta of 0 - (-20) = 20. The ±0x7FFFFFFF bounds leave the fling
            // effectively unbounded.
            scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
            scheduleMessage(MSG_SCROLL);
            return true;
        }
    };

    // Messages
    private final int MSG_SCROLL = 0;
    /**
     * Marks the phase after justification; handleMessage uses msg.what to decide whether a
     * finished scroller means justify next or end.
     */
    private final int MSG_FINISH = 1;

    // 各种监听
    private GestureDetector gestureDetector;
    private Scroller scroller;


    private float lastTouchY;
    /**
     * Last scroller position already reported; reset to 0 at each start because both fling and
     * startScroll begin at 0.
     */
    private int lastScrollY;

    // 滑动的Handler
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int curr = scroller.getCurrY();
            // Only the change since the previous poll is reported, so the listener's deltas add up
            // to the scroller's total movement.
            int delta = lastScrollY - curr;
            lastScrollY = curr;
            if (delta != 0) {
                listener.onScrolled(delta);
            }

            // 接近终点时强制结束滑动
            if (Math.abs(curr - scroller.getFinalY()) < 1) {
                int newCurr = scroller.getFinalY();
                scroller.forceFinished(true);
            }

            // 未结束则继续发送消息，否则进入下一阶段
            if (!scroller.isFinished()) {
                // Resends the same what with no delay, so polling continues in the current phase
                // until the scroller finishes.
                handler.sendEmptyMessage(msg.what);
            } else if (msg.what == MSG_SCROLL) {
                finishScroll();
            } else {
                notifyScrollFinished();
            }
        }
    };

    /**
     * Constructor
     *
     * @param context the current context
     * @param listener the scrolling listener
     */
    public WheelScroller(Context context, ScrollListener listener) {
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(context);

        this.listener = listener;
        this.context = context;
    }

    /**
     * Schedules a message
     *
     * @param message the message to schedule
     */
    private void scheduleMessage(int message) {
        // Dropping both message kinds first keeps a single chain polling the scroller.
        removeMessages();
        handler.sendEmptyMessage(message);
    }

    /**
     * Removes messages from Handler
     */
    private void removeMessages() {
        handler.removeMessages(MSG_SCROLL);
        handler.removeMessages(MSG_FINISH);
    }

    /**
     * Justifies the wheel and schedules finishing
     */
    private void finishScroll() {
        // If the listener starts a scroll here through startScroll, the MSG_SCROLL it schedules is
        // replaced by MSG_FINISH, so that scroll is polled in the finish phase and ends with
        // onScrollEnd instead of another justify.
        listener.onScrollJustify();
        scheduleMessage(MSG_FINISH);
    }

    /**
     * Notifies listener that scrolling is started
     */
    private void notifyScrollStarted() {
        if (!isScrolling) {
            isScrolling = true;
            listener.onScrollStart();
        }
    }

    /**
     * Stops scrolling
     */
    public void stopScrolling() {

        // Only stops the scroller; a pending message then finds it finished and moves on to the
        // next phase.
        scroller.forceFinished(true);
    }

    /**
     * Scrolls view
     *
     * @param distance
     * @param time
     */
    public void startScroll(int distance, int time) {

        scroller.forceFinished(true);
        lastScrollY = 0;
        // A time of 0 means 400 ms. The scroll runs from 0 to distance, so startScroll(30, 0)
        // yields deltas summing to -30.
        scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
        scheduleMessage(MSG_SCROLL);
        notifyScrollStarted();
    }

    /**
     * Set the interpolator to scroller
     *
     * @param interpolator interpolator
     */
    public void setInterpolator(Interpolator interpolator) {

        scroller.forceFinished(true);
        // The old scroller is stopped and replaced, so the interpolator applies to later scrolls
        // and flings.
        scroller = new Scroller(context, interpolator);
    }

    /**
     * ACTION_DOWN halts any running scroll and pending messages without justifying; every event
     * then goes to the gesture detector. Always returns true.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                scroller.forceFinished(true);
                removeMessages();
                break;

            case MotionEvent.ACTION_MOVE:
                // lastTouchY moves only when a whole pixel is reported, so sub-pixel moves add up:
                // three moves of 0.4 give 0, 0, then 1.
                int distance = (int) (event.getY() - lastTouchY);
                if (distance != 0) {
                    notifyScrollStarted();
                    listener.onScrolled(distance);
                    lastTouchY = event.getY();
                }
                break;
        }

        // onFling returns true, so after a fling justification waits for the fling's MSG_SCROLL
        // phase to end.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            finishScroll();
        }

        return true;
    }

    void notifyScrollFinished() {
        if (isScrolling) {
            listener.onScrollEnd();
            isScrolling = false;
        }
    }
}
