// Stand-in for the Baidu map SDK's MyLocationData (com.baidu.mapapi.map): the position the "my location" layer shows.
package com.baidu.mapapi.map;

/**
 * Only position and accuracy are kept; the SDK's data also carries direction, speed and satellite
 * count.
 */
public class MyLocationData {

    public final double latitude;
    public final double longitude;
    /** Accuracy radius in metres. */
    public final float accuracy;

    MyLocationData(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public static class Builder {
        private double m_latitude;
        private double m_longitude;
        private float m_accuracy;

        public Builder latitude(double latitude) {
            m_latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            m_longitude = longitude;
            return this;
        }

        public Builder accuracy(float accuracy) {
            m_accuracy = accuracy;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(m_latitude, m_longitude, m_accuracy);
        }
    }
}
