// Stand-in for the Baidu map SDK's DrivingRouteResult (com.baidu.mapapi.search.route).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {

    private final List<DrivingRouteLine> m_lines;

    DrivingRouteResult(ERRORNO error, List<DrivingRouteLine> lines) {
        super(error);
        m_lines = lines;
    }

    /** Null when no route was found. */
    public List<DrivingRouteLine> getRouteLines() {
        return m_lines;
    }
}
