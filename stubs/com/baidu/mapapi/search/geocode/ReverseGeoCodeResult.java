// Stand-in for the Baidu map SDK's ReverseGeoCodeResult (com.baidu.mapapi.search.geocode): the address of a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    /** The parts of an address. */
    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    private final String m_address;
    private final AddressComponent m_detail;
    private final LatLng m_location;

    ReverseGeoCodeResult(ERRORNO error, String address, AddressComponent detail, LatLng location) {
        super(error);
        m_address = address;
        m_detail = detail;
        m_location = location;
    }

    public String getAddress() {
        return m_address;
    }

    /** Null when nothing was found. */
    public AddressComponent getAddressDetail() {
        return m_detail;
    }

    public LatLng getLocation() {
        return m_location;
    }
}
