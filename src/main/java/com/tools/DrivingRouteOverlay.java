/*
 * Holds a map and a route given through setData, and draws the route as a single polyline on the
 * Baidu map. zoomToSpan fits the map view to the same points. Both methods rebuild the point list
 * from the route's steps on every call. setData must come first.
 */
package com.tools;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route on the map as one line through the entrances of its steps, in driving
 * order (the last step is the arrival), and zooms the map to fit the route.
 */
public class DrivingRouteOverlay {
    private BaiduMap mBaiduMap;
    /**
     * Stays null until setData is called. getPoints dereferences it without a check.
     */
    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine routeLine) {
        mRouteLine = routeLine;
    }

    /**
     * Adds the route line; a route of fewer than two points draws nothing.
     */
    public void addToMap() {
        List<LatLng> points = getPoints();
        // A polyline needs at least two points, so a route with a single step adds nothing.
        if (points.size() >= 2) {
            mBaiduMap.addOverlay(new PolylineOptions().points(points));
        }
    }

    /**
     * Centres the map on the route and zooms so the whole route shows.
     */
    public void zoomToSpan() {
        List<LatLng> points = getPoints();
        // With no points there are no bounds to build, so the map status is left unchanged.
        if (points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // newLatLngBounds picks both the centre and the zoom level that make the bounds visible.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    private List<LatLng> getPoints() {
        List<LatLng> points = new ArrayList<LatLng>();
        for (DrivingRouteLine.DrivingStep step : mRouteLine.getAllStep()) {
            // Only each step's entrance is added, never its exit, so the line has exactly one
            // point per step.
            points.add(step.getEntrance().getLocation());
        }
        return points;
    }
}
