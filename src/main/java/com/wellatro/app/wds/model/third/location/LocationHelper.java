/*
 * Runs one Baidu LocationClient for the whole app and publishes each fix it reports. The
 * singleton's constructor sets high-accuracy mode, bd09ll coordinates, a 60000 ms scan interval
 * and address lookup, then registers an inner listener. start and stop only toggle the client.
 * Each non-null fix is copied into a LocationInfo, stored in AppCache and broadcast through
 * RefreshBroadcaster, so readers can either poll the cache or listen for updates.
 */
package com.wellatro.app.wds.model.third.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.wellatro.app.wds.bean.LocationInfo;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.RefreshBroadcaster;

public class LocationHelper {

    private static LocationHelper instance;

    private Context context;
    private LocationClient client;
    private LocationClientOption option;
    private LocationReceiver listener;
    private final LocationClientOption.LocationMode mode = LocationClientOption.LocationMode.Hight_Accuracy;
    private final String coordType = "bd09ll";
    /**
     * 1 * 1000 * 60 = 60000 ms between scans.
     */
    private final int scanSpan = 1 * 1000 * 60;
    private final boolean needAddress = true;

    private LocationHelper(Context context) {
        this.context = context;
        option = new LocationClientOption();
        option.setLocationMode(mode);
        option.setCoorType(coordType);
        option.setScanSpan(scanSpan);
        option.setIsNeedAddress(needAddress);
        client = new LocationClient(context);
        client.setLocOption(option);
        listener = new LocationReceiver();
        client.registerLocationListener(listener);
    }

    /**
     * The context from the first call is kept for the client and for the update broadcasts. Later
     * calls ignore their argument and get the same instance.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null)
                    instance = new LocationHelper(context);
            }
        }
        return instance;
    }

    public void start() {
        // The isStarted checks mean repeated start or stop calls do nothing extra.
        if (!client.isStarted()) {
            client.start();
        }
    }

    public void stop() {
        if (client.isStarted()) {
            client.stop();
        }
    }

    private class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (null != bdLocation) {
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setTime(bdLocation.getTime());
                // The location type code is stored in the error code field.
                locationInfo.setErrorCode(bdLocation.getLocType());
                locationInfo.setLatitude(bdLocation.getLatitude());
                locationInfo.setLongitude(bdLocation.getLongitude());
                locationInfo.setRadius(bdLocation.getRadius());
                locationInfo.setProvince(bdLocation.getProvince());
                locationInfo.setCity(bdLocation.getCity());
                locationInfo.setAddress(bdLocation.getAddrStr());
                // The cache is updated before the broadcast, so a receiver that reads AppCache
                // sees this fix.
                AppCache.setLocationInfo(locationInfo);
                RefreshBroadcaster.sendLocationUpdate(context, locationInfo);
            }
        }
    }
}
