/*
 * Keeps one process-wide list of subscribers. For each event sent, it reflectively calls every
 * public onEventMainThread method whose single parameter accepts the event, always on the main
 * thread. Events sent from other threads are posted through a Handler that is created on first
 * use.
 */
package com.wellatro.app.wds.model.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用内的事件总线（model.event.*）。
 * 订阅者 register 后，sendEvent 发出的事件会在主线程交给它的 public void onEventMainThread(X event)，
 * 其中 X 是事件的类型或其父类型；在主线程发送时立即交付，否则 post 到主线程。
 */
public enum EventUtils {
    INSTANCE;

    private static final String METHOD_NAME = "onEventMainThread";

    /**
     * A copy-on-write list lets deliver iterate over a snapshot while subscribers register or
     * unregister from inside a callback.
     */
    private final List<Object> subscribers = new CopyOnWriteArrayList<Object>();
    private Handler mainHandler;

    public void register(Object subscriber) {
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void sendEvent(final Object event) {
        if (event == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            // The lock makes concurrent first sends from background threads create the handler
            // once.
            synchronized (this) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Object event) {
        for (Object subscriber : subscribers) {
            // getMethods includes inherited public methods, so a subscriber with both
            // onEventMainThread(Object) and onEventMainThread(Foo) receives a Foo event twice.
            for (Method method : subscriber.getClass().getMethods()) {
                if (METHOD_NAME.equals(method.getName()) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        // 一个订阅者出错不影响其他订阅者
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
