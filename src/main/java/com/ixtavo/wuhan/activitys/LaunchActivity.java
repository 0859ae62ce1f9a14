/*
 * Splash screen. If the launch intent carries the brought-to-front flag, it finishes at once.
 * Otherwise it registers itself, starts push work with the API key from manifest metadata, and
 * posts a message that after 2000 ms opens MenuFragmentActivity, passing on any "bundle" extra,
 * and then finishes.
 */
package com.ixtavo.wuhan.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pushservice.PushManager;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.base.BaseActivity;
import com.tools.Utils;
import com.norvivia.httpsurface.VolleyTools;

import java.util.ArrayList;

/**
 * 起始页
 */
public class LaunchActivity extends BaseActivity {

	private Bundle bundle;
	private String name;
	private String password;
	private VolleyTools volleyTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the flag is set, this instance closes without a layout and without queuing the
		// delayed message.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			MainApplication.isOpen = true;
			// The shared list is created here if it is null, before this activity adds itself.
			if (MainApplication.listAcitivity == null) {
				MainApplication.listAcitivity = new ArrayList<>();
			}
			MainApplication.listAcitivity.add(this);
			setContentView(R.layout.activity_launch);
			fillView(findViewById(R.id.layout_bar));
			bundle = getIntent().getBundleExtra("bundle");
			PushManager.startWork(getApplicationContext(), 0,
					Utils.getMetaValue(LaunchActivity.this, "com.baidu.lbsapi.API_KEY"));
			// The handler ignores the what code 123 and acts on any message.
			handler.sendEmptyMessageDelayed(123, 2000);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(LaunchActivity.this, MenuFragmentActivity.class);
			if (bundle != null) {
				intent.putExtra("bundle", bundle);
			}
			startActivity(intent);
			LaunchActivity.this.finish();
			return;
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.listAcitivity.remove(this);
		// Clearing callbacks cancels the pending navigation if the screen is destroyed within the
		// 2000 ms delay.
		handler.removeCallbacksAndMessages(null);
		System.gc();
	}
}
