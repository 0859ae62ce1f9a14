// Stand-in for Baidu's map search SDK: the geocoder, answered here in place of Baidu's servers.
// Reverse geocoding names the province, city and district whose centre in the stubs' place table
// (com.baidu.mapapi.search.Places) lies nearest the point; a point beyond the table's reach gets
// a RESULT_NOT_FOUND answer. Answers come later on the main thread, like a server reply;
// destroy() drops those not yet delivered.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        Places.Place place = Places.nearestDistrict(option.location);
        final ReverseGeoCodeResult result;
        if (place == null) {
            result = new ReverseGeoCodeResult(null);
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            ReverseGeoCodeResult.AddressComponent address = new ReverseGeoCodeResult.AddressComponent();
            address.province = Places.PROVINCE;
            address.city = Places.CITY;
            address.district = place.district;
            result = new ReverseGeoCodeResult(address);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
