// Stand-in for Baidu's map search SDK: route planning, answered here in place of Baidu's servers.
// A driving search finds both ends in the stubs' place table (com.baidu.mapapi.search.Places) and
// answers, later on the main thread like a server reply, with one route: STEPS straight segments
// from the start place to the end place, then the arrival step. An end the table does not know
// gets a RESULT_NOT_FOUND answer.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
    private static final int STEPS = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = drive(Places.find(option.from.city, option.from.place),
                Places.find(option.to.city, option.to.place));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
    }

    private static DrivingRouteResult drive(Places.Place start, Places.Place end) {
        if (start == null || end == null) {
            DrivingRouteResult result = new DrivingRouteResult(null);
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        LatLng a = start.location;
        LatLng b = end.location;
        // The entrances of STEPS straight segments, then the arrival at the end place.
        List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
        for (int i = 0; i <= STEPS; i++) {
            double f = (double) i / STEPS;
            steps.add(new DrivingRouteLine.DrivingStep(new RouteNode(new LatLng(
                    a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f))));
        }
        return new DrivingRouteResult(Collections.singletonList(new DrivingRouteLine(steps)));
    }
}
