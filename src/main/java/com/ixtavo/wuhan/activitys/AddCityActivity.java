/*
 * Lets the user add one city to the saved cities in the mySaveCitys table, either by tapping a
 * hot-city grid cell or by searching the lscity table and tapping a child row in the expandable
 * results. The caller passes its current list as the "cityList" extra. After a successful insert
 * or update, the chosen city is appended and the whole list goes back in the result under the same
 * key, then the activity finishes. Typed text is first reduced to CJK ideographs and ASCII
 * letters, then queried, then grouped into parent beans with child beans for CitySearchAdapter.
 */
package com.ixtavo.wuhan.activitys;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bean.CityBean;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.adapter.AddCityAdapter;
import com.ixtavo.wuhan.adapter.CitySearchAdapter;
import com.ixtavo.wuhan.base.BaseActivity;
import com.tools.MyToast;
import com.tools.Sql;
import com.tools.Tools;
import com.views.My_GridView;

import java.util.ArrayList;
import java.util.List;

public class AddCityActivity extends BaseActivity implements AdapterView.OnItemClickListener,ExpandableListView.OnChildClickListener{
	private TextView tv_nodata;
	private Context context;
	private CitySearchAdapter citySearchAdapter;
	private ExpandableListView listViewCity;
	private EditText editTextSearch;
	private My_GridView gridGvHot;
	private AddCityAdapter adapterHot;
	/**
	 * Empty starting data for the search adapter; later results reach the adapter through setData,
	 * not through this list.
	 */
	private ArrayList<CityBean> parentList = new ArrayList<CityBean>();
	/**
	 * The caller's saved-city list; its size is checked against the limit of 9, and a picked city
	 * is appended to it before it is returned.
	 */
	private ArrayList<CityBean> mListCity;

	public static final int RESULT_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		MainApplication.listAcitivity.add(this);
		setContentView(R.layout.activity_add_city);
		fillView(findViewById(R.id.layout_bar));
		onInitLayout();
	}

	@SuppressWarnings("unchecked")
	private void onInitLayout(){
		mListCity = (ArrayList<CityBean>)getIntent().getSerializableExtra("cityList");
		setTitleText("添加城市",null);
		setBack();
		gridGvHot = (My_GridView) findViewById(R.id.gridGvHot);
		ArrayList<String> listHot = new ArrayList<>();
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		adapterHot = new AddCityAdapter(this,listHot);
		gridGvHot.setAdapter(adapterHot);
		gridGvHot.setOnItemClickListener(this);
		listViewCity = (ExpandableListView) findViewById(R.id.exListViewCity);
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		editTextSearch.addTextChangedListener(new MyTextWatcher());
		editTextSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listViewCity.setVisibility(View.VISIBLE);
				gridGvHot.setVisibility(View.GONE);
			}
		});
		citySearchAdapter = new CitySearchAdapter(this,parentList);
        listViewCity.setAdapter(citySearchAdapter);
		listViewCity.setGroupIndicator(null); // 不显示分组指示图标
		listViewCity.setOnChildClickListener(this);// 二级城市的单击
		// Returning true tells ExpandableListView that the click is handled, so tapping a group
		// header never toggles it and only child rows act as selections.
		listViewCity.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The limit is checked before the duplicate lookup, so a full list shows only the limit
		// toast; a hot cell's array holds the name at index 0 and the code at index 1.
		if (mListCity.size() == 9) {
			new MyToast(context, "最多只能添加9个城市", 500);
		}else {
			String[] hotCity = adapterHot.getItem(position);
			// hasCity shows its own toast when the city is already saved, so this branch needs no
			// else.
			if (!hasCity(hotCity[1])) {
				ContentValues contentValues = new ContentValues();
				// Columns 0 to 4 receive the code, the name, the "n" non-location flag, an empty
				// JSON string and "0". CityManageActivity reads these columns back by position as
				// code, name, isLocCity, json and updateTime.
				contentValues.put(MainApplication.TableNameMySaveCity_field[0], hotCity[1]);
				contentValues.put(MainApplication.TableNameMySaveCity_field[1], hotCity[0]);
				contentValues.put(MainApplication.TableNameMySaveCity_field[2],"n");
				contentValues.put(MainApplication.TableNameMySaveCity_field[3],"");
				contentValues.put(MainApplication.TableNameMySaveCity_field[4],"0");
				// The bean is appended only after the insert reports success, so the returned list
				// matches the table.
				if(Sql.insertOneData(MainApplication.sqlHelper, "mySaveCitys", contentValues)){
					CityBean cityBean = new CityBean();
					cityBean.setCityCode(hotCity[1]);
					cityBean.setCityName(hotCity[0]);
					cityBean.isLocCity = "n";
					mListCity.add(cityBean);
					Intent intent = new Intent();
					intent.putExtra("cityList",mListCity);
					setResult(RESULT_OK,intent);
					finish();
				}else {
					new MyToast(context, "添加失败", 500);
				}
			}
		}
		
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		if (mListCity.size() == 9) {
			new MyToast(context, "最多只能添加9个城市", 500);
		}else {
			ExpandableListAdapter listAdapter = parent.getExpandableListAdapter();
			CityBean cityBean = (CityBean) listAdapter.getChild(groupPosition, childPosition);
			if (!hasCity(cityBean.getCityCode())) {
				// A search result goes through Sql.updateSaveCityData rather than a direct insert;
				// on success the clicked bean, which carries the station code from its search row,
				// is appended.
				if(Sql.updateSaveCityData(false, "", cityBean)){
					mListCity.add(cityBean);
					Intent intent = new Intent();
					intent.putExtra("cityList",mListCity);
					setResult(RESULT_OK,intent);
					finish();
				}else {
					new MyToast(context, "添加失败", 500);
				}
			}
		}
		// The child click is reported as handled whichever branch ran.
		return true;
	}
	
	/**
	 * Looks up the code in mySaveCitys by id. A hit also shows the already-added toast, so callers
	 * treat true as already reported to the user.
	 */
	private boolean hasCity(String code){
		String sqlStr = "select * from mySaveCitys where id="+ code ;
		if(Sql.queryIsExitData(MainApplication.sqlHelper, sqlStr)){
			new MyToast(context, "该城市已添加", 1000);
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Stores the latest text in onTextChanged; the filtering and the search both run in
	 * afterTextChanged.
	 */
	private class MyTextWatcher implements TextWatcher{
		private CharSequence charSequence;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			charSequence = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			String inPutStr = charSequence.toString();
			// Removes every character that is neither in U+4E00 to U+9FA5 nor an ASCII letter. For
			// "wu1" the result is "wu", which differs from the input. setText then re-enters this
			// watcher with "wu", which passes unchanged and is searched, and that second pass is
			// why the search sits in the else branch.
			String submitStr = inPutStr.replaceAll("[[^\u4e00-\u9fa5]&&[^a-zA-Z]]", "");
			if (!submitStr.equals(inPutStr)) {
				editTextSearch.setText(submitStr);
				editTextSearch.setSelection(submitStr.length());
			} else {
				ArrayList<String[]> cityRows = new ArrayList<>();
				// Empty text clears the results: getDataList returns null for the empty list, and
				// that null is handed to the adapter.
				if (submitStr == null || submitStr.equals("")) {
					tv_nodata.setVisibility(View.GONE);
					citySearchAdapter.setData(getDataList(cityRows), listViewCity);
				} else {
					// Columns 1 and 4 match the text anywhere in the value; columns 7 and 10 match
					// it only as a prefix.
					String sqlStr = "SELECT * FROM lscity WHERE  " + MainApplication.TableNameAllCity_field[1] + " "
							+ "LIKE '%" + inPutStr + "%'  OR " + MainApplication.TableNameAllCity_field[4] + " LIKE '%"
							+ inPutStr + "%'  OR " + MainApplication.TableNameAllCity_field[7] + " LIKE '" + inPutStr + "%'  OR " + MainApplication.TableNameAllCity_field[10] + " LIKE '" + inPutStr + "%' ";
					cityRows = Sql.queryList(MainApplication.sqlHelper,sqlStr);
					List<CityBean> cityBeanList = getDataList(cityRows);
					if(cityBeanList == null || cityBeanList.size() == 0){
						tv_nodata.setVisibility(View.VISIBLE);
						// Nulling cityRows makes getDataList return null, so the adapter is
						// cleared while the no-data label shows.
						cityRows = null;
						citySearchAdapter.setData(getDataList(cityRows), listViewCity);
					}else {
						tv_nodata.setVisibility(View.GONE);
						citySearchAdapter.setData(getDataList(cityRows), listViewCity);
					}
				}
			}
		}
		
	}
	
	/**
	 * Turns flat lscity rows into parent beans (name at index 1, code at index 2), each holding
	 * child beans (name at index 4, code at index 3); both take level from index 5 and station
	 * code from index 12. Rows are grouped by consecutive equal index-2 values, so rows for one
	 * parent must be adjacent. For example, rows with parent codes p1, p1, p2 give parent p1 with
	 * two children and parent p2 with one. Returns null for null or empty input.
	 */
	private List<CityBean> getDataList(ArrayList<String[]> list){
		List<CityBean> cityBeans = null;
		if (list == null || list.size() == 0) {
			return cityBeans;
		}
		cityBeans = new ArrayList<CityBean>();
		List<CityBean> data_Child = null;
		String pro_code ="";
		CityBean cityBean = null;
        int len = list.size()-1;
        for(int i=0;i<=len;i++){
			String[] sqlData = list.get(i);
			// Same parent code as the previous row, so this row becomes another child of the
			// current group.
			if (pro_code.equals(sqlData[2])) {
				CityBean cityBean_child = new CityBean();
				cityBean_child.setCityName(sqlData[4]);
				cityBean_child.setCityCode(sqlData[3]);
				cityBean_child.setCityLevel(sqlData[5]);
				cityBean_child.station_code = sqlData[12];
				data_Child.add(cityBean_child);
                // On the last row the open group's children are attached here, because no later
                // row reaches the attach step in the else branch.
                if(i == len){
                    cityBean.setCityChildList(data_Child);
                    return cityBeans;
                }
				continue;
			}else {
				// A new parent code closes the previous group by attaching its children before the
				// next group starts.
				if(data_Child != null && data_Child.size() > 0){
					cityBean.setCityChildList(data_Child);
				}
                data_Child = new ArrayList<CityBean>();
				pro_code = sqlData[2];
				cityBean = new CityBean();
                cityBean.setCityName(sqlData[1]);
				cityBean.setCityCode(sqlData[2]);
				cityBean.setCityLevel(sqlData[5]);
				cityBean.station_code = sqlData[12];
                cityBeans.add(cityBean);
                CityBean cityBean_child = new CityBean();
				cityBean_child.setCityName(sqlData[4]);
				cityBean_child.setCityCode(sqlData[3]);
				cityBean_child.setCityLevel(sqlData[5]);
				cityBean_child.station_code = sqlData[12];
                data_Child.add(cityBean_child);
                if(i == len){
                    cityBean.setCityChildList(data_Child);
                    return cityBeans;
                }
			}
		}
		return cityBeans;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.listAcitivity.remove(this);
		Tools.cleanListData(mListCity);
		Tools.cleanListData(parentList);
		System.gc();
	}
}
