/*
 * Shows five fixed weather readings (rain, pressure, wind direction, wind force and humidity),
 * each as an icon, a label and a value with its unit. The icon, label and unit arrays share one
 * index order, and zdskData is read at the same indexes.
 */
package com.ixtavo.wuhan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavo.wuhan.R;

public class ForecastWeatherInfoAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Must follow the row order, index 0 rain through index 4 humidity; every position 0..4 is
     * read, so a non-null array needs at least five entries.
     */
    private String[] zdskData;

    private int[] mResIconArray = {

            R.mipmap.icon_rain, R.mipmap.icon_pressure, R.mipmap.icon_wind_direction, R.mipmap.icon_wind,
            R.mipmap.icon_humidity
    };

    private String[] mTypeArray = {"降雨", "气压", "风向", "风力", "湿度"};

    private String[] mUnitArray = {"mm/h", "hPa", "", "", "%"};

    public ForecastWeatherInfoAdapter(Context context, String[] zdskData) {
        mContext = context;
        this.zdskData = zdskData;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do that for new values to show.
     */
    public void setZdskData(String[] data) {
        zdskData = data;
    }

    @Override
    public int getCount() {
        // mResIconArray is initialised here and never reassigned, so this is always 5.
        return mResIconArray == null ? 0 : mResIconArray.length;
    }

    @Override
    public Object getItem(int position) {
        return mResIconArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forecast_weahter_info, parent,
                    false);
            holderView = new HolderView(convertView);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        // A null array or an empty entry shows a dash plus the unit, for example "-mm/h" for rain.
        // A humidity value "65" shows as "65%", and the wind rows have no unit.
        if (zdskData == null) {
            holderView.mNumTv.setText("-" + mUnitArray[position]);
        } else {
            String strNum = zdskData[position];
            if (TextUtils.isEmpty(strNum)) {
                holderView.mNumTv.setText("-" + mUnitArray[position]);
            } else {
                holderView.mNumTv.setText(strNum + mUnitArray[position]);
            }
        }

        holderView.imageView.setImageResource(mResIconArray[position]);
        holderView.mTypeTv.setText(mTypeArray[position]);

        return convertView;
    }

    private class HolderView {

        private ImageView imageView;
        private TextView mNumTv;
        private TextView mTypeTv;

        public HolderView(View rootView) {

            imageView = (ImageView) rootView.findViewById(R.id.iv_weather_info);
            mNumTv = (TextView) rootView.findViewById(R.id.tv_num_weather_info);
            mTypeTv = (TextView) rootView.findViewById(R.id.tv_type_weather_info);

        }
    }
}
