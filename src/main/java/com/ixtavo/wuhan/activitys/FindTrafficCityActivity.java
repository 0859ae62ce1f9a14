package com.ixtavo.wuhan.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bean.CityBean;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.adapter.CitySearchAdapter;
import com.ixtavo.wuhan.base.BaseActivity;
import com.tools.Sql;
import com.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class FindTrafficCityActivity extends BaseActivity implements AdapterView.OnItemClickListener,ExpandableListView.OnChildClickListener{
	private ArrayList<CityBean> mListCity;
	private EditText editTextSearch;
	private ExpandableListView listViewCity;
	private CitySearchAdapter citySearchAdapter;
	private Context context;
	private TextView tv_nodata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_traffic_city);
		MainApplication.listAcitivity.add(this);
		context = this;
		
		fillView(findViewById(R.id.layout_bar));
		initView();
	}
	
	private void initView() {
		mListCity = new ArrayList<CityBean>();
		setTitleText("搜索城市", null);
		setBack();
		
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		
		listViewCity = (ExpandableListView) findViewById(R.id.exListViewCity);
		
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		editTextSearch.addTextChangedListener(new MyTextWatcher());
		
		citySearchAdapter = new CitySearchAdapter(this, mListCity);
		listViewCity.setAdapter(citySearchAdapter);
		// Removing the indicator, together with consuming group clicks below, keeps groups from
		// being toggled by tapping their headers.
		listViewCity.setGroupIndicator(null);
		listViewCity.setOnChildClickListener(this);
		
		listViewCity.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true marks the click as handled, so the list does not expand or
				// collapse the group itself.
				return true;
			}
		});
	}
	
	/**
	 * Turns query rows into a two-level list and expects rows with equal column 2 values to be
	 * adjacent. Each such run becomes one parent named from column 1, and its children take name,
	 * code, level and station from columns 4, 3, 5 and 12. Rows with codes A, A, B give parent A
	 * with two children and parent B with one. It returns null for a null or empty list.
	 */
	private List<CityBean> getDataList(ArrayList<String[]> queryList){
		List<CityBean> data = null;
		List<CityBean> data_child = null;
		CityBean cityBean = null;
		CityBean cityBean_child;
		String[] dataArr;
		String pro_code = "";
		if (queryList != null && queryList.size() != 0) {
			data = new ArrayList<CityBean>();
			for (int i = 0, len = queryList.size() - 1; i <= len; i++) {
				dataArr = queryList.get(i);
				// A row that continues the current run only adds a child; pro_code starts empty,
				// so the first row with a non-empty column 2 opens a new parent.
				if (pro_code.equals(dataArr[2])) {
					cityBean_child = new CityBean();
					cityBean_child.setCityAbbreviationParent(dataArr[1]);
					cityBean_child.setCityName(dataArr[4]);
					cityBean_child.setCityCode(dataArr[3]);
					cityBean_child.setCityLevel(dataArr[5]);
					cityBean_child.station_code = dataArr[12];
					data_child.add(cityBean_child);
					
					// The last row closes the final group here, because no later row would attach
					// its children.
					if (i == len) {
						cityBean.setCityChildList(data_child);
						return data;
					}
				} else {
					// Attaches the finished children to the previous parent before the new group
					// begins.
					if (data_child != null && data_child.size() > 0) {
						cityBean.setCityChildList(data_child);
					}
					
					data_child = new ArrayList<CityBean>();
					
					pro_code = dataArr[2];
					cityBean = new CityBean();
					cityBean.setCityName(dataArr[1]);
					cityBean.setCityAbbreviationParent(dataArr[1]);
					cityBean.setCityCode(dataArr[2]);
					cityBean.setCityLevel(dataArr[5]);
					cityBean.station_code = dataArr[12];
					data.add(cityBean);
					
					// The row that opens a group also becomes its first child, so each row yields
					// exactly one child city.
					cityBean_child = new CityBean();
					cityBean_child.setCityAbbreviationParent(dataArr[1]);
					cityBean_child.setCityName(dataArr[4]);
					cityBean_child.setCityCode(dataArr[3]);
					cityBean_child.setCityLevel(dataArr[5]);
					cityBean_child.station_code = dataArr[12];
					data_child.add(cityBean_child);

					if (i == len) {
						cityBean.setCityChildList(data_child);
						return data;
					}
				}
			}
		}
		
		return data;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		CityBean bean = (CityBean) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		Intent intent = new Intent();
		intent.putExtra("data", bean);
		// The caller receives the CityBean under "data" with result code 200, not RESULT_OK.
		setResult(200, intent);
		finish();
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.listAcitivity.remove(this);
		Tools.cleanListData(mListCity);
		System.gc();
	}
	
	private class MyTextWatcher implements TextWatcher{
		private CharSequence charSequence;
		
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {
			// Stores the latest text for afterTextChanged, which TextWatcher calls after this
			// method for the same edit.
			this.charSequence = charSequence;
		}

		@Override
		public void afterTextChanged(Editable editable) {
			String inPutStr = charSequence.toString();
			String submitStr = inPutStr.replaceAll("[[^\u4e00-\u9fa5]&&[^a-zA-Z]]", "");
			
			if (!submitStr.equals(inPutStr)) {
				// setText fires this watcher again with the cleaned text, and that nested call
				// runs the query; returning here avoids a second query on the uncleaned input.
				editTextSearch.setText(submitStr);
				editTextSearch.setSelection(submitStr.length());
				return;
			}
			
			ArrayList<String[]> queryList = new ArrayList<String[]>();
			// An empty search returns without touching the list, so earlier results stay on
			// screen.
			if (submitStr == null || submitStr.equals("")) {
				return;
			}
			
			// Columns 1 and 4 match the input anywhere in their value, while columns 7 and 10
			// match it only as a prefix.
			String sqlStr = "SELECT * FROM lscity WHERE  "+MainApplication.TableNameAllCity_field[1]+" LIKE '%"+inPutStr+"%'  OR "+MainApplication.TableNameAllCity_field[4]+" LIKE '%"+inPutStr+"%'  OR "+MainApplication.TableNameAllCity_field[7]+" LIKE '"+inPutStr+"%'  OR "+MainApplication.TableNameAllCity_field[10]+" LIKE '"+inPutStr+"%' ";
			queryList = Sql.queryList(MainApplication.sqlHelper, sqlStr);
			
			if (queryList != null && queryList.size() > 0) {
				tv_nodata.setVisibility(View.GONE);
				citySearchAdapter.setData(getDataList(queryList), listViewCity);
			} else {
				tv_nodata.setVisibility(View.VISIBLE);
				// With no rows getDataList returns null, and that null is what the adapter
				// receives.
				citySearchAdapter.setData(getDataList(null), listViewCity);
			}
		}
	}
}
