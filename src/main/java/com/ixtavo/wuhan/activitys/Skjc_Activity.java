/*
 * Shows live monitoring stations as markers on a Baidu map. getData fetches JSON into GisDataBean,
 * and the handler then calls changeMap, which clears the map and renders one marker per station on
 * a background thread. Each marker shows the element chosen by flag (0 rain, 1 temperature, 2
 * humidity, 3 wind, 4 pressure). Markers return to the handler one by one and are added only while
 * their build is current. Tapping a marker opens LiveStationActivity, the refresh button fetches
 * again, and the radio group switches the element and redraws.
 */
package com.ixtavo.wuhan.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bean.GisDataBean;
import com.config.ConfigUrl;
import com.google.gson.Gson;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.base.BaseActivity;
import com.tools.MyToast;
import com.tools.Tools;
import com.norvivia.httpsurface.VolleyTools;

/**
 * 实况监测
 */
public class Skjc_Activity extends BaseActivity {
    private VolleyTools volleyTools;
    private GisDataBean listGisData;
    private BaiduMap baiduMap;
    /**
     * Selected element, kept equal to the checked radio button's child index; values outside 0–4
     * leave the marker text empty.
     */
    private int flag = 0;
    private MapView mapView;
    private LatLng centerPoint;
    private boolean hasCenter;
    private RadioGroup radioGroup;
    private Context context;
    /**
     * Counts the marker builds. Each build tags its markers with its number, and the handler adds
     * only those of the latest build, so a build that a newer one or destroy replaced adds none.
     */
    private int mapBuild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.listAcitivity.add(this);
        setContentView(R.layout.activity_skjc);
        fillView(findViewById(R.id.layout_bar));
        context = this;
        setTitleText("实况监测", null);
        initView();
    }


    private void initView() {
        // The flag extra, default 0, also picks which radio child starts checked, so the first
        // drawing and the buttons agree.
        flag = getIntent().getIntExtra("flag", 0);
        setBack();
        findViewById(R.id.image_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasCenter = false;
                getData();
            }
        });
        mapView = (MapView) findViewById(R.id.mapView);//通过ID找到MapView
        if (baiduMap == null) {
            baiduMap = mapView.getMap();
        }
        // Sets zoom 12.5 at once, then animates the center to the fixed point below.
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(12.5f);
        baiduMap.setMapStatus(update);
        centerPoint = new LatLng(30.608134, 114.424047);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(centerPoint));//地图中间点及更新
        baiduMap.setOnMarkerClickListener(markerClickListener);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        ((RadioButton) radioGroup.getChildAt(flag)).setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is turned into the button's position, e.g. the third button gives
                // flag 2 and humidity values.
                int position = group.indexOfChild(findViewById(checkedId));
                flag = position;
                changeMap();

            }
        });

        getData();
    }

    /**
     * Creates VolleyTools once and reuses it. Every response posts HTTP_RETURN_OK or HTTP_NO_DATA
     * to the handler and closes the progress dialog whether or not data came back.
     */
    private void getData() {
        if (volleyTools == null) {
            volleyTools = new VolleyTools(context);
        }
        MainApplication.openPragressDialog(this, null, "");
        volleyTools.getJsonDate(ConfigUrl.getGisSKURL(), null, 1);
        volleyTools.setTag("HTTP");
        volleyTools
                .setListener(new VolleyTools.VolleyRequestHttpListener() {

                    @Override
                    public void getRequestData(Message msg) {
                        switch (msg.what) {
                            case VolleyTools.HTTP_RETURN_OK://数据获取成功
                                Tools.showLog("实况地图：" + msg.obj);
                                // Parsing runs in the listener, and the map is redrawn only later,
                                // when the handler receives the message.
                                listGisData = new Gson().fromJson(msg.obj.toString(), GisDataBean.class);
                                handler.sendEmptyMessage(VolleyTools.HTTP_RETURN_OK);
                                break;
                            default:
                                handler.sendEmptyMessage(VolleyTools.HTTP_NO_DATA);
                                break;
                        }
                        MainApplication.closePragressDialog(false);
                    }
                });
    }

    private void changeMap() {
        // Clears the old markers, and the new build number makes messages still queued from an
        // older build be ignored.
        baiduMap.clear();
        final int build = ++mapBuild;
        if (listGisData != null && listGisData.getData() != null) {
            // The count is read once here, so the loop walks exactly the entries present when the
            // build started.
            final int size = listGisData.getData().size();
            Tools.showLog("实况地图size = " + size);
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // One view is inflated and reused. Each pass rewrites its two texts and
                    // snapshots it into a bitmap at scale 0.7, so each marker keeps its own image.
                    View view = getLayoutInflater().inflate(R.layout.item_skjc_gis, null);
                    TextView tv_name = (TextView) view.findViewById(R.id.tv_station);
                    TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                    for (int i = 0; i < size; i++) {
                        // A station that throws while its marker is being built is skipped, and
                        // the rest still get markers.
                        try {
                            tv_name.setText(listGisData.getData().get(i).getName());
                            String content = "";
                            // flag is read on every pass; a change mid-build starts a newer build,
                            // so this one's leftover markers are discarded.
                            switch (flag) {
                                case 0:
                                    content = Tools.getString(listGisData.getData().get(i).getRain()) + "mm/h";
                                    break;
                                case 1:
                                    content = Tools.getString(listGisData.getData().get(i).getTemp()) + "℃";
                                    break;
                                case 2:
                                    content = Tools.getString(listGisData.getData().get(i).getHumidity()) + "%";
                                    break;
                                case 3:
                                    // Wind shows the direction text, then the speed, then m/s.
                                    content = Tools.getString(listGisData.getData().get(i).getWind_direction_cn())
                                            + Tools.getString(listGisData.getData().get(i).getWind())
                                            + "m/s";
                                    break;
                                case 4:
                                    content = Tools.getString(listGisData.getData().get(i).getPress()) + "hPa";
                                    break;
                            }
                            tv_content.setText(content);
                            Bundle bundle = new Bundle();
                            bundle.putString("name", listGisData.getData().get(i).getName());
                            bundle.putString("cityId", listGisData.getData().get(i).getCityId());
                            bundle.putInt("flag", flag);
                            // extraInfo carries name, cityId and flag for the click handler, and
                            // zIndex(i) stacks later stations above earlier ones.
                            OverlayOptions mark = (new MarkerOptions())
                                    .position(new LatLng(Tools.getDouble(listGisData.getData().get(i).getLatitude(), 361.0),
                                            Tools.getDouble(listGisData.getData().get(i).getLongitude(), 361.0)))
                                    .icon(BitmapDescriptorFactory.fromBitmap(Tools.getViewDrawableBitmap(
                                            view, 0.7f)))
                                    .extraInfo(bundle).zIndex(i);

                            // Markers go to the handler one at a time, tagged with their build,
                            // and the handler adds those of the latest build to the map.
                            Message markerMsg = new Message();
                            // 20000 is the handler's add-a-marker case; arg1 carries the build
                            // number.
                            markerMsg.what = 20000;
                            markerMsg.arg1 = build;
                            markerMsg.obj = mark;
                            handler.sendMessage(markerMsg);
                        } catch (Exception e) {
                        }
                    }
                }
            }).start();

        } else {
            new MyToast(context, "暂无数据", 1000);
        }
    }


    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VolleyTools.HTTP_RETURN_OK://更新地图
                    changeMap();
                    break;
                case VolleyTools.HTTP_NO_DATA:
                    new MyToast(context, "暂无数据", 1000);
                    break;
                case 20000://更新地图
                    // E.g. build 3 is still sending when a refresh starts build 4; messages with
                    // arg1 3 no longer match and are dropped.
                    if (msg.arg1 == mapBuild) {
                        baiduMap.addOverlay((OverlayOptions) msg.obj);
                    }
                    break;
                default:
                    break;

            }
        }

    };

    /**
     * Maps each element layout to its flag value, then redraws the markers for that element.
     */
    View.OnClickListener layoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_rain:
                    flag = 0;
                    break;
                case R.id.layout_temp:
                    flag = 1;
                    break;
                case R.id.layout_humidity:
                    flag = 2;
                    break;
                case R.id.layout_wind:
                    flag = 3;
                    break;
                case R.id.layout_pressure:
                    flag = 4;
                    break;
                default:
                    break;
            }
            changeMap();
        }
    };


    BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {

        /**
         * 点击事件消息接收
         */
        @Override
        public boolean onMarkerClick(Marker marker) {

            // The try covers markers without extra info, where getExtraInfo would fail; such taps
            // open nothing.
            try {
                Intent intent = new Intent(context, LiveStationActivity.class);
                intent.putExtra("title", marker.getExtraInfo().getString("name"));
                intent.putExtra("cityId", marker.getExtraInfo().getString("cityId"));
                intent.putExtra("flag", marker.getExtraInfo().getInt("flag", 0));
                startActivity(intent);
            } catch (Exception e) {
            }
            return false;
        }
    };


    /**
     * The MapView gets the activity's resume and pause so the map follows the screen's lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {//在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
            mapView.onDestroy();
        }
        // Cancels outstanding requests and drops the helper; a later getData would create a new
        // one.
        if (volleyTools != null) {
            volleyTools.cancelAll();
            volleyTools = null;
        }
        // Empties and releases the station list so a running build finds no more data.
        if (listGisData != null) {
            if (listGisData.getData() != null) {
                Tools.cleanListData(listGisData.getData());
            }
            listGisData = null;
        }

        MainApplication.listAcitivity.remove(this);
        // Drops queued marker and redraw messages so none reach the destroyed map, and ends the
        // current build, so markers its thread still sends are not added either.
        mapBuild++;
        handler.removeCallbacksAndMessages(null);
        // 强制清理出收回资源
        System.gc();
    }

}
