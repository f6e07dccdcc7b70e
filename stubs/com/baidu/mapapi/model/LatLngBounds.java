// Stand-in for the Baidu map SDK's LatLngBounds (com.baidu.mapapi.model): the box around a set of points, used by
// the overlay managers' zoomToSpan.
package com.baidu.mapapi.model;

public class LatLngBounds {

    public final LatLng northeast;
    public final LatLng southwest;

    LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public LatLng getCenter() {
        return new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
    }

    public boolean contains(LatLng point) {
        return point != null && point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
    }

    public static final class Builder {
        private double m_north = -Double.MAX_VALUE, m_south = Double.MAX_VALUE;
        private double m_east = -Double.MAX_VALUE, m_west = Double.MAX_VALUE;
        private boolean m_empty = true;

        public Builder include(LatLng point) {
            if (point != null) {
                m_north = Math.max(m_north, point.latitude);
                m_south = Math.min(m_south, point.latitude);
                m_east = Math.max(m_east, point.longitude);
                m_west = Math.min(m_west, point.longitude);
                m_empty = false;
            }
            return this;
        }

        /** Null when no point was included. */
        public LatLngBounds build() {
            if (m_empty) {
                return null;
            }
            return new LatLngBounds(new LatLng(m_north, m_east), new LatLng(m_south, m_west));
        }
    }
}
