/*
 * Shows a Baidu map on which the user picks a start and an end city, plans a driving route between
 * them, and puts weather markers for cities along that route. Tapping either text field opens a
 * city picker, and its result fills in the field, the city id and the province. The search button
 * then runs a driving search. When the route arrives, the entrance point of each step is
 * reverse-geocoded, each answer is matched against a local city table, and any matched city id
 * goes into a shared list. Once the answer count equals the step count, the handler fetches
 * traffic weather for the collected ids and draws one marker per returned station.
 */
package com.ixtavo.wuhan.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.bean.CityBean;
import com.bean.GisDataBean;
import com.config.ConfigUrl;
import com.google.gson.Gson;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.base.BaseActivity;
import com.tools.DrivingRouteOverlay;
import com.tools.MyToast;
import com.tools.ResourceUtils;
import com.tools.Sql;
import com.tools.Tools;
import com.views.Message_POPWindow;
import com.norvivia.httpsurface.VolleyTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 交通天气
 */
public class TrafficWeatherActivity extends BaseActivity {
    private Context context;
    /**
     * Distinct city ids gathered from the reverse-geocoded route steps; cleared on each new route
     * result and joined with commas in getData.
     */
    private List<String> citys = new ArrayList<String>();
    /**
     * Holds the step count of the chosen route line; the geocode listener compares it with addNum
     * to tell when every step has answered.
     */
    private int size;//添加标记需要移动多少个点

    //控件
    private MapView mapView;
    private BaiduMap baiduMap;
    private LatLng centerPoint;
    private EditText edit_start, edit_end;
    private TextView tv_find;
    private ImageView image_conversion;

    //数据
    private String startProvince,//起始点省名
            startCityId,//起始点城市id
            endProvince,//终点省名
            endCityId;//终点城市id

    private VolleyTools volleyTools;
    /**
     * Replaced by each successful HTTP response and read by the handler when it draws markers.
     */
    private GisDataBean listGisData;
    private Message_POPWindow popWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gis);
        context = this;
        MainApplication.listAcitivity.add(this);
        setTitleText("交通气象", null);
        fillView(findViewById(R.id.layout_bar));
        initView();
    }

    private void initView() {
        setBack();
        findViewById(R.id.layout_traffic).setVisibility(View.VISIBLE);
        edit_start = (EditText) findViewById(R.id.edit_start);
        edit_end = (EditText) findViewById(R.id.edit_end);
        tv_find = (TextView) findViewById(R.id.tv_find);
        tv_find.setOnClickListener(listener);
        image_conversion = (ImageView) findViewById(R.id.image_conversion);
        image_conversion.setOnClickListener(listener);

        // On finger lift, opens the city picker with request code 100 (start). Returning false
        // leaves the event unconsumed, so the EditText still handles the touch itself.
        edit_start.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startActivityForResult(new Intent(TrafficWeatherActivity.this, FindTrafficCityActivity.class), 100);
                }
                return false;
            }
        });
        // Request code 200 lets onActivityResult tell the end field apart from the start field.
        edit_end.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startActivityForResult(new Intent(TrafficWeatherActivity.this, FindTrafficCityActivity.class), 200);
                }
                return false;
            }
        });
        mapView = (MapView) findViewById(R.id.mapView);

        if (baiduMap == null) {
            baiduMap = mapView.getMap();
        }

        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(11f);
        baiduMap.setMapStatus(update);
        // Any exception while building or applying the location layer is only printed, so the map
        // still opens at zoom 11, just without the location data.
        try {
            // 开启定位图层
            baiduMap.setMyLocationEnabled(true);
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(MainApplication.bdLocationData.getLatitude()
                    )
                    .longitude(MainApplication.bdLocationData.getLongitude()
                    ).build();
            // 设置定位数据
            baiduMap.setMyLocationData(locData);
            // 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, false, null);
            baiduMap.setMyLocationConfigeration(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 初始化搜索模块，注册事件监听
        search = RoutePlanSearch.newInstance();
        search.setOnGetRoutePlanResultListener(getRoutePlanResultListener);
    }

    /**
     * Handles three messages. HTTP_RETURN_OK draws station markers, HTTP_NO_DATA shows a toast,
     * and 20000 (sent by the geocode listener once all steps have answered) starts getData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VolleyTools.HTTP_RETURN_OK:
                    if (listGisData != null && listGisData.getData() != null) {
                        int size = listGisData.getData().size();
                        // One inflated view is reused for every station. Each pass rewrites its
                        // texts and icon and then snapshots it to a bitmap at 0.7 scale, so each
                        // marker keeps the content of its own pass.
                        View view = getLayoutInflater().inflate(R.layout.item_gis, null);
                        TextView tv_name = (TextView) view.findViewById(R.id.tv_station);
                        TextView tv_temp = (TextView) view.findViewById(R.id.tv_temp);
                        ImageView image_weather = (ImageView) view.findViewById(R.id.image_weather);

                        for (int i = 0; i < size; i++) {
                            try {
                                tv_name.setText("" + listGisData.getData().get(i).getName());
                                tv_temp.setText(Tools.getString(listGisData.getData().get(i).getTemp()) + "℃");
                                image_weather.setImageResource(ResourceUtils.getDayImgResource(TrafficWeatherActivity.this, listGisData.getData().get(i).getWeatherCode(), true));

                                // The name and city id travel with the marker as its extraInfo
                                // bundle.
                                Bundle data = new Bundle();
                                data.putString("name", "" + listGisData.getData().get(i).getName());
                                data.putString("cityId", listGisData.getData().get(i).getCityId());
                                OverlayOptions mark = new MarkerOptions()
                                        .position(new LatLng(Tools.getDouble(listGisData.getData().get(i).getLatitude(), 361.0), Tools.getDouble(listGisData.getData().get(i).getLongitude(), 361.0)))
                                        .icon(BitmapDescriptorFactory.fromBitmap(Tools.getViewDrawableBitmap(view, 0.7f)))
                                        .extraInfo(data)
                                        .zIndex(i);
                                baiduMap.addOverlay(mark);
                            } catch (Exception e) {
                                continue;
                            }
                        }
                    }
                    break;
                case VolleyTools.HTTP_NO_DATA:
                    new MyToast(context, "暂无数据", 500);
                    break;
                case 20000:
                    getData();
                    break;
                default:
                    break;
            }
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_conversion:
                    // Swaps the field texts together with their province and city id, so each pair
                    // stays with the text it belongs to.
                    String temp = edit_end.getText().toString();
                    edit_end.setText(edit_start.getText());
                    edit_start.setText(temp);

                    temp = startProvince;
                    startProvince = endProvince;
                    endProvince = temp;

                    temp = startCityId;
                    startCityId = endCityId;
                    endCityId = temp;
                    break;
                case R.id.tv_find:
                    searchRoute();
                    break;
                default:
                    break;
            }
        }
    };

    View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_btn_01:
                    popWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 开始线路分析
     */
    private RoutePlanSearch search;    // 搜索模块，也可去掉地图模块独立使用
    /**
     * Only the driving callback does work, because searchRoute only issues drivingSearch.
     */
    OnGetRoutePlanResultListener getRoutePlanResultListener = new OnGetRoutePlanResultListener() {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            // The progress dialog is closed for every result. A failed search therefore only
            // removes the dialog and leaves the map as it was.
            MainApplication.closePragressDialog(false);
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                // Resets everything left from the previous route: overlays, collected city ids and
                // the answer counter. The old geocoders are also destroyed before a new array
                // replaces them.
                baiduMap.clear();
                citys.clear();
                addNum = 0;
                if (geoCoder != null) {
                    for (int i = 0; i < geoCoder.length; i++) {
                        geoCoder[i].destroy();
                    }
                    geoCoder = null;
                }
                // Only the first route line returned is used, for both the overlay and the
                // geocoding.
                DrivingRouteLine route = result.getRouteLines().get(0);
                List<DrivingRouteLine.DrivingStep> steps = route.getAllStep();
                size = steps.size();

                // Creates one GeoCoder per step, all sharing one listener. Answers can arrive in
                // any order, so completion is found by counting, not by index. With 5 steps, the
                // fifth answer to arrive, from whichever step, makes addNum equal size.
                geoCoder = new GeoCoder[size];
                for (int i = 0; i < size; i++) {
                    geoCoder[i] = GeoCoder.newInstance();
                    geoCoder[i].setOnGetGeoCodeResultListener(getGeoCoderResultListener);
                    geoCoder[i].reverseGeoCode(new ReverseGeoCodeOption().location(steps.get(i).getEntrance().getLocation()));
                }
                Tools.showLog("size =" + size);
                // The route is drawn and the map zoomed to fit it while the reverse-geocode
                // answers are still pending.
                DrivingRouteOverlay overlay = new DrivingRouteOverlay(baiduMap);
                overlay.setData(route);
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    };
    private GeoCoder[] geoCoder;

    private int addNum;

    /**
     * 设置解析返回
     */
    OnGetGeoCoderResultListener getGeoCoderResultListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // The counter is raised before any checks, so failed answers also count toward size.
            addNum++;
            Tools.showLog("addNum =" + addNum);
            // A failed lookup shows a toast but still checks for completion, so the fetch can
            // still start if this was the last answer.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                new MyToast(context, "抱歉，未能找到结果", 500);

                if (size == addNum) {
                    handler.sendEmptyMessage(20000);
                }
                return;
            }
            Tools.showLog("add=" + result.getAddress());
            boolean hasCity = false;
            // 单引号转义后再拼入 SQL
            String provinceTemp = result.getAddressDetail().province.substring(0, 2).replace("'", "''");
            String cityTemp = result.getAddressDetail().city.substring(0, 2).replace("'", "''");
            String sqlStr;
            // Selects rows whose field[1] matches the province prefix or whose field[0] matches
            // the city prefix, sorted descending by field[4].
            sqlStr = "SELECT * FROM main.lscity WHERE " + MainApplication.TableNameAllCity_field[1] + " LIKE '" + provinceTemp + "%'  OR " + MainApplication.TableNameAllCity_field[0] + " LIKE '" + cityTemp + "%' ORDER BY " + MainApplication.TableNameAllCity_field[4] + " DESC ";

            ArrayList<String[]> queryList = Sql.queryList(MainApplication.sqlHelper, sqlStr);

            int i, j;
            // First pass: the first row whose column 4 text appears in the district name wins. Its
            // column 12 value is added to citys unless already present, and the method returns
            // without looking at later rows.
            for (i = 0; i < queryList.size(); i++) {
                //是否包含
                if (result.getAddressDetail().district.contains(queryList.get(i)[4])) {
                    // A linear scan is used as the duplicate check, so one city id is added only
                    // once even when several steps fall in it.
                    for (j = 0; j < citys.size(); j++) {
                        if (queryList.get(i)[12].equals(citys.get(j))) {
                            hasCity = true;
                        }
                    }
                    if (!hasCity) {
                        citys.add(queryList.get(i)[12]);
                    }
                    // 个数相同则数据操作,handler 处理
                    if (size == addNum) {
                        handler.sendEmptyMessage(20000);
                    }
                    return;
                }
            }
            // Second pass, reached only when no row matched the district: the same matching is
            // tried against the city name instead.
            hasCity = false;
            for (i = 0; i < queryList.size(); i++) {
                //是否包含
                if (result.getAddressDetail().city.contains(queryList.get(i)[4])) {
                    for (j = 0; j < citys.size(); j++) {
                        if (queryList.get(i)[12].equals(citys.get(j))) {
                            hasCity = true;
                        }
                    }
                    if (!hasCity) {
                        citys.add(queryList.get(i)[12]);
                    }
                    // 个数相同则数据操作,handler 处理
                    if (size == addNum) {
                        handler.sendEmptyMessage(20000);
                    }
                    return;
                }
            }
            // No row matched: this step adds no station, but it may still be the last to answer.
            if (size == addNum) {
                handler.sendEmptyMessage(20000);
            }
        }
    };


    /**
     * 获取起始终点
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 200 is what this code takes as a confirmed pick. The stored parent
        // abbreviation later becomes the city argument of the start PlanNode.
        if (resultCode == 200 && requestCode == 100 && data != null) {
            CityBean startBean = (CityBean) data.getSerializableExtra("data");
            edit_start.setText(startBean.getCityName());
            startCityId = startBean.getCityCode();
            startProvince = startBean.getCityAbbreviationParent();
            Tools.showLog(startProvince + "*" + startCityId);
        }
        // Same handling for the end field, chosen by request code 200.
        if (resultCode == 200 && requestCode == 200 && data != null) {
            CityBean endBean = (CityBean) data.getSerializableExtra("data");
            edit_end.setText(endBean.getCityName());
            endCityId = endBean.getCityCode();
            endProvince = endBean.getCityAbbreviationParent();
            Tools.showLog(endProvince + "*" + endCityId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void searchRoute() {
        // Both field texts must be non-empty. Otherwise a prompt popup is shown and no search
        // starts.
        if (edit_start.getText().toString().equals("") || edit_end.getText().toString().equals("")) {
            openDialog();
            return;
        }
        MainApplication.openPragressDialog(this, null, "");
        MainApplication.openPragressDialog(context, null, "");
        Tools.showLog(startProvince + "*" + edit_start.getText().toString() + "--" + endProvince + "*" + edit_end.getText().toString());
        // The province value picked earlier is passed as the city name, and the field text as the
        // place name.
        PlanNode stNode = PlanNode.withCityNameAndPlaceName(startProvince, edit_start.getText().toString());
        PlanNode enNode = PlanNode.withCityNameAndPlaceName(endProvince, edit_end.getText().toString());
        // The answer arrives asynchronously in onGetDrivingRouteResult, which also closes the
        // progress dialog.
        search.drivingSearch((new DrivingRoutePlanOption().from(stNode).to(enNode)));
    }

    /**
     * Shows a centered popup with the prompt and a confirm item; itemsOnClick dismisses it when
     * tv_btn_01 is tapped.
     */
    private void openDialog() {
        String[] items = {"请输入起点和终点", "确定"};
        popWindow = new Message_POPWindow((Activity) context, itemsOnClick, items);
        popWindow.setTitleGone();
        popWindow.showAtLocation((View) findViewById(R.id.rootView), Gravity.CENTER, 0, 0);
    }

    private void getData() {
        // Created lazily and reused, so later searches go through the same instance that onDestroy
        // cancels.
        if (volleyTools == null) {
            volleyTools = new VolleyTools(this);
        }
        String cityids = "";
        HashMap<String, String> map = new HashMap<String, String>();
        // Joins the ids with commas and no trailing comma. For example, ids 101 and 102 give
        // "101,102".
        for (int i = 0; i < citys.size(); i++) {
            if (i == citys.size() - 1) {
                cityids += citys.get(i);
            } else {
                cityids += citys.get(i) + ",";
            }
        }
        map.put("cityIds[]", cityids);
        volleyTools.getJsonDate(ConfigUrl.getTrafficURL(), map, 1);
        volleyTools.setTag("HTTP");
        // A successful response is parsed with Gson into listGisData and passed to the handler.
        // Any other status becomes HTTP_NO_DATA, which shows a toast.
        volleyTools.setListener(new VolleyTools.VolleyRequestHttpListener() {

            @Override
            public void getRequestData(Message msg) {
                switch (msg.what) {
                    case VolleyTools.HTTP_RETURN_OK:
                        Tools.showLog("交通：" + msg.obj);
                        listGisData = new Gson().fromJson(msg.obj.toString(), GisDataBean.class);
                        handler.sendEmptyMessage(VolleyTools.HTTP_RETURN_OK);
                        break;
                    default:
                        handler.sendEmptyMessage(VolleyTools.HTTP_NO_DATA);
                        break;
                }
            }
        });
    }

    /**
     * The MapView lifecycle is forwarded because the map widget needs its own resume and pause
     * calls.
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
        if (mapView != null)
            mapView.onDestroy();
        // Releases the geocoders, pending HTTP requests and station data, and removes queued
        // handler messages. This stops a late 20000 or HTTP result from running after the activity
        // is gone.
        if (geoCoder != null) {
            for (int i = 0; i < geoCoder.length; i++) {
                geoCoder[i].destroy();
            }
            geoCoder = null;
        }

        if (volleyTools != null) {
            volleyTools.cancelAll();
            volleyTools = null;
        }

        if (listGisData != null) {
            if (listGisData.getData() != null) {
                Tools.cleanListData(listGisData.getData());
            }
            listGisData = null;
        }
        MainApplication.listAcitivity.remove(this);
        handler.removeCallbacksAndMessages(null);
        System.gc();
    }
}
