/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves here. Of the
 * options this app sets, LocationClient of this folder reads the GPS and address ones; the others
 * have no counterpart on the device and are accepted as given. A client gives one fix per start.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /**
         * The SDK also offers Battery_Saving and Device_Sensors modes; only this one exists here,
         * and it changes nothing.
         */
        Hight_Accuracy
    }

    boolean isNeedAddress;
    boolean openGps;

    public void setIsNeedAddress(boolean need) {
        isNeedAddress = need;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String type) {
    }

    public void setScanSpan(int span) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setIsNeedAltitude(boolean need) {
    }
}
