// Stand-in for the Baidu map SDK's PoiResult (com.baidu.mapapi.search.poi): one page of places found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private final List<PoiInfo> m_pois;
    private final int m_totalPoiNum;
    private final int m_currentPageNum;
    private final int m_totalPageNum;

    PoiResult(ERRORNO error, List<PoiInfo> pois, int totalPoiNum, int currentPageNum, int totalPageNum) {
        super(error);
        m_pois = pois;
        m_totalPoiNum = totalPoiNum;
        m_currentPageNum = currentPageNum;
        m_totalPageNum = totalPageNum;
    }

    /** Null when nothing was found. */
    public List<PoiInfo> getAllPoi() {
        return m_pois;
    }

    public int getTotalPoiNum() {
        return m_totalPoiNum;
    }

    public int getCurrentPageNum() {
        return m_currentPageNum;
    }

    public int getTotalPageNum() {
        return m_totalPageNum;
    }
}
