/*
 * Draws one observation curve for a station. The intent gives a title, a cityId and a flag from 0
 * to 4, and the flag picks both the heading from title_str and the chart type. getData shows a
 * progress dialog and requests the observation URL for cityId with the argument "24"; the callback
 * parses the reply into liveForecast, closes the dialog and signals the main-thread handler. The
 * handler builds a LiveTrendView from the data, adds it to layout_show_curve and shows its unit,
 * while an empty or failed reply shows a toast.
 */
package com.ixtavo.wuhan.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.LiveForecastBean;
import com.config.ConfigUrl;
import com.google.gson.Gson;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.base.BaseActivity2;
import com.tools.MyToast;
import com.tools.Tools;
import com.views.LiveTrendView;
import com.norvivia.httpsurface.VolleyTools;

public class LiveStationActivity extends BaseActivity2 {

    private VolleyTools volleyTools;
    private LinearLayout layout_show_curve;
    private TextView tv_time, tv_title_name, tv_unit;

    /**
     * The order of title_str matches the flag cases in the handler: 0 rain, 1 temperature, 2
     * humidity, 3 wind, 4 pressure. The flag indexes this array directly, so it must be 0 to 4.
     */
    private String cityId, title_str[] = {"雨量曲线图", "气温曲线图", "湿度曲线图", "风力风向曲线图", "气压曲线图"};
    private int flag;
    /**
     * Starts as an empty bean so it is not null before a reply; if parsing throws, the exception
     * is swallowed and this earlier value stays.
     */
    private LiveForecastBean liveForecast = new LiveForecastBean();
    private LiveTrendView liveTrendView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livemonitoringstation);
        MainApplication.listAcitivity.add(this);
        fillView(findViewById(R.id.layout_bar));
        initView();
    }

    private void initView() {
        String title = getIntent().getStringExtra("title");
        // The title bar text is set only when the intent gives a non-empty title.
        if (!TextUtils.isEmpty(title))
            setTitleText(title, null);
        setBack();
        cityId = getIntent().getStringExtra("cityId");
        flag = getIntent().getIntExtra("flag", 0);
        layout_show_curve = (LinearLayout) findViewById(R.id.layout_show_curve);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // The flag picks the heading, e.g. flag 2 shows "湿度曲线图".
        tv_title_name.setText(title_str[flag]);
        // The update time shown is the moment the screen opens, from Tools.newtime, not a time
        // taken from the data.
        tv_time.setText(Tools.getTime(Tools.newtime(), "yyyy-MM-dd HH:mm:ss ") + "更新");
        getData();
    }

    /**
     * 获取网络数据
     */
    private void getData() {
        if (volleyTools == null) {
            volleyTools = new VolleyTools(this);
        }
        // The dialog opens before the request and is closed in the callback after either branch.
        MainApplication.openPragressDialog(this, null, "");
        volleyTools.getJsonDate(ConfigUrl.getSKURL(cityId, "24"), null, 0);
        volleyTools.setTag("HTTP");
        volleyTools.setListener(new VolleyTools.VolleyRequestHttpListener() {
            @Override
            public void getRequestData(Message msg) {
                switch (msg.what) {
                    case VolleyTools.HTTP_RETURN_OK:
                        try {
                            liveForecast = new Gson().fromJson(msg.obj.toString(), LiveForecastBean.class);
                        } catch (Exception e) {
                        }
                        // The success message is posted even when parsing failed; the handler's
                        // data check then decides what is shown.
                        handler.sendEmptyMessage(VolleyTools.HTTP_RETURN_OK);
                        break;

                    default:
                        handler.sendEmptyMessage(VolleyTools.HTTP_NO_DATA);
                        break;
                }
                // The dialog is closed after the handler message is queued, so it closes on
                // success and on failure alike.
                MainApplication.closePragressDialog(false);
            }
        });
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VolleyTools.HTTP_RETURN_OK:
                    // Null, missing or empty data goes to the else branch, which reposts
                    // HTTP_NO_DATA so an empty reply shows the same toast as a failed request.
                    if (liveForecast != null && liveForecast.getData() != null && liveForecast.getData().size() != 0) {
                        liveTrendView = new LiveTrendView(LiveStationActivity.this, liveForecast.getData(), 6, 5, new int[]{10, 65}, null);
                        liveTrendView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        liveTrendView.setSeparate(R.color.colorWhite, false);
                        int type = LiveTrendView.TYPE.rain;
                        // Maps the title order to chart types, e.g. flag 1 (temperature) gives
                        // TYPE.temp and flag 3 (wind) gives TYPE.wind; any other flag keeps TYPE.rain.
                        switch (flag) {
                            case 0:
                                type = LiveTrendView.TYPE.rain;
                                break;
                            case 1:
                                type = LiveTrendView.TYPE.temp;
                                break;
                            case 2:
                                type = LiveTrendView.TYPE.humidity;
                                break;
                            case 3:
                                type = LiveTrendView.TYPE.wind;
                                break;
                            case 4:
                                type = LiveTrendView.TYPE.pressure;
                                break;
                        }
                        // The chart type is applied through setTypeAndStyle together with the
                        // straight style.
                        liveTrendView.setTypeAndStyle(type, LiveTrendView.STYLE.straight, 0f, R.color.colorWhite, 0, false);
                        liveTrendView.setPaintColor(R.color.colorWhite, R.color.colorWhite, R.color.colorWhite, R.color.colorWhite, R.color.colorWhite, R.color.colorWhite, 13, 12);
                        // A new chart view is added on each successful reply; getData runs once
                        // from initView, so one chart is added.
                        layout_show_curve.addView(liveTrendView);
                        // The unit is read from the chart after its type is set, so it matches the
                        // chosen curve.
                        tv_unit.setText(liveTrendView.getUnit());
                    } else {
                        handler.sendEmptyMessage(VolleyTools.HTTP_NO_DATA);
                    }
                    break;
                case VolleyTools.HTTP_NO_DATA:
                    new MyToast(LiveStationActivity.this, "暂无数据", 1000);
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (liveTrendView != null) {
            // The chart's child views are removed and the reference dropped before requests are
            // cancelled and the data list is cleared.
            liveTrendView.removeAllViews();
            liveTrendView = null;
        }
        if (volleyTools != null) {
            volleyTools.cancelAll();
            volleyTools = null;
        }
        if (liveForecast != null) {
            if (liveForecast.getData() != null) {
                Tools.cleanListData(liveForecast.getData());
            }
            liveForecast = null;
        }
        MainApplication.listAcitivity.remove(this);
        // Drops queued handler messages, including a reposted HTTP_NO_DATA, so no toast or chart
        // appears after destroy.
        handler.removeCallbacksAndMessages(null);
        System.gc();
    }
}
