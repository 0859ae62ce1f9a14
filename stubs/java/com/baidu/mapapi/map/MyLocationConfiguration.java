// Stand-in for Baidu's map SDK: how the map shows the my-location point. FOLLOWING keeps the map
// centred on it; a null icon draws the default dot. The stand-in shows no direction.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        FOLLOWING
    }

    final LocationMode locationMode;
    final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.customMarker = customMarker;
    }
}
