// Stand-in for the Baidu map SDK's MarkerOptions (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Only position, icon, extra info and title are kept; the SDK's options also set anchor, z-index,
 * rotation and dragging.
 */
public final class MarkerOptions extends OverlayOptions {

    private LatLng m_position;
    private BitmapDescriptor m_icon;
    private Bundle m_extraInfo;
    private String m_title;

    public MarkerOptions position(LatLng position) {
        m_position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        m_icon = icon;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        m_extraInfo = extraInfo;
        return this;
    }

    /** A caption drawn under the marker. */
    public MarkerOptions title(String title) {
        m_title = title;
        return this;
    }

    public LatLng getPosition() {
        return m_position;
    }

    public Bundle getExtraInfo() {
        return m_extraInfo;
    }

    @Override
    Overlay createOverlay() {
        if (m_position == null) {
            throw new IllegalArgumentException("when you add marker, you must set the position");
        }
        Marker marker = new Marker();
        marker.position = m_position;
        marker.icon = m_icon;
        marker.title = m_title;
        marker.extraInfo = m_extraInfo;
        return marker;
    }
}
