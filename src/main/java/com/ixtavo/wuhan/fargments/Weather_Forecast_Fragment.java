/*
 * Shows one city's weather page: current conditions, a grid of observed values, a multi-day trend
 * chart and an air-quality line, with pull-to-refresh. setCityBean marks the page stale when the
 * city code changes, and the next onCreateView then does one of two things. It renders the city's
 * stored JSON, or, when that JSON is empty, unparsable or rejected by Tools.isEffective, it calls
 * requestData. The network result or the database fallback lands in the shared forecastData field.
 * updateUI draws it, and setUserVisibleHint reads it to post warning counts to the application
 * handler and to Tqyb_Fragment.warnOnClickListener.
 */
package com.ixtavo.wuhan.fargments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.CityBean;
import com.bean.ForecastData;
import com.bean.ForecastDatas;
import com.config.ConfigUrl;
import com.google.gson.Gson;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.adapter.ForecastWeatherInfoAdapter;
import com.tools.ResourceUtils;
import com.tools.Sql;
import com.tools.Tools;
import com.views.My_GridView;
import com.views.My_HorizontalScrollView;
import com.views.TrendView;
import com.norvivia.httpsurface.VolleyTools;

import java.util.ArrayList;
import java.util.List;

public class Weather_Forecast_Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String DATA_TAG = "data";

    /**
     * The view is kept across onCreateView calls, so layout inflation and initView run only once
     * per fragment instance.
     */
    private View view;
    private Context context;

    private SwipeRefreshLayout layout_refresh;    /*下滑刷新*/
    private TextView tv_aqi;/*空气指数*/
    private TextView tv_time;   /*全天天气数据对应时间段*/
    private TextView tv_temp;   /*温度*/
    private ImageView image_weather;    /*当前天气图标*/
    private My_HorizontalScrollView horizontalSV_7Day;
    private My_GridView gv_sk;  /*展示天气标签数据*/
    private LinearLayout ll_7Day;   /*4日天气数据背景区域*/

    /**
     * The chart is created lazily on the first non-empty forecast list and added to ll_7Day; later
     * lists go through changeUI so it is never added twice.
     */
    private TrendView trendView;    /*4日天气趋势图*/
    /**
     * These four arrays each hold four entries and are passed together to the TrendView
     * constructor as chart layout settings: item kinds, height shares, colour resources and text
     * sizes.
     */
    private int[] position = {TrendView.TYPE.week, TrendView.TYPE.topIco, TrendView.TYPE.line, TrendView.TYPE.allTemp};
    private int[] proportion = {10, 10, 40, 10};
    private int[] paintColor = {R.color.colorTextforTQYB, R.color.colorGray, R.color.colorGray, R.color.colorTextforTQYB};
    private int[] paintTextSize = {15, 15, 15, 15};
    /**
     * Both background arrays hold seven entries and are handed together to setBg_color.
     */
    private int[] bg_position = {10, 10, 10, 10, 10, 10, 10};
    private String[] bg_color = {"#e6cbeaff", "#e6d7eeff", "#e6daf0fe", "#e6e2f2ff", "#e6e7f5fe", "#e6edf7ff", "#e6f2f9ff"};

    private CityBean mCityBean;

    /**
     * Set by setCityBean when the city changes and cleared at the end of every onCreateEachCall,
     * so reusing the view with the same city does no reload.
     */
    private boolean isUpdate;
    /**
     * Created on the first requestData and reused afterwards; each later request replaces its
     * listener.
     */
    private VolleyTools mVolleyTools;
    /**
     * Last forecast obtained from stored JSON, the network or the database; stays null until a
     * parse succeeds, and keeps its old value when a later request yields nothing.
     */
    private ForecastDatas forecastData;
    private ForecastWeatherInfoAdapter mAdapterZDSK;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here for the adapter and resource lookups, so those steps rely on onCreate having
        // run first.
        context = getActivity();
    }

    public static Weather_Forecast_Fragment newInstance(Bundle bundle) {
        Weather_Forecast_Fragment fragment = new Weather_Forecast_Fragment();/*创建新fragment*/
        // Arguments set this way are restored by the framework when it recreates the fragment.
        fragment.setArguments(bundle);   /*将数据以Bundle形式存放*/
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_weather_forecast, null);
            initView();
        }
        // Runs on every onCreateView, including when the cached view is reused, so a city change
        // made while the view was gone is still picked up.
        onCreateEachCall();
        return view;
    }

    private void initView() {
        layout_refresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        layout_refresh.setOnRefreshListener(this);

        tv_aqi = (TextView) view.findViewById(R.id.tv_aqi);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_temp = (TextView) view.findViewById(R.id.tv_temp);
        image_weather = (ImageView) view.findViewById(R.id.image_weather);
        gv_sk = (My_GridView) view.findViewById(R.id.gv_sk);
        // The adapter starts with no data; updateUI fills it later through setZdskData.
        gv_sk.setAdapter(mAdapterZDSK = new ForecastWeatherInfoAdapter(context, null));
        horizontalSV_7Day = (My_HorizontalScrollView) view.findViewById(R.id.horizontalSV_7Day);
        ll_7Day = (LinearLayout) view.findViewById(R.id.ll_7Day);
    }

    public void setCityBean(CityBean cityBean) {
        // Only the first call or a different city code replaces the bean. A new bean with the same
        // code but fresher json is ignored, and no reload happens.
        if (mCityBean == null || !mCityBean.getCityCode().equals(cityBean.getCityCode())) {
            this.mCityBean = cityBean;
            isUpdate = true;
        }
    }

    private void onCreateEachCall() {
        if (isUpdate) {
            // Empty json means this city has never been fetched, so the spinner is shown and a
            // request starts.
            if (TextUtils.isEmpty(mCityBean.json)) {/*城市未获取数据*/
                // Posted to the view's queue so the spinner is switched on once the view is
                // attached; the request below starts at once without waiting for it.
                layout_refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        layout_refresh.setRefreshing(true);/*刷新时显示进度条*/
                    }
                });

                requestData(mCityBean.getCityCode());
            } else {/*城市已有数据*/
                forecastData = new Gson().fromJson(mCityBean.json, ForecastDatas.class);
                // Stored data is used only when it parses and its updateTime passes
                // Tools.isEffective; otherwise this takes the same path as a city with no data.
                if (forecastData == null || !Tools.isEffective(forecastData.updateTime)) {/*城市数据无效*/
                    layout_refresh.post(new Runnable() {
                        @Override
                        public void run() {
                            layout_refresh.setRefreshing(true);/*刷新时显示进度条*/
                        }
                    });

                    requestData(mCityBean.getCityCode());
                } else {
                    updateUI(forecastData);
                }
            }
        }

        // Cleared on every path, so the same city is not checked again until setCityBean reports a
        // change.
        isUpdate = false;
    }

    private void requestData(String cityId) {
        if (mVolleyTools == null) {
            mVolleyTools = new VolleyTools(getActivity());
        }
        String cityName = mCityBean.getCityName();
        // The coordinate URL is used only when the name and id both match the located city and the
        // name also equals the fixed literal. Any other city uses the id-only URL.
        if (cityName.equals(MainApplication.locCityName) && cityId.equals(MainApplication.locCityId) && cityName.equals("武汉")) {/*若为定位城市*/
            mVolleyTools.getJsonDate(ConfigUrl.getHomeForecastURL(cityId, MainApplication.bdLocationData.getLongitude(), MainApplication.bdLocationData.getLatitude()));
        } else {
            mVolleyTools.getJsonDate(ConfigUrl.getHomeForecastURL(cityId));
        }

        // One callback handles both outcomes. It parses a 200 result, otherwise it reads the saved
        // row, and it updates the page only while it is attached.
        mVolleyTools.setListener(new VolleyTools.VolleyRequestHttpListener() {
            @Override
            public void getRequestData(Message msg) {
                try {
                    Tools.showLog("tqyb：" + msg.obj);
                    // A 200 result is stamped with the local receipt time, not a server time, and
                    // saved with its JSON. That stamp is what isEffective later checks.
                    if (msg.what == VolleyTools.HTTP_RETURN_OK) {/*网络请求-数据*/
                        // If Gson returns null, forecastData becomes null and nothing is saved.
                        forecastData = new Gson().fromJson(msg.obj.toString(), ForecastDatas.class);
                        if (forecastData != null) {
                            forecastData.updateTime = System.currentTimeMillis();
                            /*修改历史记忆数据*/
                            Sql.updateSaveCityData(mCityBean.getCityCode(), forecastData.updateTime, new Gson().toJson(forecastData));
                        }
                    } else {/*从未连接网络或未请求成功，则从数据库取历史记忆数据*/
                        // On failure the saved row's fields 3 and 4 are read: values[0] is the
                        // stored JSON and values[1] its saved time. With no row, forecastData
                        // keeps its earlier value.
                        String values[] = Sql.queryOneCityData(MainApplication.sqlHelper, "select * from main.mySaveCitys where id=" + mCityBean.getCityCode(), new String[]{MainApplication.TableNameMySaveCity_field[3], MainApplication.TableNameMySaveCity_field[4]});
                        if (values != null) {
                            forecastData = new Gson().fromJson(values[0], ForecastDatas.class);
                            if (values.length > 1 && forecastData != null) {
                                // The current time is passed to Tools.getLong as the fallback when
                                // the saved time is given.
                                forecastData.updateTime = Tools.getLong(values[1], System.currentTimeMillis());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse or database errors are only logged; forecastData keeps whatever was
                    // assigned before the throw, and the steps below still run.
                    e.printStackTrace();
                }

                // A page that has left its activity keeps what was stored and shows nothing.
                if (getActivity() == null) {
                    return;
                }
                // updateUI also accepts null; then it only pushes a null warning list to the
                // listener.
                updateUI(forecastData);
                // After a 200 ms delay the handler stops the refresh spinner; its message code is
                // not checked.
                handler.sendEmptyMessageDelayed(123, 200);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, the page posts its warning count and first warning name to the
        // application handler and tells warnOnClickListener which city is current.
        if (getUserVisibleHint()) {
            if (forecastData == null) {
                sendMessageWarn(0, mCityBean.getCityCode(), "");
            } else {
                if (forecastData.warnInfoViewList != null && forecastData.warnInfoViewList.size() > 0) {
                    int length = forecastData.warnInfoViewList.size();
                    StringBuffer stringBuffer = new StringBuffer();
                    // Only the first warning's name is sent, while the count carries the total.
                    // For example, three warnings give arg1 = 3 and obj = the first name.
                    stringBuffer.append(forecastData.warnInfoViewList.get(0).getName());
                    sendMessageWarn(length, mCityBean.getCityCode(), stringBuffer.toString());
                } else {
                    sendMessageWarn(0, mCityBean.getCityCode(), "");
                }
            }

            if (mCityBean != null) {
                // The page in view is the current city, though the pager may say so only after this.
                Tqyb_Fragment.warnOnClickListener.setCurrentCityCode(mCityBean.getCityCode());
                Tqyb_Fragment.warnOnClickListener.setWarnForecast(mCityBean.getCityCode(), (forecastData == null) ? null : forecastData.warnInfoViewList);
            }
        }
    }

    private void sendMessageWarn(int length, String cityId, String s) {
        // Skipped when detached, because the application handler is reached through the activity.
        if (getActivity() != null) {
            MainApplication application = (MainApplication) getActivity().getApplication();
            Message message = new Message();
            message.what = 291;
            message.arg1 = length;
            // The city code must be a decimal integer string, or Integer.valueOf throws
            // NumberFormatException.
            message.arg2 = Integer.valueOf(cityId);
            message.obj = s;
            application.getHandler().sendMessage(message);
        }
    }

    private void updateUI(ForecastDatas forecastData) {
        // The warning list reaches the listener first, even when forecastData is null.
        Tqyb_Fragment.warnOnClickListener.setWarnForecast(mCityBean.getCityCode(), (forecastData == null) ? null : forecastData.warnInfoViewList);

        if (forecastData != null) {
            /*
             * 预警信息
             * */
            if (forecastData.warnInfoViewList != null && forecastData.warnInfoViewList.size() > 0) {
                int length = forecastData.warnInfoViewList.size();
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(forecastData.warnInfoViewList.get(0).getName());
                MainApplication application = (MainApplication) getActivity().getApplication();
                Message message = new Message();
                message.what = 291;
                message.arg1 = length;
                message.arg2 = Integer.valueOf(mCityBean.getCityCode());
                message.obj = stringBuffer;
                application.getHandler().sendMessage(message);
            } else {
                MainApplication application = (MainApplication) getActivity().getApplication();
                Message message = new Message();
                message.what = 291;
                message.arg1 = 0;
                message.arg2 = Integer.valueOf(mCityBean.getCityCode());
                message.obj = "";
                application.getHandler().sendMessage(message);
            }
			/*
			 * 实况
			 * */
            tv_time.setText(Tools.getTime(Tools.newtime(), "dd日HH时") + "实况数据");
            if (forecastData.zdskView != null) {
                if (TextUtils.isEmpty(forecastData.zdskView.temperature)) {
                    tv_temp.setText("-");
                } else {
                    // -100 is passed as the fallback, and any result equal to it is shown as a
                    // dash.
                    tv_temp.setText(Tools.formatTemp(forecastData.zdskView.temperature, -100) == -100 ? "-" : "" +
                            Tools.formatTemp(forecastData.zdskView.temperature, -100));
                }
                ForecastDatas.ZdskMode zdskMode = forecastData.zdskView;
                if (zdskMode != null) {
                    // The five values must stay in the order the adapter expects. A pressure of 0
                    // shows a dash, a null direction or wind shows a dash, and rain and humidity
                    // pass through unchanged, possibly null.
                    String zdskDatas[] = {zdskMode.rain, Tools.getInt(zdskMode.press, 0) == 0 ? "-" : "" + Tools.getInt(zdskMode.press, 0),
                            zdskMode.wind_direction_cn == null ? "-" : zdskMode.wind_direction_cn,
                            zdskMode.wind == null ? "-" : zdskMode.wind, zdskMode.humidity};/*降雨量，气压，风向，风力，相对湿度*/

                    mAdapterZDSK.setZdskData(zdskDatas);
                    mAdapterZDSK.notifyDataSetChanged();
                }
                // This block is reached only when zdskView is present, so without observations the
                // icon is left as it was.
                if (forecastData.forecastDayViewList != null && forecastData.forecastDayViewList.size() > 0) {/*取首日预报*/
                    ForecastDatas.Forecast mode = forecastData.forecastDayViewList.get(0);
                    image_weather.setImageResource(ResourceUtils.getDayImgResource(context, mode.one_code, false));  /*预报图标*/
                    // When the observed temperature gave a dash, the first day's highest
                    // temperature is shown instead.
                    if (tv_temp.getText().toString().equals("-")) {
                        tv_temp.setText(Tools.formatTemp(mode.highest, -100) == -100 ? "-" : "" +
                                Tools.formatTemp(mode.highest, -100));
                    }
                } else {
                    image_weather.setImageResource(0);
                }
            }


            // The forecast list drives the trend chart; with no days the whole area is hidden.
            if (forecastData.forecastDayViewList != null && forecastData.forecastDayViewList.size() > 0) {//4天天气
                ll_7Day.setVisibility(View.VISIBLE);
                updateFifteenDayData(forecastData.forecastDayViewList);
            } else {
                ll_7Day.setVisibility(View.GONE);//无预报数据暂不显示
            }
			/*
			 * 空气质量
			 * */
            if (forecastData.airQualityView != null) {
                String aqi = forecastData.airQualityView.aqi;
                // The level label is converted by getAQI_Level before display.
                tv_aqi.setText("空气质量：" + Tools.getString(aqi) + "  " + getAQI_Level(Tools.getString(forecastData.airQualityView.level)));
            }

        }
    }

    /**
     * Maps the five grade labels to descriptive words; any other value, including an empty one, is
     * returned unchanged.
     */
    private String getAQI_Level(String level) {
        switch (level) {
            case "一级":
                level = "优";
                break;
            case "二级":
                level = "良";
                break;
            case "三级":
                level = "轻度污染";
                break;
            case "四级":
                level = "中度污染";
                break;
            case "五级":
                level = "严重污染";
                break;
        }
        return level;
    }

    /**
     * Converts each forecast into a chart point: a low temperature with a -100 fallback, a high
     * with a 100 fallback, an icon looked up under the "day_" prefix, and a week label. The label
     * gets the week prefix unless it already contains either marker word.
     */
    public void updateFifteenDayData(List<ForecastDatas.Forecast> listData) {
		/*转换为趋势图数据*/
        Tools.showLog(listData.size());
        int length = listData.size();
        List<ForecastData> listDatas = new ArrayList<ForecastData>();
        for (int i = 0; i < length; i++) {
            ForecastDatas.Forecast mode = listData.get(i);
            ForecastData data = new ForecastData();
            data.setLowTemp(Tools.formatTemp(mode.lowest, -100));
            data.setTopTemp(Tools.formatTemp(mode.highest, 100));
            data.setTopIco(ResourceUtils.getImgResource(context, "day_", mode.one_code));
            data.setWeek(mode.week.contains("周") || mode.week.contains("星期") ? mode.week : "周" + mode.week);

            listDatas.add(data);
        }

        if (trendView == null) {
            trendView = new TrendView(context, position, proportion, paintColor, paintTextSize, listDatas);
            trendView.setBg_color(bg_color, bg_position);
            trendView.setLineColor(R.color.colorLowTemp, R.color.colorLowTemp);
            trendView.setPointColor(R.color.colorLowTemp, R.color.colorLowTemp, Tools.dip2px(context, 3));
            trendView.setStyles(TrendView.STYLE.straight);
            // Four columns per visible page, or fewer when fewer days exist; three days give a
            // page count of 3.
            trendView.setPageNum(4);
            if (length < 4) {/*波动视图每页宽度跟随页面是否有空位而改变*/
                trendView.setPageNum(length);
            }

            // The width is (window width − 66dp) / page count × days. For example, a 1080 px
            // window at density 3 gives (1080 − 198) / 4 × 7 = 1543 px, so four days fill the view
            // and the rest scroll.
            int width = (int) ((Tools.getWindow_W(getActivity()) - Tools.dip2px(context, 66)) * 1f / trendView.getPageNum() * length);
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(width, (int) Tools.dip2px(context, 220));
            ll_7Day.addView(trendView, params);
        } else {/*重新获取数据适配UI数据*/
            // The existing chart is reused, and its width and page count stay as first computed.
            trendView.changeUI(listDatas);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always requests again, whatever the data's age; the layout has already
        // shown the spinner.
        requestData(mCityBean.getCityCode());
    }

    /**
     * Created on the main thread, so it runs there; its only job is to stop the refresh spinner.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            layout_refresh.setRefreshing(false);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending stop message so none touches the layout after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
