/*
 * Pages one Weather_Forecast_Fragment per city in mCityList. FragmentPagerAdapter creates a
 * fragment through getItem only the first time a position is shown and reuses it afterwards, so
 * instantiateItem re-applies the current city on each instantiation. Together with POSITION_NONE,
 * this lets setData swap the list and have the existing pages show the new cities.
 */
package com.ixtavo.wuhan.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bean.CityBean;
import com.ixtavo.wuhan.fargments.Weather_Forecast_Fragment;

import java.util.List;

public class IndexViewPagerAdapter extends FragmentPagerAdapter {


    private List<CityBean> mCityList;

    private FragmentManager mFragmentManager;

    private View view;

    public IndexViewPagerAdapter(FragmentManager fm, List<CityBean> cityBeen) {
        super(fm);
        mFragmentManager = fm;

        mCityList = cityBeen;
    }

    @Override
    public Fragment getItem(int position) {
        //新建一个Fragment来展示ViewPager item的内容，并传递参数
        CityBean city = mCityList.get(position);

        Bundle args = new Bundle();
        // The city is passed both in the fragment's arguments and through setCityBean.
        args.putSerializable(Weather_Forecast_Fragment.DATA_TAG, city);
        Weather_Forecast_Fragment fragment = Weather_Forecast_Fragment.newInstance(args);
        fragment.setCityBean(city);

        return fragment;

    }

    @Override
    public int getCount() {
        return mCityList == null ? 0 : mCityList.size();
    }

    /**
     * 返回POSITION_NONE，使notifyDataSetChanged时所有页面都重新加载
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * 取得指定位置的Fragment，并为其设置对应的city数据
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Weather_Forecast_Fragment fragment = (Weather_Forecast_Fragment) super.instantiateItem(container, position);
        CityBean city = mCityList.get(position);

        fragment.setCityBean(city);

        return fragment;
    }


    /**
     * Keeps the given list by reference and redraws every page.
     */
    public void setData(List<CityBean> cityEntities) {
        mCityList = cityEntities;
        notifyDataSetChanged();
    }

}
