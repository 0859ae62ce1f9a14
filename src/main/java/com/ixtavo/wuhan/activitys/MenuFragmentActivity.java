/*
 * Hosts the main screen, switching between four fragments inside R.id.showLayout as the user
 * checks radio buttons in r_group. initView wires the listener and opens tab 0. openTab creates
 * each fragment on first use, then hides the others and shows the chosen one, so a fragment keeps
 * its state across switches. The activity registers itself in MainApplication.listAcitivity, which
 * the double-back exit walks to finish every registered activity. isExit and mHandler together
 * form the two-second window for that second back press.
 */
package com.ixtavo.wuhan.activitys;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.fargments.Qxcp_Fragment;
import com.ixtavo.wuhan.fargments.Skjc_Fragment;
import com.ixtavo.wuhan.fargments.Tqsj_Fragment;
import com.ixtavo.wuhan.fargments.Tqyb_Fragment;
import com.tools.IsUpdataOrNot;
import com.tools.MyToast;
import com.tools.Tools;

/**
 * 主界面的fargment_activy
 */
public class MenuFragmentActivity extends FragmentActivity {
	private Context context;
	/**
	 * Cache indexed by tab number; a null slot means that tab's fragment has not yet been created
	 * or added.
	 */
	private Fragment[] fragments = new Fragment[5];
	private LinearLayout layout_bg;
	private RadioGroup r_group;
	private RadioButton rb_weather, rb_tel, rb_emergencies, rb_law;
	private IsUpdataOrNot isUpdataOrNot;
	private Bundle bundle;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.listAcitivity.add(this);
		context = this;
		isUpdataOrNot = new IsUpdataOrNot(context, false);
		setContentView(R.layout.activity_main_layout);
		bundle = getIntent().getBundleExtra("bundle");
		fillView(findViewById(R.id.layout_bar));
		initView();
		Tools.showLog("神奇1");
	}

	private void initView() {
		layout_bg = (LinearLayout) findViewById(R.id.layout_bg);
		r_group = (RadioGroup) findViewById(R.id.r_group);
		rb_weather = (RadioButton) findViewById(R.id.rb_weather);
		rb_tel = (RadioButton) findViewById(R.id.rb_tel);
		rb_emergencies = (RadioButton) findViewById(R.id.rb_emergencies);
		rb_law = (RadioButton) findViewById(R.id.rb_law);
		r_group.setOnCheckedChangeListener(checkedChangeListener);
		// Shows the first tab at startup. Checking rb_weather later reaches the same openTab(0),
		// which then only hides and shows, because the fragment already exists.
		openTab(0);
	}

	private void fillView(View... views) {
		// 获得当前窗体界面
		Rect frame = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = Tools.getBarHeight(this);
		// Only on KitKat and later is the status bar made translucent. Each passed view is then
		// sized to the status bar height, so it fills the strip behind the bar and keeps the
		// content below it. On older versions the views keep their layout size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTheme(android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			for (int i = 0; i < views.length; i++) {
				views[i].getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
				views[i].getLayoutParams().height = statusBarHeight;
			}
		}
	}

	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps button ids to tab indices: rb_weather 0, rb_law 1, rb_emergencies 2, rb_tel 3.
			// Any other id is ignored.
			switch (checkedId) {
			case R.id.rb_weather:
				openTab(0);
				break;
			case R.id.rb_law:
				openTab(1);
				break;
			case R.id.rb_emergencies:
				openTab(2);
				break;
			case R.id.rb_tel:
				openTab(3);
				break;
			default:
				break;
			}
		}
	};

	// 查找要跳转的fragment
	private void openTab(int tab) {
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		if (fragments[tab] == null) {
			switch (tab) {
			case 0:
				fragments[tab] = new Tqyb_Fragment();
				break;
			case 1:
				fragments[tab] = new Skjc_Fragment();
				break;
			case 2:
				fragments[tab] = new Qxcp_Fragment();
				break;
			case 3:
				fragments[tab] = new Tqsj_Fragment();
				break;
			default:
				break;
			}
			// The fragment is added only once, when it is first created. Later calls reuse the
			// same instance and just toggle its visibility, so the container never holds two
			// copies of a tab.
			transaction.add(R.id.showLayout, fragments[tab]);
		}

		// Hides every other created fragment in the same transaction, so only the chosen tab is
		// visible after commit.
		for (int i = 0; i < 5; i++) {
			if (i != tab && fragments[i] != null) {
				transaction.hide(fragments[i]);
			}
		}

		transaction.show(fragments[tab]).commit();
	}

	/**
	 * 重写onKeyDown接收点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			openExitDialog();
			break;
		}
		return false;
	}

	private boolean isExit;
	/**
	 * Clears isExit when the delayed message queued by openExitDialog arrives, which closes the
	 * window for a second back press.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * 两秒内再按一次返回键退出程序
	 */
	private void openExitDialog() {
		// The first press arms isExit and schedules its reset 2000 ms later. A second press before
		// then finishes every activity in listAcitivity and empties the list. Example: presses at
		// 0 s and 1.5 s exit, while presses at 0 s and 2.5 s each show the toast.
		if (!isExit) {
			isExit = true;
			new MyToast(getApplicationContext(), "再按一次退出程序", 0);
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			if (MainApplication.listAcitivity != null) {
				for (int i = 0; i < MainApplication.listAcitivity.size(); i++) {
					if (MainApplication.listAcitivity.get(i) != null) {
						MainApplication.listAcitivity.get(i).finish();
					}
				}
				MainApplication.listAcitivity.clear();
			}
		}
	}

	/**
	 * 横竖屏切换
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Tools.showLog("神奇2");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.isOpen = false;
		MainApplication.listAcitivity.remove(this);
		isUpdataOrNot.stopIt();
		// Drops any pending reset message so the handler does not run after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		System.gc();
		Tools.showLog("神奇222");
	}
}
