// Stand-in for the Baidu map SDK's PoiDetailResult (com.baidu.mapapi.search.poi). Detail searches are not made by
// this stand-in, so no instance is ever delivered; the type exists for the listener interface.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    PoiDetailResult(ERRORNO error) {
        super(error);
    }
}
