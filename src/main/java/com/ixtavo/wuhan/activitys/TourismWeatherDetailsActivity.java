/*
 * Shows weather details for one scenic spot. Temperature, icon and name arrive as intent extras
 * and fill the header at once. scenicId is then sent to the scenic URL, and the parsed ScenicData
 * drives upDateView, which builds the photo carousel and its dot indicator, a multi-day trend
 * chart, the observation line and the description. One Handler both receives the network outcome
 * and runs the carousel's auto-advance as a self-repeating START_SCOLL message, gated by
 * iscanScorll so that a page the user is dragging is not moved. The ViewPager's internal scroller
 * is replaced by reflection with FixedSpeedScroller, so every page change takes a fixed time.
 */
package com.ixtavo.wuhan.activitys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.bean.ForecastData;
import com.bean.ScenicData;
import com.config.ConfigUrl;
import com.google.gson.Gson;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.adapter.SimpleViewPagerAdapter;
import com.ixtavo.wuhan.base.BaseActivity;
import com.tools.MyToast;
import com.tools.ResourceUtils;
import com.tools.Tools;
import com.views.TrendView;
import com.norvivia.httpsurface.VolleyTools;
import com.android.volley.toolbox.NetworkImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 景点天气详情
 */
public class TourismWeatherDetailsActivity extends BaseActivity {
    private ViewPager vp_image;
    private VolleyTools volleyTools;
    /**
     * Parsed reply, null until the first successful parse; upDateView does nothing while it is
     * null.
     */
    private ScenicData scenicData;
    private LinearLayout pointGroup;//指示点
    private TextView tv_sk, tv_temp, tv_time, tv_content;
    private ImageView image_weather;
    private LinearLayout layout_15days_forecast;
    private Context context;
    /**
     * Header values passed in by the map marker that opened this screen; scenicId is also the
     * request key.
     */
    private String scenicId,name,temp;
    /**
     * Drawable id of the weather icon, 0 when the extra is absent.
     */
    private int res;
    /**
     * Message code for the carousel tick, kept apart from the VolleyTools result codes handled by
     * the same Handler.
     */
    private final int START_SCOLL = 0x2001;
    /**
     * True while the pager is idle and false while the user drags; the tick advances a page only
     * when this is true.
     */
    private boolean iscanScorll;//是否可以滑动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_tourism_details);
        MainApplication.listAcitivity.add(this);
        context = this;
        fillView(findViewById(R.id.layout_bar));
        initView();
    }

    private void initView() {
        scenicId=getIntent().getStringExtra("scenicId");
        name= getIntent().getStringExtra("name");
        temp=getIntent().getStringExtra("temp");
        res=getIntent().getIntExtra("res",0);
        pointGroup = (LinearLayout) findViewById(R.id.pointGroup);
        vp_image = (ViewPager) findViewById(R.id.vp_image);
        // ViewPager keeps its scroller in the private field mScroller, so it is swapped by
        // reflection. If the field can't be found or set, the stack trace is printed and the pager
        // keeps its default animation.
        try {
            Field scrollerField;
            scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(vp_image.getContext(), new AccelerateInterpolator());
            // 500 ms overrides FixedSpeedScroller's 1500 ms default, so every page change,
            // automatic or manual, takes half a second.
            scroller.setmDuration(500);
            scrollerField.set(vp_image, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_sk = (TextView) findViewById(R.id.tv_sk);
        image_weather = (ImageView) findViewById(R.id.image_weather);
        tv_temp = (TextView) findViewById(R.id.tv_temp);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        layout_15days_forecast = (LinearLayout) findViewById(R.id.layout_15days_forecast);
        tv_temp.setText(Tools.getString(temp) + "℃");
        // The update time shown is the device's current time when the screen opens, not a time
        // from the server.
        tv_time.setText(Tools.getTime(Tools.newtime(), "HH:mm ") + "更新");
        image_weather.setImageResource(res);
        setTitleText(name, null);
        setBack();
        getData();
    }

    /**
     * 获取景点的天气
     */
    private void getData() {
        if (volleyTools == null) {
            volleyTools = new VolleyTools(this);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("scenicId", scenicId);
        volleyTools.getJsonDate(ConfigUrl.getScenicURL(), map, 1);
        volleyTools.setListener(new VolleyTools.VolleyRequestHttpListener() {
            @Override
            public void getRequestData(Message msg) {
                Tools.showLog(msg.obj.toString());
                // Any non-OK code becomes HTTP_NO_DATA; unlike the map screen, no progress dialog
                // is opened or closed here.
                switch (msg.what) {
                    case VolleyTools.HTTP_RETURN_OK:
                        try {
                            scenicData = new Gson().fromJson(msg.obj.toString(), ScenicData.class);
                        } catch (Exception e) {
                            msg.what = VolleyTools.HTTP_NO_DATA;
                        }
                        // A body that does not parse is reported as a failure (802), and
                        // scenicData keeps what it held, which is null on first load.
                        handler.sendEmptyMessage(msg.what);
                        break;
                    default:
                        handler.sendEmptyMessage(VolleyTools.HTTP_NO_DATA);
                        break;
                }
            }
        });

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The tick reposts itself every 3000 ms for as long as the pager exists, stepping
                // one page only when iscanScorll is true. The loop ends only when onDestroy clears
                // the Handler's queue.
                case START_SCOLL:
                    if (vp_image != null) {
                        if (iscanScorll) {
                            vp_image.setCurrentItem(vp_image.getCurrentItem() + 1);
                        }
                        handler.sendEmptyMessageDelayed(START_SCOLL, 3000);
                    }
                    break;
                case VolleyTools.HTTP_RETURN_OK:
                    upDateView();
                    break;
                case VolleyTools.HTTP_NO_DATA:
                    // upDateView still runs after the toast. With scenicData null it draws
                    // nothing; after an earlier success it rebuilds from the data kept then.
                    new MyToast(TourismWeatherDetailsActivity.this, "数据获取失败", 1000);
                    upDateView();
                    break;
                default:
                    break;
            }
        }
    };

    private void upDateView() {
        if (scenicData != null) {
            List<View> views = new ArrayList<>();
            List<ScenicData.Image> images = scenicData.getImageList();
            NetworkImageView imageView;
            // With two or three photos the pages are doubled, giving four or six pages. Page i
            // shows photo i modulo the count, so with three photos pages 0 to 5 show photos 0, 1,
            // 2, 0, 1, 2. The ternary index gives the same value as i % images.size() for any i
            // below twice the size.
            if (images != null && (images.size() == 2 || images.size() == 3)) {
                pointGroup.setVisibility(View.VISIBLE);
                for (int i = 0; i < images.size() * 2; i++) {
                    imageView = new NetworkImageView(this);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The tag records the photo index, not the page index.
                    imageView.setTag(i % images.size());
                    imageView.setOnClickListener(viewpageItemClick);
                    volleyTools.networkImageView(imageView, images.get(i > images.size() - 1 ? i - images.size() : i).getUrl(), R.drawable.empty_photo, R.drawable.empty_photo);
                    views.add(imageView);
                }
            } else {
                // Any other photo count gets exactly one page per photo.
                pointGroup.setVisibility(View.VISIBLE);
                for (int i = 0; i < images.size(); i++) {
                    imageView = new NetworkImageView(this);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setTag(i);
                    imageView.setOnClickListener(viewpageItemClick);
                    volleyTools.networkImageView(imageView, images.get(i).getUrl(), R.drawable.empty_photo, R.drawable.empty_photo);
                    views.add(imageView);
                }
            }
            vp_image.setAdapter(new SimpleViewPagerAdapter(views));
            // One dot per photo, not per page, so a doubled carousel still shows two or three
            // dots.
            tips = new ImageView[images.size()];
            for (int i = 0; i < tips.length; i++) {
                ImageView dot = new ImageView(this);
                tips[i] = dot;
                if (i == 0) {
                    //默认第一张被选中
                    tips[i].setBackgroundResource(R.mipmap.dian_focus);
                } else {
                    tips[i].setBackgroundResource(R.mipmap.dian_unfocus);
                }
                // The dot size is converted from 5 dp, while the 5-unit side margins are raw
                // pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Tools.dip2px(this, 5), (int) Tools.dip2px(this, 5));
                layoutParams.leftMargin = 5;
                layoutParams.rightMargin = 5;
                pointGroup.addView(dot, layoutParams);
            }

            vp_image.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                public void onPageSelected(int position) {
                    //循环改变点点的图片
                    for (int i = 0; i < tips.length; i++) {
                        // Page positions are folded onto dots by modulo: with three photos on six
                        // pages, page 4 lights dot 1.
                        if (i == position % tips.length) {
                            tips[i].setBackgroundResource(R.mipmap.dian_focus);
                        } else {
                            tips[i].setBackgroundResource(R.mipmap.dian_unfocus);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // state的状况有三个，而SCROLL_STATE_DRAGGING这个状态可以认为是手动状态
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE://空闲
                            iscanScorll = true;
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING://手动拖动
                            iscanScorll = false;
                            break;
                        // Settling leaves the flag as it was, so after a drag auto-advance stays
                        // off until the page comes to rest and IDLE fires.
                        case ViewPager.SCROLL_STATE_SETTLING:
                            break;
                    }
                }
            });

            iscanScorll = true;
            // Removing any pending tick before posting keeps a single loop running even if
            // upDateView is called again.
            handler.removeMessages(START_SCOLL);
            handler.sendEmptyMessageDelayed(START_SCOLL, 3000);

            // These four arrays are parallel. Entry k of proportion, paintColor and paintTextSize
            // goes with the row type at entry k of position.
            int[] position = {TrendView.TYPE.week, TrendView.TYPE.topIco, TrendView.TYPE.line, TrendView.TYPE.allTemp};
            int[] proportion = {10, 13, 40, 10};
            int[] paintColor = {R.color.colorWhite, R.color.colorWhite, R.color.colorWhite, R.color.colorWhite};
            int[] paintTextSize = {15, 13, 13, 15};
            ForecastData forecastData;
            List<ForecastData> forecastDataList = new ArrayList<>();
            if (scenicData.getForecastDayViewList() != null && scenicData.getForecastDayViewList().size() > 0) {
                int pageNum = scenicData.getForecastDayViewList().size();

                for (int i = 0; i < pageNum; i++) {
                    forecastData = new ForecastData();
                    forecastData.setLowTemp(Tools.getInt(scenicData.getForecastDayViewList().get(i).getLowest(), -100));
                    forecastData.setTopTemp(Tools.getInt(scenicData.getForecastDayViewList().get(i).getHighest(), 100));
                    forecastData.setTopWeather(scenicData.getForecastDayViewList().get(i).getOne_code_cn());
                    forecastData.setTopIco(ResourceUtils.getDayImgResource(context, scenicData.getForecastDayViewList().get(i).getOne_code(), true));
                    forecastData.setWeek("周" + scenicData.getForecastDayViewList().get(i).getWeek());
                    forecastDataList.add(forecastData);
                }
                TrendView trendView = new TrendView(context, position, proportion, paintColor, paintTextSize, forecastDataList);
                trendView.setLineColor(R.color.colorWhite, R.color.colorWhite);
                trendView.setPointColor(R.color.colorWhite, R.color.colorWhite, Tools.dip2px(this,3));
                trendView.setStyles(TrendView.STYLE.straight);
                // At most five days are fitted to the screen width; pageNum drops below 5 only
                // when fewer days came back.
                trendView.setPageNum(5);
                if (pageNum < 5) {
                    trendView.setPageNum(pageNum);
                }
                //window的宽度减去布局的两边距离，然后除以页数
                int width = (int) (((Tools.getWindow_W((Activity) context) - Tools.dip2px(context, 20)) * 1.0f) / trendView.getPageNum() * pageNum);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) Tools.dip2px(context, 250));
                layout_15days_forecast.addView(trendView, params);
            }
            if (scenicData.getZdskView() != null) {
                String sk_str = "降雨量：";
                String rain = Tools.getString(scenicData.getZdskView().getRain());
                // A rain value that reads "-" is shown as is; any other value is converted to a
                // number and formatted by Tools.getTrim with the pattern "0.0".
                sk_str += (rain.equals("-") ? rain : Tools.getTrim(Tools.getDouble(scenicData.getZdskView().getRain(), 0.0), "0.0")) + "mm/h    ";
                sk_str += "气压：" + Tools.getString(scenicData.getZdskView().getPress()) + "hPa    ";
                sk_str += "风力风向：" + Tools.getString(scenicData.getZdskView().getWind_direction_cn()) + "  " + Tools.getString(scenicData.getZdskView().getWind_direction()) + "    ";
                sk_str += "湿度：" + Tools.getString(scenicData.getZdskView().getHumidity()) + "%";
                tv_sk.setText(sk_str);
            }
            // The leading spaces indent the first line of the description.
            tv_content.setText("        " + scenicData.getContent());
        }
    }

    /**
     * Dot views for the current photo set, created in upDateView and read by the page-change
     * listener.
     */
    private ImageView[] tips;

    View.OnClickListener viewpageItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scenicData != null) {
            if (scenicData.getForecastDayViewList() != null) {
                Tools.cleanListData(scenicData.getForecastDayViewList());
            }
            if (scenicData.getImageList() != null) {
                Tools.cleanListData(scenicData.getImageList());
            }
            scenicData = null;
        }
        MainApplication.listAcitivity.remove(this);
        // Clearing the Handler's queue here is what stops the carousel tick, which would otherwise
        // keep reposting itself.
        handler.removeCallbacksAndMessages(null);
        System.gc();
    }

    /**
     * Scroller that ignores any duration it is given. Both startScroll overloads substitute
     * mDuration, so the durations ViewPager computes have no effect once this is installed.
     */
    public class FixedSpeedScroller extends Scroller {

        /**
         * Default of 1500 ms, used only if setmDuration is never called; initView sets 500.
         */
        private int mDuration = 1500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {

            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        /**
         * 设置滑动时间
         */
        public void setmDuration(int time) {
            mDuration = time;
        }

        /**
         * 获取滑动时间
         */
        public int getmDuration() {
            return mDuration;
        }
    }
}
