/*
 * Shows the weather pager for the user's saved cities, with one dot per city, a header with the
 * city name, a street line for the located city and a warning-count badge. onCreate registers
 * mHandler with MainApplication, and onCreateView inflates the layout once, runs initView and
 * builds the static WarnOnClickListener. initView loads the cities from the mySaveCitys table into
 * mCityList, which the pager adapter shares. From then on, selecting a page in the pager updates
 * selectPosition, CITYCODE and the listener's city code together. Results from CityManageActivity
 * reload or move the pager, and handler messages with what 291 update the warning badge.
 */
package com.ixtavo.wuhan.fargments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bean.CityBean;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.activitys.CityManageActivity;
import com.ixtavo.wuhan.activitys.SettingActivity;
import com.ixtavo.wuhan.adapter.IndexViewPagerAdapter;
import com.tools.Sql;

import java.util.ArrayList;

public class Tqyb_Fragment extends Fragment{

    /**
     * Kept across onCreateView calls, so the layout is inflated and wired only the first time.
     */
    private View view ;
    /**
     * Static so other classes can push warning lists into it; a new one is made each time the view
     * is first inflated, and dropped when that page is destroyed.
     */
    public static WarnOnClickListener warnOnClickListener ;
    private Context context ;
    //city
    private RadioGroup rg_city ; //地点的radiogroup
    private ViewPager vp_weather; //天气的viewpager

    /**
     * The same list object is handed to the adapter; queryAddedCityData refills it in place, while
     * onActivityResult swaps in a new list and passes it on through adapter.setData.
     */
    private ArrayList<CityBean> mCityList = new ArrayList<CityBean>();
    private TextView tv_cityName ;

    private IndexViewPagerAdapter adapter ;

    //定位地址
    private LinearLayout layout_gis ;
    private TextView tv_address ;
    /**
     * Written only by onPageSelected; onActivityResult compares a returned position against it to
     * skip a move to the page already shown.
     */
    private int selectPosition; //当前选中城市
    /**
     * Static; the handler shows a warning message only when its arg2, as a decimal string, equals
     * this code.
     */
    public static String CITYCODE ; //当前选中城市code

    //预报信号
    private RelativeLayout layoutRL_warn;// 预报信号布局
    private ImageView image_warn;// 预报信号图标
    private TextView tv_warn_num;// 预报信号数量
    private TextView tv_warn_name ; //预报信号名称

    /**
     * 任务后台定时循环时间，若第一次定位成功即停止任务
     */
    private int count = 100;

    /** The handler and warning listener this page gave out, taken back at destroy unless replaced since. */
    private Handler registeredHandler;
    private WarnOnClickListener registeredListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        MainApplication mainApplication = (MainApplication) getActivity().getApplication();
        // From here on the application sends its messages (what 1 and 291) to this handler
        // instance, until onDestroy.
        registeredHandler = mHandler;
        // The application keeps this reference until onDestroy clears it.
        mainApplication.setHandler(registeredHandler);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tqyb, null);
            //实例化 监听器
            warnOnClickListener = registeredListener = new WarnOnClickListener(getActivity(),null);
            initView();
            // Replaces the clickListener that initView set on the same view, so a tap on the
            // warning area opens the warning list.
            layoutRL_warn.setOnClickListener(warnOnClickListener);
        }
        return view;
    }

    private void initView() {
        //定位
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        layout_gis = (LinearLayout) view.findViewById(R.id.layout_gis);

        //预报信号
        layoutRL_warn = (RelativeLayout) view.findViewById(R.id.layoutRL_warn);
        image_warn = (ImageView) view.findViewById(R.id.img_warn);
        tv_warn_num = (TextView) view.findViewById(R.id.tv_warn_num);
        tv_warn_name = (TextView) view.findViewById(R.id.tv_warn_name);
        layoutRL_warn.setOnClickListener(clickListener);


        rg_city = (RadioGroup) view.findViewById(R.id.rg_city);
        vp_weather = (ViewPager) view.findViewById(R.id.vp_weather);

        tv_cityName = (TextView) view.findViewById(R.id.tv_cityName);
        view.findViewById(R.id.image_add).setOnClickListener(clickListener);
        view.findViewById(R.id.image_setting).setOnClickListener(clickListener);

        // Built once and tied to mCityList; later changes reach it through notifyDataSetChanged or
        // setData.
        if (adapter == null) {
            adapter = new IndexViewPagerAdapter(getChildFragmentManager(), mCityList);
            vp_weather.setAdapter(adapter);
            vp_weather.addOnPageChangeListener(pageChangeListener);
        }
        // Runs before the query, so when location is already done, MainApplication.insertDB
        // happens before the city table is read.
        initData();
        queryAddedCityData();

        // Expects at least one saved city: with an empty table, the dot lookup and the get(0)
        // calls have nothing at index 0.
        changeRadioButton(mCityList.size(), 0);
        String cityName = mCityList.get(selectPosition).getCityName();
        tv_cityName.setText(cityName);
        String cityCode = mCityList.get(0).getCityCode(); //默认显示第一个
        CITYCODE = cityCode; //刚进来用第0个
        warnOnClickListener.setCurrentCityCode(cityCode);

        // The street line is shown only for the located city; INVISIBLE keeps its space so the
        // layout does not shift.
        if (cityCode.equals(MainApplication.locCityId)) {
            layout_gis.setVisibility(View.VISIBLE);
            tv_address.setText(MainApplication.bdLocationData.getStreet() + MainApplication.bdLocationData.getStreetNumber());
        } else {
            layout_gis.setVisibility(View.INVISIBLE);
        }
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops on every message received, including warning messages; initData posts a retry
            // only while it stays above zero.
            count--;
            // A what-1 message comes from initData's 3-second retry. If location is still not
            // done, nothing is posted here, so retries go on only while initData keeps being
            // called.
            if(msg.what==1&&MainApplication.isLocation){//定位第一次完成后再刷新
                initData();
            }

            //预报信号
            if (msg.what == 291 && TextUtils.equals(CITYCODE, "" + msg.arg2)) {
                changeUI(msg.arg1, msg.obj.toString());
            }
        }
    };


    private void initData() {
        if (MainApplication.isLocation) {
            MainApplication.insertDB();
            if(mHandler!=null){
                mHandler.removeCallbacksAndMessages(null);
                // Setting count to -1 keeps the else branch from ever posting on the now-null
                // handler. The application still holds the handler object, so warning messages
                // keep arriving.
                mHandler = null;
                count = -1;
            }
        }else {
            if (count > 0) {
                mHandler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    }


    /**
     * Request code 200 is not checked on return; onActivityResult acts on the result code alone.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.image_add:
                    intent = new Intent(getActivity(), CityManageActivity.class);
                    startActivityForResult(intent, 200);
                    getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                    break;
                case R.id.image_setting:
                    intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                    break;
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null once location has completed, because initData released it.
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
        // The application and the static listener let go of this page and its activity.
        MainApplication mainApplication = (MainApplication) getActivity().getApplication();
        // Unregisters only if the application still holds this page's handler, so a handler set
        // later by another instance stays.
        if (mainApplication.getHandler() == registeredHandler) {
            mainApplication.setHandler(null);
        }
        if (warnOnClickListener == registeredListener) {
            warnOnClickListener = null;
        }
    }

    /***
     * 查询已添加的城市数据
     */
    private void queryAddedCityData() {
        mCityList.clear();
        // Rows are sorted by isLocCity descending, so the located city comes first and becomes
        // page 0. Each row is read as code, name, isLocCity, json, and station code from column 5;
        // column 4 is skipped.
        ArrayList<String[]> list = Sql.queryListNewJSON(MainApplication.sqlHelper, "select * from main.mySaveCitys ORDER BY isLocCity DESC");

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String[] row = list.get(i);
                CityBean cityBean = new CityBean();
                cityBean.setCityCode(row[0]);
                cityBean.setCityName(row[1]);
                cityBean.isLocCity = row[2];
                cityBean.json = row[3];
                cityBean.station_code = row[5];
                mCityList.add(cityBean);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /***
     * 改变城市小圆点
     */
    private void changeRadioButton(int cityCount, int selectPosition) {
        // Resizes the dots to cityCount and checks the one at the selectPosition parameter (not
        // the field), which must be below cityCount.
        int dotCount = rg_city.getChildCount();
        // Removing always at index cityCount, with i-- undoing the loop's i++, until the count
        // fits. Example: 5 dots for 3 cities removes index 3 twice, leaving 3.
        if (dotCount > cityCount) {
            for (int i = cityCount; i < rg_city.getChildCount(); i++) {
                rg_city.removeViewAt(i);
                i--;
            }

        } else {
            for (int i = dotCount; i < cityCount; i++) {
                RadioButton rb = new RadioButton(context);
                rb.setButtonDrawable(R.drawable.icon_check_city);
                rb.setClickable(false);
                rg_city.addView(rb);
            }
        }
        ((RadioButton) rg_city.getChildAt(selectPosition)).setChecked(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without a data Intent, or with another result code, is ignored.
        if (CityManageActivity.RESUT_CODE == resultCode) {
            int isChangeIndex = data.getIntExtra("isChangeIndex", 0);
            int selectPosition = data.getIntExtra("selectPosition", 0);
            // isChangeIndex 1 means the city list was edited and comes back whole under
            // "dataList".
            if (isChangeIndex == 1) {

                mCityList = (ArrayList<CityBean>) data.getSerializableExtra("dataList");
                // With no city picked, the page in view stays, or the last one if the list is now shorter.
                if (selectPosition == -1) {
                    // Example: page 4 in view and 3 cities returned gives min(4, 2) = 2.
                    selectPosition = Math.min(vp_weather.getCurrentItem(), mCityList.size() - 1);
                }
                // The pager tells of no change when the page in view stays, though its city may be
                // another now; told first, header and warning filter have that city as its page shows.
                if (selectPosition == vp_weather.getCurrentItem()) {
                    // Called before the dots are resized; this works because the position is the
                    // current page, so its dot still exists.
                    pageChangeListener.onPageSelected(selectPosition);
                }
                adapter.setData(mCityList);
                adapter.notifyDataSetChanged();
                changeRadioButton(mCityList.size(), selectPosition);
                vp_weather.setCurrentItem(selectPosition);

            } else if (selectPosition != -1) {

                if (this.selectPosition != selectPosition) { //和之前选中的不同 否则啥都不干
                    vp_weather.setCurrentItem(selectPosition);

                }

            }
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The dot, the header, CITYCODE and the listener's city all follow this one position,
            // so it must be below mCityList.size() and the dot count.
            selectPosition = position;
            ((RadioButton) rg_city.getChildAt(position)).setChecked(true);
            String cityName = mCityList.get(position).getCityName();
            tv_cityName.setText(cityName);
            String cityCode = mCityList.get(position).getCityCode();
            CITYCODE = cityCode;
            warnOnClickListener.setCurrentCityCode(cityCode);

            if (cityCode.equals(MainApplication.locCityId)) {
                layout_gis.setVisibility(View.VISIBLE);
                tv_address.setText(MainApplication.bdLocationData.getStreet() + MainApplication.bdLocationData.getStreetNumber());
            } else {
                layout_gis.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    //预报信号
    public void changeUI(int num, String name) {
        // Fed from what-291 messages with arg1 as the count and obj as the name; a count of zero
        // or less hides both texts, and image_warn is never changed.
        if(num>0){
            tv_warn_num.setText(num+"");
            tv_warn_name.setText(name);
            tv_warn_num.setVisibility(View.VISIBLE);
            tv_warn_name.setVisibility(View.VISIBLE);
        }else{
            tv_warn_num.setVisibility(View.INVISIBLE);
            tv_warn_name.setVisibility(View.INVISIBLE);
        }
    }
    
}
