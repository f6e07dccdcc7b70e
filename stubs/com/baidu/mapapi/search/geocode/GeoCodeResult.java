// Stand-in for the Baidu map SDK's GeoCodeResult (com.baidu.mapapi.search.geocode): where an address lies.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    private final String m_address;
    private final LatLng m_location;

    GeoCodeResult(ERRORNO error, String address, LatLng location) {
        super(error);
        m_address = address;
        m_location = location;
    }

    public String getAddress() {
        return m_address;
    }

    /** Null when nothing was found. */
    public LatLng getLocation() {
        return m_location;
    }
}
