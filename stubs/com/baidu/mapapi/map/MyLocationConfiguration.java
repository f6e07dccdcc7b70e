// Stand-in for the Baidu map SDK's MyLocationConfiguration (com.baidu.mapapi.map): how the "my location" layer is
// shown.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    /**
     * Only NORMAL exists here; the SDK also has FOLLOWING and COMPASS modes.
     */
    public enum LocationMode {
        /** The layer shows the position; the map is not moved by it. */
        NORMAL
    }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    /** Icon for the position; null shows the default dot. */
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode == null ? LocationMode.NORMAL : mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
