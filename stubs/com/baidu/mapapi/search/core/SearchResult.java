// Stand-in for the Baidu map SDK's SearchResult (com.baidu.mapapi.search.core): the base of every search answer;
// error says whether the search found something.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        /** Route search: start and end are the same place. */
        ST_EN_TOO_NEAR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;

    protected SearchResult() {
    }

    protected SearchResult(ERRORNO error) {
        this.error = error;
    }
}
