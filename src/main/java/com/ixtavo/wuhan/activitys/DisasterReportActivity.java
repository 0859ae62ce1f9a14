/*
 * Collects a new on-site disaster report (pictures, address, contact phone, name and description)
 * and uploads it in one request. initView fills the address from the location cached in
 * MainApplication or starts a one-shot location lookup. It falls back to manual address entry when
 * there is no network or no usable address. Pictures come back from Picture_Video_Activity through
 * onActivityResult and accumulate in pictureList. onClick validates the fields in a fixed order,
 * serialises the text fields to JSON and hands them, with the picture files, to UploadThread.
 * UploadThread reports back to the main thread through mHandler, which shows a toast, closes the
 * progress dialog and finishes the screen on success.
 */
package com.ixtavo.wuhan.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bean.ImagePictureInfo;
import com.bean.UploadBean;
import com.config.ConfigUrl;
import com.google.gson.Gson;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.adapter.Picture_Add_Adapter;
import com.ixtavo.wuhan.base.BaseActivity;
import com.tools.BdLocations;
import com.tools.MyToast;
import com.tools.Tools;
import com.tools.UploadFile;
import com.views.Message_POPWindow;
import com.views.My_GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 实景上传界面
 */
public class DisasterReportActivity extends BaseActivity implements View.OnClickListener{
	public static final int REQUEST_CODE = 0x121;
	private Context context;
	private Picture_Add_Adapter add_adapter;
	private EditText editTextLoc, edit_tel, edit_disasterName, edit_describe;
	private TextView textLocTip;
	private List<ImagePictureInfo> pictureList;
	private My_GridView mGridView;
	private Message_POPWindow popWindow;
	/**
	 * Each row holds the message and button text for one validation popup; onClick picks the row
	 * by index, for example row 4 when the address is empty and row 1 when the phone check fails.
	 */
	private final String[][] popString = {
			{ "请至少添加一张图片，再上传", "确定" }, 
			{ "请填入正确的手机号码", "确定" }, 
			{ "请填写实景名称", "确定" },
			{ "请填写实景描述", "确定" }, 
			{ "定位失败，请手动输入地址", "确定" }
			};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disaster_report);
		MainApplication.listAcitivity.add(this);
		context = this;
		
		fillView(findViewById(R.id.layout_bar));
		initView();
	}
	
	private void initView() {
		setTitleText("实景上传", null);
		setBack();
		pictureList = new ArrayList<ImagePictureInfo>();
		editTextLoc = (EditText) findViewById(R.id.edit_loc);
		// The address field starts read-only and is enabled only when there is no network or the
		// location lookup yields no address.
		editTextLoc.setEnabled(false);
		
		textLocTip = (TextView) findViewById(R.id.text_loc_tip);
		edit_tel = (EditText) findViewById(R.id.edit_tel);
		edit_disasterName = (EditText) findViewById(R.id.edit_disasterName);
		edit_describe = (EditText) findViewById(R.id.edit_describe);
		
		findViewById(R.id.textUpload).setOnClickListener(this);
		
		add_adapter = new Picture_Add_Adapter(context, pictureList);
		mGridView = (My_GridView) findViewById(R.id.gv_picture);
		mGridView.setAdapter(add_adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the cell one past the last picture opens the picker; tapping an existing
				// picture does nothing. With two pictures, position 2 is that cell.
				if (position == pictureList.size()) {
					Intent intent = new Intent(context, Picture_Video_Activity.class);
					intent.putExtra("imageDataSize", pictureList.size());
					startActivityForResult(intent, 200);
				}
			}
		});
		
		// With no network the lookup is skipped: the field's drawables are cleared, the field
		// becomes editable and the tip view is shown.
		if (!Tools.isNetworkAvailable(this)) {
			editTextLoc.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			editTextLoc.setEnabled(true);
			textLocTip.setVisibility(View.VISIBLE);
			return;
		}
		
		// Reuses a cached fix only when it has both an address object and a non-empty address
		// string, the same test initBDLocation applies before it caches a fix.
		if (MainApplication.bdLocationData != null && MainApplication.bdLocationData.getAddress() != null && !TextUtils.isEmpty(MainApplication.bdLocationData.getAddrStr())) {
			editTextLoc.setText(MainApplication.bdLocationData.getAddrStr());
		}else{
			MainApplication.openPragressDialog(this, null, "定位中...");
			
			initBDLocation();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request 200 are used; returned pictures are appended, so repeated picks
		// add to the list rather than replace it.
		if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
			@SuppressWarnings("unchecked")
			List<ImagePictureInfo> list = (List<ImagePictureInfo>) data.getSerializableExtra("imageData");
			pictureList.addAll(list);
			add_adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textUpload:
			// The checks run in this order and stop at the first failure: pictures, address, phone
			// via Tools.isMobileNO, name, description.
			if (pictureList.size() == 0) {
				openDialog(popString[0]);
				return;
			}
			
			String loc = editTextLoc.getText().toString().trim();
			String num =edit_tel.getText().toString().trim();
			String decName = edit_disasterName.getText().toString().trim();
			String decContent = edit_describe.getText().toString().trim();
			
			if(TextUtils.isEmpty(loc)){
				openDialog(popString[4]);
				return;
			}
			
			if (!Tools.isMobileNO(num)) {
				openDialog(popString[1]);
				return;
			}
			
			if (TextUtils.isEmpty(decName)) {
				openDialog(popString[2]);
				return;
			}
			
			if (TextUtils.isEmpty(decContent)) {
				openDialog(popString[3]);
				return;
			}
			
			UploadBean bean = new UploadBean();
			bean.address = loc;
			bean.contact = num;
			bean.content = decContent;
			bean.title = decName;
			// The coordinates are read from MainApplication at upload time, not from the cached
			// BDLocation.
			bean.lat = ""+MainApplication.lat;
			bean.lng = ""+MainApplication.lon;
			
			String json = new Gson().toJson(bean);
			File[] files = new File[pictureList.size()];
			// A picture with no large-image path leaves its entry null, so the array keeps one
			// slot per picture.
			for (int i = 0; i < files.length; i++) {
				String path = pictureList.get(i).getBigImagelPath();
				if (path != null) {
					files[i] = new File(path);
				}
			}
			
			// mHandler closes this dialog once UploadThread reports a result.
			MainApplication.openPragressDialog(this, null, "正在上传...");
			new UploadThread(files, ConfigUrl.getUploadDisasterPicURL(), json).start();
			
			break;
		}
	}
	
	
	private class UploadThread extends Thread {
		private File[] uploadFiles;
		private String uploadPicURL,json;

		public UploadThread(File[] files, String url,String json) {
			this.uploadFiles = files;
			this.uploadPicURL = url;
			this.json = json;
		}

		@Override
		public void run() {
			// UploadFile 将图片和字符串一起上传,这里我们传递是多张图片，所以传递的是一个数组
			String response = UploadFile.execute(uploadFiles, uploadPicURL,json);

			try {
				// An empty reply, "-1", JSON without success true, or a reply that does not parse all
				// count as failure.
				if (!TextUtils.isEmpty(response) && !"-1".equals(response)) {
					JSONObject object = new JSONObject(response);
					if (object.has("success") && object.getBoolean("success")) {
						// 上传成功
						if (mHandler != null) {
							Message msg = mHandler.obtainMessage();
							msg.obj = mHandler.sendEmptyMessage(1);
						}
					} else {
						// 上传失败
						if (mHandler != null) {
							mHandler.sendEmptyMessage(0);
						}
					}
				} else {
					// 上传失败
					if (mHandler != null) {
						mHandler.sendEmptyMessage(0);
					}
				}
			} catch (Exception e) {
				// 上传失败
				if (mHandler != null) {
					mHandler.sendEmptyMessage(0);
				}
			}
		}
	}
	
	/**
	 * Created without a Looper argument while the activity is constructed on the main thread, so
	 * messages from UploadThread are handled on the UI thread; what 1 means success and any other
	 * value means failure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				new MyToast(context, "上传成功", 1000);
				// The screen finishes only on success, so after a failure the form stays filled
				// for another attempt.
				DisasterReportActivity.this.finish();
			} else {
				new MyToast(context, "上传失败", 1000);
			}

			MainApplication.closePragressDialog(false);
		}
	};
	
	private void openDialog(String[] items) {
		// A new popup is built for every message; popWindow keeps only the latest one, which is
		// the one itemsOnClick dismisses.
		popWindow = new Message_POPWindow((Activity) context, itemsOnClick,items);
		popWindow.setTitleGone();
		popWindow.showAtLocation((View) findViewById(R.id.rootView), Gravity.CENTER,
				0, 0);
	}

	private void initBDLocation() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		BdLocations myLocation = new BdLocations(this);
		myLocation.setVibrator(vibrator);
		myLocation.setListener(new BdLocations.LocationInterface() {
			@Override
			public void sendLocationMsg(Message msg) {
				final BDLocation bdLocationData = (BDLocation) msg.getData()
						.getParcelable("location");
				// Location is stopped on the first callback, so the lookup runs once whether or
				// not it produces an address.
				myLocation.stopLocation();

				MainApplication.closePragressDialog(false);

				if (bdLocationData == null
						|| bdLocationData.getAddress() == null || TextUtils.isEmpty(bdLocationData.getAddrStr())) {
					
					editTextLoc.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					editTextLoc.setEnabled(true);
					textLocTip.setVisibility(View.VISIBLE);
					return;
				}

				// Caching the fix lets later instances of this screen skip the lookup in initView.
				MainApplication.bdLocationData = bdLocationData;
				
				editTextLoc.setText(bdLocationData.getAddrStr());
				textLocTip.setVisibility(View.GONE);
			}
		});
		myLocation.startLocation();
	}
	
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// The popup's button only closes it.
			case R.id.tv_btn_01:
				popWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 销毁资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.listAcitivity.remove(this);
		Tools.cleanListData(pictureList);
		// Removes upload results already queued for the handler, so they are not handled after
		// this activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		System.gc();
	}
}
