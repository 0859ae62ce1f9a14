// Stand-in for Baidu's map SDK: the map behind a MapView. It keeps the status (centre, zoom), the
// markers, the lines and the my-location point, and places them on the view by a Web Mercator
// projection (256 px world at zoom 0, doubling per level) around the centre. A tap on a marker's
// view calls the OnMarkerClickListener; clear() removes markers and lines.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    // In stacking order, the same order as the MapView's children.
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<List<LatLng>> polylines = new ArrayList<List<LatLng>>();
    // Before any status is set the map shows central Wuhan.
    private LatLng centre = new LatLng(30.593, 114.305);
    private float zoom = 12f;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private OnMarkerClickListener onMarkerClickListener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
        float density = mapView.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setColor(0xFF3A7BD5);
        dotPaint.setColor(0xFF2F80ED);
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.bounds != null) {
            fit(update.bounds);
        }
        if (update.target != null) {
            centre = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        changed();
    }

    /** The stand-in does not animate: the new status shows at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * Nothing is returned here, while Baidu's addOverlay returns the Overlay it created.
     */
    public void addOverlay(OverlayOptions options) {
        options.addTo(this);
    }

    /** Removes every marker and line; the my-location point stays. */
    public void clear() {
        markers.clear();
        polylines.clear();
        mapView.removeAllViews();
        changed();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        follow();
        changed();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        follow();
        changed();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        follow();
        changed();
    }

    void addMarker(final Marker marker) {
        int index = markers.size();
        while (index > 0 && markers.get(index - 1).zIndex > marker.zIndex) {
            index--;
        }
        markers.add(index, marker);
        // Here each marker becomes an ImageView child of the MapView, which is what tests count
        // and click; Baidu's map draws markers on its own surface, not as child views.
        ImageView view = new ImageView(mapView.getContext());
        view.setImageBitmap(marker.icon.bitmap);
        view.setTag(marker);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener's boolean result is ignored here; in Baidu's SDK it tells whether
                // the click was handled.
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        mapView.addView(view, index, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    void addPolyline(List<LatLng> points) {
        polylines.add(points);
        changed();
    }

    /** Puts each marker's view with its bottom centre on the marker's place. */
    void layoutMarkers() {
        for (int i = 0; i < markers.size(); i++) {
            View view = mapView.getChildAt(i);
            PointF p = toScreen(markers.get(i).position);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            int left = Math.round(p.x) - width / 2;
            int bottom = Math.round(p.y);
            view.layout(left, bottom - height, left + width, bottom);
        }
    }

    /** Draws the lines, then the my-location point; the marker views go above both. */
    void drawOverlays(Canvas canvas) {
        for (List<LatLng> line : polylines) {
            Path path = new Path();
            for (int i = 0; i < line.size(); i++) {
                PointF p = toScreen(line.get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            canvas.drawPath(path, linePaint);
        }
        if (myLocationEnabled && myLocationData != null) {
            PointF p = toScreen(new LatLng(myLocationData.latitude, myLocationData.longitude));
            if (myLocationConfiguration != null && myLocationConfiguration.customMarker != null) {
                Bitmap icon = myLocationConfiguration.customMarker.bitmap;
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
            } else {
                canvas.drawCircle(p.x, p.y, 6 * mapView.getResources().getDisplayMetrics().density, dotPaint);
            }
        }
    }

    /** In FOLLOWING mode the map keeps the my-location point in its centre. */
    private void follow() {
        if (myLocationEnabled && myLocationData != null && myLocationConfiguration != null
                && myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            centre = new LatLng(myLocationData.latitude, myLocationData.longitude);
        }
    }

    /**
     * Centres on the box and, once the view has a size, takes the zoom at which the box fills four
     * fifths of the view, so that markers at its edges stay in sight.
     */
    private void fit(LatLngBounds bounds) {
        centre = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
        double spanX = worldX(bounds.northeast.longitude, 1) - worldX(bounds.southwest.longitude, 1);
        double spanY = worldY(bounds.southwest.latitude, 1) - worldY(bounds.northeast.latitude, 1);
        if (mapView.getWidth() > 0 && mapView.getHeight() > 0 && (spanX > 0 || spanY > 0)) {
            double scale = 0.8 * Math.min(mapView.getWidth() / spanX, mapView.getHeight() / spanY);
            zoom = (float) (Math.log(scale) / Math.log(2));
        }
    }

    private PointF toScreen(LatLng point) {
        double scale = Math.pow(2, zoom);
        double x = mapView.getWidth() / 2.0 + worldX(point.longitude, scale) - worldX(centre.longitude, scale);
        double y = mapView.getHeight() / 2.0 + worldY(point.latitude, scale) - worldY(centre.latitude, scale);
        return new PointF((float) x, (float) y);
    }

    private static double worldX(double longitude, double scale) {
        return (longitude + 180) / 360 * 256 * scale;
    }

    private static double worldY(double latitude, double scale) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * scale;
    }

    private void changed() {
        mapView.requestLayout();
        mapView.invalidate();
    }
}
