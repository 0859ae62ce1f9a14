// Stand-in for Baidu's map search SDK: one driving route, as a list of steps in driving order.
// Each step starts at its entrance; the last step is the arrival, its entrance at the end place.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

import java.util.List;

public class DrivingRouteLine {
    private final List<DrivingStep> steps;

    DrivingRouteLine(List<DrivingStep> steps) {
        this.steps = steps;
    }

    public List<DrivingStep> getAllStep() {
        return steps;
    }

    public static class DrivingStep {
        private final RouteNode entrance;

        DrivingStep(RouteNode entrance) {
            this.entrance = entrance;
        }

        public RouteNode getEntrance() {
            return entrance;
        }
    }
}
