/*
 * Binds a list of CityBean entries to rows that show the city name and a temperature range with a
 * weather icon for today, tomorrow and the day after, picked by matching each forecast entry's
 * date to those days. Each row also gets a right-side panel whose width comes from the constructor
 * and whose negative right margin of the same size pushes it past the row's right edge. Taps on
 * that panel and on the weather area both go to the OnItemClickListeners given to the constructor,
 * with the row position. The list passed in is held as given, so it is the adapter's only data
 * source.
 */
package com.ixtavo.wuhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.CityBean;
import com.bean.ForecastDatas;
import com.ixtavo.wuhan.R;
import com.tools.CollectionTools;
import com.tools.ResourceUtils;
import com.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class ItemCityManagerAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<CityBean> objects = new ArrayList<>();
	/**
	 * Pixel size from CollectionTools.dip2px of 30, used as both width and height of every weather
	 * bitmap.
	 */
	private int itemSize;
	/**
	 * Width of the right panel in pixels, also applied as its negative right margin.
	 */
	private int mRightWidth;

	public ItemCityManagerAdapter(Context context, List<CityBean> listData,
			int rightWidth, OnItemClickListeners listener) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.objects = listData;
		itemSize = CollectionTools.getInstance().dip2px(context, 30);
		mRightWidth = rightWidth;
		mListener = listener;
	}

	public int getCount() {
		return objects.size();
	}

	public CityBean getItem(int position) {
		return objects.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_city_manage, null);
			// The holder is built once per inflated view and kept in its tag; recycled views reuse
			// it.
			convertView.setTag(new ViewHolder(convertView));
		}

		// 奇偶行交替背景
		if(position%2==0){
			convertView.setBackgroundResource(R.color.transparent);
		}else{
			convertView.setBackgroundResource(R.color.transparent20);
		}
		// initializeViews rewrites every text, image and listener, so a recycled row keeps nothing
		// from its earlier position.
		initializeViews(getItem(position), (ViewHolder) convertView.getTag(), position);

		return convertView;
	}

	private void initializeViews(CityBean cityBean, ViewHolder holder,
			final int thisPosition) {
		if (cityBean != null) {
			// "y".equals avoids a null check on isLocCity; only the exact value "y" adds the
			// second line marking the current location.
			if("y".equals(cityBean.isLocCity)){
				holder.tvCityName.setText(cityBean.getCityName()+"\n（当前位置）");
			}else{
				holder.tvCityName.setText(cityBean.getCityName());
			}
			ForecastDatas forecastData = cityBean.forecastData;
			if (forecastData!=null) {
				if (forecastData.forecastDayViewList!=null&&forecastData.forecastDayViewList.size()>0) {
					// -1 means no forecast entry matched that day; a later match overwrites an
					// earlier one, so the last matching entry wins.
					int indexToday = -1;
					int indexTomorrow = -1;
					int indexDayAfterTomorrow = -1;
					for (int i = 0; i < forecastData.forecastDayViewList.size(); i++) {
						// Dates with a dash are compared as they are, as month-day text; any other
						// date is read as a 14-digit yyyyMMddHHmmss value and reformatted to MM-dd
						// first, so only month and day are compared and the year is ignored.
						if (forecastData.forecastDayViewList.get(i).date.contains("-")) {
							// Each entry is checked against all three target days, the current
							// time and Tools.getFollowTime(1) and (2), each formatted as MM-dd.
							if(forecastData.forecastDayViewList.get(i).date.equals(Tools.getTime(System.currentTimeMillis(), "MM-dd"))){
								indexToday = i;
							}
							
							if(forecastData.forecastDayViewList.get(i).date.equals(Tools.getTime(Tools.getFollowTime(1), "MM-dd"))){
								indexTomorrow = i;
							}
							
							if(forecastData.forecastDayViewList.get(i).date.equals(Tools.getTime(Tools.getFollowTime(2), "MM-dd"))){
								indexDayAfterTomorrow = i;
							}
						}else {
							
							if(Tools.getTime(forecastData.forecastDayViewList.get(i).date,"yyyyMMddHHmmss", "MM-dd").equals(Tools.getTime(System.currentTimeMillis(), "MM-dd"))){
								indexToday = i;
							}
							
							if(Tools.getTime(forecastData.forecastDayViewList.get(i).date,"yyyyMMddHHmmss", "MM-dd").equals(Tools.getTime(Tools.getFollowTime(1), "MM-dd"))){
								indexTomorrow = i;
							}
							
							if(Tools.getTime(forecastData.forecastDayViewList.get(i).date,"yyyyMMddHHmmss", "MM-dd").equals(Tools.getTime(Tools.getFollowTime(2), "MM-dd"))){
								indexDayAfterTomorrow = i;
							}
						}
					}
					
					if(indexToday != -1){
						// Produces text such as "12~20°C" from the lowest and highest values
						// formatted by Tools.formatTemp with 0 as its second argument.
						holder.tvTemp1.setText(String.format("%s~%s"+'\u00B0'+"C", Tools.formatTemp(forecastData.forecastDayViewList.get(indexToday).lowest, 0)+"", Tools.formatTemp(forecastData.forecastDayViewList.get(indexToday).highest, 0)));
						int resDay = ResourceUtils.getDayImgResource(context, forecastData.forecastDayViewList.get(indexToday).one_code,true);
						// The icon resource is decoded at itemSize by itemSize before it is set.
						holder.imageWeather1.setImageBitmap(CollectionTools.getInstance().getBitmapFromResource(context, resDay, itemSize, itemSize));
					}else {
						// No entry for today: the placeholder text is shown and resource 0 clears
						// any icon left from a recycled row.
						holder.tvTemp1.setText("-℃");
						holder.imageWeather1.setImageResource(0);
					}
					
					if(indexTomorrow != -1){
						holder.tvTemp2.setText(String.format("%s~%s"+'\u00B0'+"C", Tools.formatTemp(forecastData.forecastDayViewList.get(indexTomorrow).lowest, 0)+"", Tools.formatTemp(forecastData.forecastDayViewList.get(indexTomorrow).highest, 0)+""));
						int resDay2 = ResourceUtils.getDayImgResource(context, forecastData.forecastDayViewList.get(indexTomorrow).one_code,true);
						holder.imageWeather2.setImageBitmap(CollectionTools.getInstance().getBitmapFromResource(context, resDay2, itemSize, itemSize));
					}else {
						holder.tvTemp2.setText("-℃");
						holder.imageWeather2.setImageResource(0);
					}
					
					if(indexDayAfterTomorrow != -1){
						holder.tvTemp3.setText(String.format("%s~%s"+'\u00B0'+"C", Tools.formatTemp(forecastData.forecastDayViewList.get(indexDayAfterTomorrow).lowest, 0), Tools.formatTemp(forecastData.forecastDayViewList.get(indexDayAfterTomorrow).highest, 0)));
						int resDay3 = ResourceUtils.getDayImgResource(context, forecastData.forecastDayViewList.get(indexDayAfterTomorrow).one_code,true);
						holder.imageWeather3.setImageBitmap(CollectionTools.getInstance().getBitmapFromResource(context, resDay3, itemSize, itemSize));
					}else {
						holder.tvTemp3.setText("-℃");
						holder.imageWeather3.setImageResource(0);
					}
				}else {
					// An empty or null forecast list clears all three day slots.
					holder.tvTemp1.setText("-℃");
					holder.imageWeather1.setImageResource(0);
					holder.tvTemp2.setText("-℃");
					holder.imageWeather2.setImageResource(0);
					holder.tvTemp3.setText("-℃");
					holder.imageWeather3.setImageResource(0);
				}
			}else {
				holder.tvTemp1.setText("-℃");
				holder.imageWeather1.setImageResource(0);
				holder.tvTemp2.setText("-℃");
				holder.imageWeather2.setImageResource(0);
				holder.tvTemp3.setText("-℃");
				holder.imageWeather3.setImageResource(0);
			}

		}else {
			// A null bean shows "-" as the name and clears the icons with a null bitmap.
			holder.tvCityName.setText("-");
			holder.tvTemp1.setText("-℃");
			holder.imageWeather1.setImageBitmap(null);
			holder.tvTemp2.setText("-℃");
			holder.imageWeather2.setImageBitmap(null);
			holder.tvTemp3.setText("-℃");
			holder.imageWeather3.setImageBitmap(null);
		}

		// The panel fills the row height; with rightMargin set to -mRightWidth, a 120 px panel
		// sits 120 px beyond the right edge of the row.
		LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(mRightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		rightParams.rightMargin = -mRightWidth;
		// Top and bottom margins come from Tools.dip2px of 5.
		rightParams.topMargin = (int) Tools.dip2px(context, 5);
		rightParams.bottomMargin = (int) Tools.dip2px(context, 5);
		holder.item_right.setLayoutParams(rightParams);

		// Listeners are made anew on each bind so a recycled view reports its current position,
		// captured in the final thisPosition.
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener may be null, in which case taps do nothing.
				if (mListener != null) {
					mListener.onRightClick(v, thisPosition);
				}
			}
		});


		holder.layoutCityWeather.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener!=null) {
					mListener.onItemClick(v, thisPosition);
				}
			}
		});
	}

	/**
	 * Looks up the row's child views once so later binds skip findViewById.
	 */
	protected class ViewHolder {
		private TextView tvCityName;
		private TextView tvTemp1;
		private ImageView imageWeather1;
		private TextView tvTemp2;
		private ImageView imageWeather2;
		private TextView tvTemp3;
		private ImageView imageWeather3;
		private View item_right;
		private LinearLayout layoutCityWeather;

		public ViewHolder(View view) {
			layoutCityWeather=(LinearLayout)view.findViewById(R.id.layout_city_weather);
			tvCityName = (TextView) view.findViewById(R.id.tv_cityName);
			imageWeather1 = (ImageView) view.findViewById(R.id.image_weather1);
			tvTemp1 = (TextView) view.findViewById(R.id.tv_temp1);
			imageWeather2 = (ImageView) view.findViewById(R.id.image_weather2);
			tvTemp2 = (TextView) view.findViewById(R.id.tv_temp2);
			imageWeather3 = (ImageView) view.findViewById(R.id.image_weather3);
			tvTemp3 = (TextView) view.findViewById(R.id.tv_temp3);
			item_right = view.findViewById(R.id.item_right);
		}

	}

	/**
	 * 单击 事件监听器
	 */
	private OnItemClickListeners mListener = null;

	/**
	 * Callback for the row's two tap targets, each given the tapped view and the adapter position.
	 */
	public interface OnItemClickListeners {
		public void onRightClick(View v, int position);
		
		public void onItemClick(View v,int position);
	}
	
	
}
