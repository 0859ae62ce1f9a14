// Stand-in for Baidu's map SDK: the map view. A plain view with no tiles: it draws the map's
// lines and my-location point on a blank ground, and holds one ImageView per marker (its children,
// in stacking order, each tagged with its Marker; a click on one is a tap on the marker).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        setBackgroundColor(0xFFF2EFE9);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        map.layoutMarkers();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        map.drawOverlays(canvas);
        super.dispatchDraw(canvas);
    }

    // Nothing runs in the background (no tile loading, no render thread), so the activity's
    // lifecycle calls have nothing to pause, resume or free.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
