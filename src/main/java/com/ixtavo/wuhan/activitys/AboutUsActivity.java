package com.ixtavo.wuhan.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.config.ConfigUrl;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.base.BaseActivity;
import com.tools.Tools;

public class AboutUsActivity extends BaseActivity {
	private TextView tv_version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		
		// The shared list holds this instance until onDestroy removes the same object, so these
		// two calls must stay paired.
		MainApplication.listAcitivity.add(this);
		fillView(findViewById(R.id.layout_bar));
		setBack();
		setTitleText("关于我们",null);
		
		findViewById(R.id.tv_bqsm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutUsActivity.this,ShowPdfActivity.class);
				intent.putExtra("url",ConfigUrl.OUTSIDE_URL + "copyright.pdf");
				intent.putExtra("title","版权声明");
				startActivity(intent);
			}
		});
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText(Tools.getVersionName(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		MainApplication.listAcitivity.remove(this);
		System.gc();
	}
}
