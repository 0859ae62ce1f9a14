/*
 * Lists the saved cities from mySaveCitys, parsing each one's stored forecast JSON into
 * ForecastDatas, and labels the next two days by weekday. The user can swipe to remove a city,
 * open AddCityActivity to add one, or pick a city. Every exit goes through backData: the back key,
 * the back icon, an item tap and a successful return from adding. backData returns the current
 * list, the selected position and the deleteCode flag under result code RESUT_CODE. deleteCode
 * becomes 1 after a delete or an add, and a back exit then selects position 0 instead of -1.
 */
package com.ixtavo.wuhan.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.CityBean;
import com.bean.ForecastDatas;
import com.google.gson.Gson;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.adapter.ItemCityManagerAdapter;
import com.ixtavo.wuhan.base.BaseActivity;
import com.tools.CollectionTools;
import com.tools.MyToast;
import com.tools.Sql;
import com.tools.Tools;
import com.views.Message_POPWindow;
import com.views.SwipeListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CityManageActivity extends BaseActivity {
	/**
	 * Filled alongside mListCity in initData, one station code per saved row, in the same order.
	 */
	private String [] stationCodes;

	private ArrayList<CityBean> mListCity = new ArrayList<CityBean>();
	private ImageView image_right;
	private SwipeListView listSelectCity;
	private ItemCityManagerAdapter cityManagerAdapter;
	private int removePosition;
	private Context context;
	private Message_POPWindow popWindow;
	private final String[] popString = new String[]{"确认删除此城市？","取消","确定"};
	/**
	 * Stays 0 until a city is deleted or added; it is sent as isChangeIndex and decides how
	 * backData treats position -1.
	 */
	private int deleteCode = 0;
	public static final int RESUT_CODE = 200;

	private TextView textTomorrow;
	private TextView textDayAfterTomorrow;
	private String today;
	private String tomorrow;
	private String dayAfterTomorrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		MainApplication.listAcitivity.add(this);
		setContentView(R.layout.activity_city_manage);
		fillView(findViewById(R.id.layout_bar));
		setTitleText("城市管理",null);
		initView();
	}

	private void initView() {
		listSelectCity = (SwipeListView) findViewById(R.id.listSelectCity);
		textTomorrow = (TextView) findViewById(R.id.textTomorrow);
		textDayAfterTomorrow = (TextView) findViewById(R.id.textAcquired);
		image_right = (ImageView) findViewById(R.id.image_right);
		image_right.setImageResource(R.mipmap.icon_add);
		image_right.setOnClickListener(clickListener);
		findViewById(R.id.image_back).setOnClickListener(clickListener);

		// Weekday numbers above 7 wrap by subtracting 7. If now is 7, tomorrow is 8 and becomes 1,
		// and the day after is 9 and becomes 2.
		int now = CollectionTools.getInstance().getWeekInt(Calendar.getInstance());
		int future1 =now+1;
		int future2 = now+2;
		textTomorrow.setText("周"+CollectionTools.getInstance().getWeekFutureString((future1> 7)?future1-7:future1));
		textDayAfterTomorrow.setText("周"+CollectionTools.getInstance().getWeekFutureString((future2> 7)?future2-7:future2));
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd ");
		Calendar calendar = Calendar.getInstance();
		today = df.format(calendar.getTime());
		// Calendar.roll changes the day of year without carrying into the year field. The calendar
		// is recreated before the second roll so that the day after tomorrow is counted from
		// today, not from tomorrow.
		calendar.roll(Calendar.DAY_OF_YEAR, 1);
		tomorrow = df.format(calendar.getTime());
		calendar = Calendar.getInstance();
		calendar.roll(Calendar.DAY_OF_YEAR, 2);
		dayAfterTomorrow = df.format(calendar.getTime());

		initData();
		cityManagerAdapter = new ItemCityManagerAdapter(this,mListCity,listSelectCity.getRightViewWidth(),itemClickListener);
		listSelectCity.setAdapter(cityManagerAdapter);


	}

	public void initData(){
		// Sorting isLocCity descending puts rows flagged "y" before rows flagged "n", so the
		// location city comes first.
		String sql = "select * from mySaveCitys ORDER BY isLocCity DESC";
		ArrayList<String[]> rows = Sql.queryListNewJSON(MainApplication.sqlHelper, sql);

		// With no rows the list is cleared and stationCodes is left unassigned.
		if(rows != null && rows.size() >0){
			int rowCount = rows.size();
			stationCodes = new String[rowCount];
			for(int i =0;i< rowCount;i++){
				String[] row = rows.get(i);
				CityBean cityBean = new CityBean();
				cityBean.setCityCode(row[0]);
				cityBean.setCityName(row[1]);
				cityBean.isLocCity = row[2];
				cityBean.json = row[3];
				cityBean.updateTime = row[4];
				cityBean.station_code = row[5];
				stationCodes[i] = cityBean.station_code;
				cityBean.forecastData = getData(cityBean.json);
				mListCity.add(cityBean);
			}
		}else {
			mListCity.clear();
		}
	}

	/**
	 * A parse error falls back to an empty ForecastDatas, so one bad stored JSON string does not
	 * stop the list from loading.
	 */
	private ForecastDatas getData(String data){
		ForecastDatas forecastDatas;
		Gson gson = new Gson();
		try {
			forecastDatas = gson.fromJson(data, ForecastDatas.class);
		} catch (Exception e) {
			forecastDatas = new ForecastDatas();
		}
		return forecastDatas;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and sent through backData, so the caller gets the list and the
		// flags instead of a plain finish.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backData(-1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.image_back:
					backData(-1);
					break;
				case R.id.image_right:
					//打开添加城市页面
					Intent intent = new Intent(CityManageActivity.this,AddCityActivity.class);
					intent.putExtra("cityList",mListCity);
					// onActivityResult checks only for RESULT_OK and does not compare this request
					// code.
					startActivityForResult(intent, 8);
					break;
			}
		}
	};

	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_btn_01:
					popWindow.dismiss();
					break;
			}
		}
	};

	private void openDialog(String[] strings, final CityBean clickCity) {
		popWindow = new Message_POPWindow((Activity)context, itemsOnClick, strings);
		popWindow.showAtLocation((View) findViewById(R.id.rootView), Gravity.CENTER, 0, 0);
	}

	ItemCityManagerAdapter.OnItemClickListeners itemClickListener = new ItemCityManagerAdapter.OnItemClickListeners() {
		@Override
		public void onRightClick(View v, final int position) {
			final CityBean cityBean = cityManagerAdapter.getItem(position);
			// The location city and the city named 武汉 are refused. Any other row is deleted from
			// the table by its code, then removed from the in-memory list, and the adapter is
			// refreshed.
			if ("y".equals(cityBean.isLocCity)) {
				new MyToast(context, "定位城市不能删除", 500);
			}else{
				if ("武汉".equals(cityBean.getCityName())) {
					new MyToast(context, "默认城市不能删除", 500);
					return;
				}
				removePosition = position;
				// Marks the list as changed, so a later back exit selects position 0 rather than
				// -1.
				deleteCode = 1;
				Sql.deleteOneData(MainApplication.sqlHelper, "mySaveCitys","id=?", new String[]{cityBean.getCityCode()});
				mListCity.remove(position);
				cityManagerAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onItemClick(View v, int position) {
			backData(position);
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The returned list already has the new city at its end, so selecting size minus 1
			// returns straight to the caller with the new city selected.
			mListCity = (ArrayList<CityBean>)data.getSerializableExtra("cityList");
			deleteCode = 1;
			backData(mListCity.size()-1);
		}
	}

	/**
	 * Position -1 means no item was picked; it stays -1 when nothing changed and becomes 0 after a
	 * delete or add. For example, deleting one city and then pressing back gives selectPosition 0
	 * and isChangeIndex 1.
	 */
	private void backData(int position){
		if(deleteCode == 1){
			if(position == -1){
				position = 0;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("dataList",mListCity);
		intent.putExtra("selectPosition",position);
		intent.putExtra("isChangeIndex",deleteCode);
		// The result uses RESUT_CODE (200), not RESULT_OK, so the caller must match on 200.
		setResult(RESUT_CODE,intent);
		FinishActivity();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.listAcitivity.remove(this);
		Tools.cleanListData(mListCity);
		System.gc();
	}
}
