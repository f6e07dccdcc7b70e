// Stand-in for the Baidu map SDK's TransitRouteResult (com.baidu.mapapi.search.route). The app searches driving
// routes only, so this stand-in never delivers one; the type exists for the listener interface.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {

    TransitRouteResult(ERRORNO error) {
        super(error);
    }
}
