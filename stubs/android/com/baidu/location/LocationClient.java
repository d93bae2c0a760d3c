// Stand-in for the Baidu location SDK's LocationClient. There is no positioning here: the location
// is the one the start or a test sets with setLocation. A started client reports it to its
// listeners (on the main thread) when it starts, and again whenever setLocation gives a new one;
// with no location set it reports nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final List<LocationClient> started = new ArrayList<LocationClient>();
    private static BDLocation location;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;

    public LocationClient(Context context) {
    }

    /** For the start and tests: the device's location; started clients report it at once. Null: none. */
    public static synchronized void setLocation(BDLocation newLocation) {
        location = newLocation;
        for (LocationClient client : started) {
            client.report();
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        synchronized (LocationClient.class) {
            return started.contains(this);
        }
    }

    public void start() {
        synchronized (LocationClient.class) {
            if (!started.contains(this)) {
                started.add(this);
            }
            report();
        }
    }

    public void stop() {
        synchronized (LocationClient.class) {
            started.remove(this);
        }
    }

    private void report() {
        final BDLocation fix = location;
        if (fix == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }
}
