// Stand-in for the Baidu map SDK's GeoCoder (com.baidu.mapapi.search.geocode): geocodes an address and names a
// point from the stand-in's place table (PlaceTable), answering the listener on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener m_listener;
    private boolean m_destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        m_listener = listener;
    }

    /** Looks the address up; false when the search cannot start (no option or destroyed). */
    public boolean geocode(GeoCodeOption option) {
        if (option == null || m_destroyed) {
            return false;
        }
        // Only rows of the place table can match, so an address that names none of them gives
        // RESULT_NOT_FOUND even where the SDK's service would locate it.
        PlaceTable.Place place = PlaceTable.geocode(option.mCity, option.mAddress);
        final GeoCodeResult result = place == null
                ? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, option.mAddress, null)
                : new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, option.mAddress, place.location);
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (m_listener != null && !m_destroyed) {
                    m_listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** Names the point by the nearest row of the place table; false when the search cannot start. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || m_destroyed) {
            return false;
        }
        // The nearest row is taken however far away it lies, so any point gets that row's address,
        // whereas the SDK's service answers with the address at the point itself.
        PlaceTable.Place place = option.mLocation == null ? null : PlaceTable.nearest(option.mLocation);
        final ReverseGeoCodeResult result;
        if (place == null) {
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null, option.mLocation);
        } else {
            ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
            detail.province = place.province;
            detail.city = place.city;
            detail.district = place.district;
            detail.street = place.street;
            detail.streetNumber = place.streetNumber;
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, place.address(), detail, option.mLocation);
        }
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (m_listener != null && !m_destroyed) {
                    m_listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** Stops this coder: answers still pending are dropped. */
    public void destroy() {
        m_destroyed = true;
        m_listener = null;
    }
}
