// Stand-in for the Baidu map SDK's PolylineOptions (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {

    private List<LatLng> m_points;
    private int m_color = 0xAA0000FF;
    private int m_width = 5;

    public PolylineOptions points(List<LatLng> points) {
        m_points = points;
        return this;
    }

    public PolylineOptions color(int color) {
        m_color = color;
        return this;
    }

    /** Line width in pixels. */
    public PolylineOptions width(int width) {
        m_width = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return m_points;
    }

    @Override
    Overlay createOverlay() {
        if (m_points == null || m_points.size() < 2) {
            throw new IllegalArgumentException("when you add polyline, you must at least supply 2 points");
        }
        Polyline line = new Polyline();
        line.points = new ArrayList<>(m_points);
        line.color = m_color;
        line.width = m_width;
        return line;
    }
}
