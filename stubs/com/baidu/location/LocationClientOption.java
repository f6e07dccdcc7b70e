// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): how the client locates.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy,
        Battery_Saving,
        Device_Sensors
    }

    LocationMode mLocationMode = LocationMode.Hight_Accuracy;
    String mCoorType = "gcj02";
    boolean mIsNeedAddress;
    boolean mNeedDeviceDirect;

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /** Whether fixes carry the address (province, city, district, street); without it those are null. */
    public void setIsNeedAddress(boolean needAddress) {
        mIsNeedAddress = needAddress;
    }

    public void setNeedDeviceDirect(boolean needDirect) {
        mNeedDeviceDirect = needDirect;
    }
}
