/*
 * Shows a map of tourism weather stations. The map is zoomed and, where possible, shows the
 * device's last stored position; then a request for station data is sent. The network listener
 * parses the JSON list into gisDatas and forwards the outcome code to a main-thread Handler, which
 * draws one marker per station and centres the map on the first. Tapping a marker reads the data
 * bundled into it and opens TourismWeatherDetailsActivity. Resume, pause and destroy are forwarded
 * to the MapView, and onDestroy cancels requests and queued messages so that no callback reaches a
 * torn-down screen.
 */
package com.ixtavo.wuhan.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bean.GisDataBean;
import com.config.ConfigUrl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.base.BaseActivity;
import com.tools.MyToast;
import com.tools.ResourceUtils;
import com.tools.Tools;
import com.norvivia.httpsurface.VolleyTools;

import java.util.HashMap;
import java.util.List;

public class TourismWeatherActivity extends BaseActivity {
    private MapView mapView;
    private Context context;
    private BaiduMap baiduMap;
    /**
     * Parsed station list, written by the network listener and read by the Handler; null until the
     * first successful parse.
     */
    private List<GisDataBean.GisData> gisDatas;
    /**
     * Position of the first station in the list; the map animates here once markers are drawn.
     */
    private LatLng centerPoint;

    private VolleyTools volleyTools;//网络请求类
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gis);
        context = this;
        // Added to the application's activity list here and removed again in onDestroy.
        MainApplication.listAcitivity.add(this);
        setTitleText("旅游气象", null);
        fillView(findViewById(R.id.layout_bar));
        initView();
    }

    private void initView() {
        setBack();
        mapView = (MapView) findViewById(R.id.mapView);

        if (baiduMap == null) {
            baiduMap=mapView.getMap();
        }
        //设置地图缩放级别
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(10.0f);
        baiduMap.setMapStatus(update);

        // Showing the own position is optional: any exception while reading the stored location or
        // configuring the layer is swallowed, so the marker listener and the data request below
        // still run.
        try {
            //显示我的位置
            baiduMap.setMyLocationEnabled(true);
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(MainApplication.bdLocationData.getLatitude()).longitude(MainApplication.bdLocationData.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, false, null);
            baiduMap.setMyLocationConfigeration(config);
        } catch (Exception e) {
        }
        // The listener is attached before getData, so markers are clickable as soon as the Handler
        // adds them.
        baiduMap.setOnMarkerClickListener(markerClickListener);
        getData();
      }

    private void getData() {
        if (volleyTools == null) {
            volleyTools = new VolleyTools(this);
        }
        // The dialog opened here is closed at the end of the listener callback, on success and on
        // failure alike.
        MainApplication.openPragressDialog(this, null, "");
        HashMap<String, String> map = new HashMap<>();
        // The request always sends this fixed longitude/latitude pair, not the device position
        // read in initView.
        map.put("longitude", "114.298608");
        map.put("latitude", "30.588729");
        volleyTools.getJsonDate(ConfigUrl.getTourismURL(), map, 1);
        volleyTools.setTag("HTTP");
        volleyTools.setListener(new VolleyTools.VolleyRequestHttpListener() {
            @Override
            public void getRequestData(Message msg) {
                // Any code other than HTTP_RETURN_OK is reduced to HTTP_NO_DATA, so the Handler
                // only ever receives these two codes from this listener.
                switch (msg.what) {
                    case VolleyTools.HTTP_RETURN_OK:
                        Tools.showLog("旅游气象："+msg.obj);
                        try {
                            Gson gson = new Gson();
                            gisDatas = gson.fromJson(msg.obj.toString(),
                                    new TypeToken<List<GisDataBean.GisData>>() {
                                    }.getType());
                        } catch (Exception e) {
                            msg.what = VolleyTools.HTTP_NO_DATA;
                        }
                        // A body that does not parse is reported as a failure (802), and gisDatas
                        // keeps its old value (null on first load).
                        handler.sendEmptyMessage(msg.what);
                        break;
                    default:
                        handler.sendEmptyMessage(VolleyTools.HTTP_NO_DATA);
                        break;
                }
                MainApplication.closePragressDialog(false);
            }
        });
    }

    /**
     * Runs on the main thread, so map overlays and toasts are touched only here and never from the
     * network callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VolleyTools.HTTP_NO_DATA://错误
                    new MyToast(context, "暂无数据", 500);
                    break;
                case VolleyTools.HTTP_RETURN_OK://成功
                    // Gson yields null for an empty body, so this guard keeps an empty reply from
                    // drawing anything.
                    if (gisDatas != null) {
                        int count = gisDatas.size();
                        // One marker layout is inflated once and reused. Each pass rewrites its
                        // texts and icon, then snapshots the view into a fresh bitmap, so every
                        // marker keeps its own image. For example, three stations give three
                        // renders of the same view and three distinct bitmaps.
                        View view = getLayoutInflater().inflate(R.layout.item_gis, null);
                        TextView tv_name = (TextView) view.findViewById(R.id.tv_station);
                        TextView tv_temp = (TextView) view.findViewById(R.id.tv_temp);
                        ImageView image_weather = (ImageView) view.findViewById(R.id.image_weather);
                        for (int i = 0; i < count; i++) {
                            // A station whose values fail to convert or render is skipped by the
                            // empty catch; the others are still drawn.
                            try {
                                // Only the first station moves the camera, so the map ends up
                                // centred on entry 0 whatever the list order.
                                if (i == 0) {
                                    centerPoint = new LatLng(Tools.getDouble(gisDatas.get(i).getLatitude(), 361.0), Tools.getDouble(gisDatas.get(i).getLongitude(), 361.0));
                                    MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(centerPoint);
                                    baiduMap.animateMapStatus(update);
                                }
                                tv_name.setText(gisDatas.get(i).getName());
                                tv_temp.setText(Tools.getString(gisDatas.get(i).getTemp()) + "℃");
                                image_weather.setImageResource(ResourceUtils.getDayImgResource(TourismWeatherActivity.this, gisDatas.get(i).getWeatherCode(), true));

                                // The bundle travels with the marker as extraInfo;
                                // markerClickListener reads the same keys back.
                                Bundle bundle=new Bundle();
                                bundle.putString("name",gisDatas.get(i).getName());
                                bundle.putString("cityId",gisDatas.get(i).getCityId());
                                bundle.putString("temp",gisDatas.get(i).getTemp());
                                bundle.putInt("res",ResourceUtils.getDayImgResource(TourismWeatherActivity.this, gisDatas.get(i).getWeatherCode(), true));
                                // zIndex(i) stacks later stations above earlier ones where markers
                                // overlap.
                                OverlayOptions mark = new MarkerOptions().position(new LatLng(Tools.getDouble(gisDatas.get(i).getLatitude(), 361.0), Tools.getDouble(gisDatas.get(i).getLongitude(), 361.0))).icon(BitmapDescriptorFactory.fromBitmap(Tools.getViewDrawableBitmap(view, 0.7f))).extraInfo(bundle).zIndex(i);
                                baiduMap.addOverlay(mark);
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Reads the bundle attached in the Handler. cityId is passed on as "scenicId", which the
     * details screen sends as its request key, and name fills both the title and name extras.
     */
    BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        public boolean onMarkerClick(Marker marker) {
            try {
                  Intent intent=new Intent(TourismWeatherActivity.this,TourismWeatherDetailsActivity.class);
                intent.putExtra("title",marker.getExtraInfo().getString("name"));
                intent.putExtra("scenicId",marker.getExtraInfo().getString("cityId"));
                intent.putExtra("name",marker.getExtraInfo().getString("name"));
                intent.putExtra("temp",marker.getExtraInfo().getString("temp"));
                intent.putExtra("res",marker.getExtraInfo().getInt("res"));
                startActivity(intent);


                 } catch (Exception e) {

            }
            return false;
        }
    };

    /**
     * Resume, pause and destroy are forwarded to the MapView so the map follows the activity's
     * lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mapView!=null){
            mapView.onResume();
        }
     }

    @Override
    protected void onPause() {
        super.onPause();
        if(mapView!=null) {
            mapView.onPause();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mapView!=null){
            mapView.onDestroy();
        }
        if (gisDatas != null) {
            Tools.cleanListData(gisDatas);
        }
        // Cancelling pending requests keeps a late reply from reaching the listener after
        // teardown.
        if (volleyTools != null) {
            volleyTools.cancelAll();
            volleyTools = null;
        }
        MainApplication.listAcitivity.remove(this);
        // Dropping queued messages stops the Handler from adding overlays to a destroyed map.
        handler.removeCallbacksAndMessages(null);
        System.gc();
    }
}
