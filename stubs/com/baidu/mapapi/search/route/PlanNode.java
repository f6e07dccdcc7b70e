// Stand-in for the Baidu map SDK's PlanNode (com.baidu.mapapi.search.route): the start or end of a route search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {

    private final LatLng m_location;

    private PlanNode(LatLng location) {
        m_location = location;
    }

    public static PlanNode withLocation(LatLng location) {
        return new PlanNode(location);
    }

    public LatLng getLocation() {
        return m_location;
    }
}
