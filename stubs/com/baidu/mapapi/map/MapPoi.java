// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map): a named point of the base map, handed to
// OnMapClickListener.onMapPoiClick.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {

    private final String m_name;
    private final LatLng m_position;

    MapPoi(String name, LatLng position) {
        m_name = name;
        m_position = position;
    }

    public String getName() {
        return m_name;
    }

    public LatLng getPosition() {
        return m_position;
    }
}
