// Stand-in for the Baidu map SDK's RouteNode (com.baidu.mapapi.search.core): the start or end of a route.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {

    private final LatLng m_location;

    public RouteNode(LatLng location) {
        m_location = location;
    }

    public LatLng getLocation() {
        return m_location;
    }
}
