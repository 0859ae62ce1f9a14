// Stand-in for Baidu's location SDK: the device's locator. After start() it hands a fix to every
// registered listener on the main thread, then again every scan span until stop(). The fix comes
// from system properties, read at each fix, with a default point in Wuhan's Hongshan district:
//   wuhan.location.lat (30.500)   wuhan.location.lng (114.343)
//   wuhan.location.province (湖北省)   wuhan.location.city (武汉市)   wuhan.location.district (洪山区)
//   wuhan.location.street (珞喻路)   wuhan.location.streetNumber (1号)
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            BDLocation location = currentFix(option.isNeedAddress);
            // A listener may unregister itself while it is called.
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /**
     * The context is ignored here; Baidu's LocationClient uses it to reach its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(fix);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    private static BDLocation currentFix(boolean withAddress) {
        double lat = Double.parseDouble(System.getProperty("wuhan.location.lat", "30.500"));
        double lng = Double.parseDouble(System.getProperty("wuhan.location.lng", "114.343"));
        if (!withAddress) {
            return new BDLocation(lat, lng, null, null, null, null, null);
        }
        return new BDLocation(lat, lng,
                System.getProperty("wuhan.location.province", "湖北省"),
                System.getProperty("wuhan.location.city", "武汉市"),
                System.getProperty("wuhan.location.district", "洪山区"),
                System.getProperty("wuhan.location.street", "珞喻路"),
                System.getProperty("wuhan.location.streetNumber", "1号"));
    }
}
