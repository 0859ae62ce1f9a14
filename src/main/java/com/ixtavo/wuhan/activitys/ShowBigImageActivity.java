/*
 * Full-screen pager over a list of disaster images passed in the intent as "data". It opens at the
 * page given by "index", or page 0 if that extra is absent. Each page is an ImageDetailFragment
 * built from the item's large-image URL, and FragmentStatePagerAdapter keeps fragments only for
 * pages near the current one.
 */
package com.ixtavo.wuhan.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bean.ShiJingBean;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.base.BaseFragmentActivity;
import com.ixtavo.wuhan.fargments.ImageDetailFragment;
import com.views.HackyViewPager;

import java.util.ArrayList;

public class ShowBigImageActivity extends BaseFragmentActivity {
	private HackyViewPager vp_image;
	private ArrayList<ShiJingBean.DisasterListBean.DisasterImageModelsBean> mListData;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.listAcitivity.add(this);
		setContentView(R.layout.activity_show_big_image);
		fillView(findViewById(R.id.layout_bar));
		initView();
	}

	private void initView() {
		setTitleText("查看大图", null);
		setBack();
		mListData=(ArrayList<ShiJingBean.DisasterListBean.DisasterImageModelsBean>) getIntent().getSerializableExtra("data");
		index=getIntent().getIntExtra("index", 0);
		vp_image = (HackyViewPager) findViewById(R.id.vp_image);
		ImagePagerAdapter mAdapter=new ImagePagerAdapter(getSupportFragmentManager());
		vp_image.setAdapter(mAdapter);
		vp_image.setCurrentItem(index);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.listAcitivity.remove(this);
	}
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// A null list, as when no "data" extra was sent, gives zero pages instead of failing
			// here.
			return mListData == null ? 0 : mListData.size();
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built per page from getImageBigUrl. The adapter calls this again
			// when a discarded page comes back into view.
			String url=mListData.get(position).getImageBigUrl();
			return ImageDetailFragment.newInstance(url);
		}

	}
}
