// Stand-in for the Baidu map SDK's RoutePlanSearch (com.baidu.mapapi.search.route): a driving route is the straight
// line between the two points (its length the great-circle distance, its time that length at 30 km/h), answered to
// the listener on the main looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {

    private static final double SPEED_METRES_PER_SECOND = 30000.0 / 3600.0;

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener m_listener;
    private boolean m_destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        m_listener = listener;
    }

    /** False when the search cannot start (no option or destroyed). */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (option == null || m_destroyed) {
            return false;
        }
        LatLng from = option.mFrom == null ? null : option.mFrom.getLocation();
        LatLng to = option.mTo == null ? null : option.mTo.getLocation();
        final DrivingRouteResult result;
        if (from == null || to == null) {
            result = new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            // The SDK plans a road route through Baidu's route service; this stub takes both
            // length and time from the straight line only, so a 3 km gap gives 3000 m and 3000 /
            // (30000 / 3600) = 360 s.
            double distance = DistanceUtil.getDistance(from, to);
            if (distance < 1) {
                result = new DrivingRouteResult(SearchResult.ERRORNO.ST_EN_TOO_NEAR, null);
            } else {
                int metres = (int) Math.round(distance);
                List<DrivingRouteLine.DrivingStep> steps = new ArrayList<>();
                steps.add(new DrivingRouteLine.DrivingStep(Arrays.asList(from, to), metres));
                DrivingRouteLine line = new DrivingRouteLine(new RouteNode(from), new RouteNode(to), metres,
                        (int) Math.round(distance / SPEED_METRES_PER_SECOND), steps);
                List<DrivingRouteLine> lines = new ArrayList<>();
                lines.add(line);
                result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines);
            }
        }
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (m_listener != null && !m_destroyed) {
                    m_listener.onGetDrivingRouteResult(result);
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
