// Stand-in for the Baidu location SDK's LocationClientOption: how a LocationClient locates.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    /**
     * These settings are only stored. Unlike the Baidu SDK, mode and scan span have no effect
     * here.
     */
    private LocationMode locationMode;
    private String coorType;
    private int scanSpan;
    private boolean needAddress;

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
