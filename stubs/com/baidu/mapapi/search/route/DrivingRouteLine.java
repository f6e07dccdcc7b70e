// Stand-in for the Baidu map SDK's DrivingRouteLine (com.baidu.mapapi.search.route): one driving route, its ends,
// length, time and steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.Collections;
import java.util.List;

public class DrivingRouteLine {

    /** One leg of the route: the points it passes and its length in metres. */
    public static class DrivingStep {
        private final List<LatLng> m_wayPoints;
        private final int m_distance;

        DrivingStep(List<LatLng> wayPoints, int distance) {
            m_wayPoints = wayPoints;
            m_distance = distance;
        }

        public List<LatLng> getWayPoints() {
            return m_wayPoints;
        }

        public int getDistance() {
            return m_distance;
        }
    }

    private final RouteNode m_starting;
    private final RouteNode m_terminal;
    private final int m_distance;
    private final int m_duration;
    private final List<DrivingStep> m_steps;

    DrivingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration, List<DrivingStep> steps) {
        m_starting = starting;
        m_terminal = terminal;
        m_distance = distance;
        m_duration = duration;
        m_steps = Collections.unmodifiableList(steps);
    }

    public RouteNode getStarting() {
        return m_starting;
    }

    public RouteNode getTerminal() {
        return m_terminal;
    }

    /** Length in metres. */
    public int getDistance() {
        return m_distance;
    }

    /** Driving time in seconds. */
    public int getDuration() {
        return m_duration;
    }

    public List<DrivingStep> getAllStep() {
        return m_steps;
    }
}
