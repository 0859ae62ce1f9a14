// Stand-in for Baidu's map SDK: what BaiduMap.addOverlay takes, a marker or a polyline.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract void addTo(BaiduMap map);
}
