// Stand-in for the Baidu map SDK's MapStatus (com.baidu.mapapi.map): the centre point and zoom level of a map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Only the centre and zoom are held here; the SDK's MapStatus also carries rotation and overlook.
 */
public final class MapStatus {

    /** Centre of the map; null in a status built without one (then the map keeps its centre). */
    public final LatLng target;
    /** Zoom level; NaN in a status built without one (then the map keeps its zoom). */
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "target: " + target + ", zoom: " + zoom;
    }

    public static final class Builder {
        private LatLng m_target;
        private float m_zoom = Float.NaN;

        public Builder target(LatLng target) {
            m_target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            m_zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(m_target, m_zoom);
        }
    }
}
