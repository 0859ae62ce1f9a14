/*
 * Shows one disaster report passed in through the launching Intent: its address, time, a masked
 * phone number, an HTML description, and its images both as a grid of thumbnails and as a
 * swipeable pager. initView creates one ImageView and one download task per image up front, so the
 * pager adapter only attaches and detaches those prebuilt views. The grid and the pager share
 * mListData by index. Swiping sets the grid adapter's cIndex, tapping a grid cell moves the pager,
 * and tapping a pager image opens ShowBigImageActivity at that index. The download tasks are kept
 * in taskCollection so onDestroy can cancel them.
 */
package com.ixtavo.wuhan.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.ShiJingBean;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.adapter.ItemDisasterDetailsAdapter;
import com.ixtavo.wuhan.base.BaseActivity2;
import com.tools.Tools;
import com.views.My_GridView;
import com.norvivia.DownLoadImage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DisasterDetailsActivity extends BaseActivity2 implements AdapterView.OnItemClickListener{
	private ArrayList<ShiJingBean.DisasterListBean.DisasterImageModelsBean> mListData;
	private My_GridView gridViewShiJing;
	private ItemDisasterDetailsAdapter itemDisasterDetailsAdapter;
	private TextView textAdrres,textTime,textTel,textDecContent;//地址、时间、手机号、描述
	private ViewPager vp_image;
	private List<ImageView> imageViews = new ArrayList<ImageView>();// 图片资源的数组
	/**
	 * Holds each image download started in initView; onDestroy cancels every task it holds.
	 */
	private Set<DownLoadImage> taskCollection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in the application-wide activity list here and removed again in onDestroy.
		MainApplication.listAcitivity.add(this);
		setContentView(R.layout.activity_disaster_details);
		
		fillView(findViewById(R.id.layout_bar));
		initView();
	}
	
	private void initView() {
		taskCollection = new HashSet<DownLoadImage>();
		setTitleText(Tools.getString(getIntent().getStringExtra("title")), null);
		setBack();
		vp_image = (ViewPager) findViewById(R.id.vp_image);
		gridViewShiJing = (My_GridView) findViewById(R.id.gridView_details);
		gridViewShiJing.setOnItemClickListener(this);
		mListData = new ArrayList<ShiJingBean.DisasterListBean.DisasterImageModelsBean>();
		itemDisasterDetailsAdapter = new ItemDisasterDetailsAdapter(this, mListData);
		
		gridViewShiJing.setAdapter(itemDisasterDetailsAdapter);
		
		textAdrres = (TextView) findViewById(R.id.textAdress);
		textTime = (TextView) findViewById(R.id.textTime);
		textTel = (TextView) findViewById(R.id.textTel);
		textDecContent = (TextView) findViewById(R.id.textDecContent);
		
		Intent intent = getIntent();
		
		if (intent != null) {
			textAdrres.setText(getResources().getString(R.string.string_loc) + intent.getStringExtra("loc"));
			textTime.setText(getResources().getString(R.string.string_time) + intent.getStringExtra("time"));
			// The phone number goes through Tools.getHideTel before display instead of being shown
			// as received.
			textTel.setText(getResources().getString(R.string.string_tel) + Tools.getHideTel(intent.getStringExtra("tel")));
			String content = intent.getStringExtra("content");
			if (!TextUtils.isEmpty(content)) {
				// The leading spaces indent the first line of the HTML-rendered description; an
				// empty or missing description leaves the view's layout text in place.
				textDecContent.setText("        " + Html.fromHtml(content));
			}
			
			@SuppressWarnings("unchecked")
			ArrayList<ShiJingBean.DisasterListBean.DisasterImageModelsBean> imageList = (ArrayList<ShiJingBean.DisasterListBean.DisasterImageModelsBean>) intent.getSerializableExtra("imgList");
			// Without an imgList extra mListData stays empty, so the loop below builds no pages
			// and both the pager and the grid show nothing.
			if (imageList != null && imageList.size() > 0) {
				mListData.addAll(imageList);
				itemDisasterDetailsAdapter.notifyDataSetChanged();
			}
		}
		
		// Builds one ImageView per image before the pager adapter is set, so MyAdapter never
		// creates views itself; each view starts loading its large image URL right away, not when
		// its page is first shown.
		for (int i = 0; i < mListData.size(); i++) {
			ImageView imageView = new ImageView(this);
			DownLoadImage task = new DownLoadImage(imageView);
			task.execute(mListData.get(i).getImageBigUrl());
			
			taskCollection.add(task);
			
			// The tag records the list index so the shared click handler knows which image was
			// tapped; for example, the third image carries tag 2 and opens the full-size viewer at
			// index 2.
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					Intent intent = new Intent(DisasterDetailsActivity.this, ShowBigImageActivity.class);
					intent.putExtra("data", mListData);
					intent.putExtra("index", index);
					startActivity(intent);
				}
			});
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		}
		
		vp_image.setAdapter(new MyAdapter());
		vp_image.addOnPageChangeListener(pageChangeListener);
	}
	
	/**
	 * Field initializers run when the activity is constructed, so this listener already exists
	 * when initView attaches it.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// cIndex tells the grid adapter which cell matches the visible page, and
			// notifyDataSetChanged redraws the grid to show it.
			itemDisasterDetailsAdapter.cIndex = position;
			itemDisasterDetailsAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid and pager are built from the same list, so position is already in range. imageViews
		// is never empty while a grid cell can be clicked.
		vp_image.setCurrentItem(position % imageViews.size());
		// Set here as well, because selecting the page that is already showing raises no
		// page-change event, so the listener above would not update the grid.
		itemDisasterDetailsAdapter.cIndex = position;
		itemDisasterDetailsAdapter.notifyDataSetChanged();
	}
	
	class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view can have only one parent; this works because destroyItem removes each page
			// before the pager can instantiate it again.
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. It stays in imageViews so it can be re-added when the page
			// comes back.
			container.removeView(imageViews.get(position));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		for (DownLoadImage task : taskCollection) {
			if (task != null) {
				// Passing true allows a task that is already running to be interrupted.
				task.cancel(true);
			}
		}
		
		MainApplication.listAcitivity.remove(this);
		Tools.cleanListData(mListData);
		System.gc();
	}
	
}
