// Stand-in for the Baidu map SDK's PoiSearch (com.baidu.mapapi.search.poi): nearby search over the stand-in's place
// table (PlaceTable), answering the listener on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener m_listener;
    private boolean m_destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        m_listener = listener;
    }

    /**
     * Places within the radius whose name or category holds the keyword, one page of them; false when the search
     * cannot start (no option, no centre, or destroyed).
     */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option == null || option.mLocation == null || m_destroyed) {
            return false;
        }
        List<PlaceTable.Place> found = PlaceTable.nearby(option.mKeyword, option.mLocation, option.mRadius);
        if (option.mSortType != PoiSortType.distance_from_near_to_far) {
            List<PlaceTable.Place> inTableOrder = new ArrayList<>();
            for (PlaceTable.Place place : PlaceTable.places()) {
                if (found.contains(place)) {
                    inTableOrder.add(place);
                }
            }
            found = inTableOrder;
        }
        int capacity = Math.max(1, option.mPageCapacity);
        int pages = (found.size() + capacity - 1) / capacity;
        int from = option.mPageNum * capacity;
        final PoiResult result;
        if (from >= found.size()) {
            result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, found.size(), option.mPageNum, pages);
        } else {
            List<PoiInfo> page = new ArrayList<>();
            for (PlaceTable.Place place : found.subList(from, Math.min(found.size(), from + capacity))) {
                PoiInfo info = new PoiInfo();
                info.name = place.name;
                info.address = place.address();
                info.city = place.city;
                info.location = place.location;
                page.add(info);
            }
            result = new PoiResult(SearchResult.ERRORNO.NO_ERROR, page, found.size(), option.mPageNum, pages);
        }
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (m_listener != null && !m_destroyed) {
                    m_listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    /** Stops this search: answers still pending are dropped. */
    public void destroy() {
        m_destroyed = true;
        m_listener = null;
    }
}
