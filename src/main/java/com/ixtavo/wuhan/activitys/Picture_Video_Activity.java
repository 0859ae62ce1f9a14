/*
 * Lets the user pick gallery photos up to a quota, or take a new one with the camera, and returns
 * the picks to the caller as a Serializable list under "imageData". Grid taps come through
 * onPictureSelectListener. Position -1 starts the camera; any other position toggles that item's
 * selected flag and its entry in selectPictureList. A camera result passes through
 * onActivityResult and then a delayed handler message, which appends the new photo and finishes
 * with RESULT_OK.
 */
package com.ixtavo.wuhan.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bean.ImagePictureInfo;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.adapter.Image_Show_Adapter;
import com.ixtavo.wuhan.base.BaseActivity;
import com.tools.MyToast;
import com.tools.Tools;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 照片视频拍摄
 */

public class Picture_Video_Activity extends BaseActivity {
	private Context context;
	private GridView gv_show_picture;
	private List<ImagePictureInfo> imagePictureInfos=new ArrayList<ImagePictureInfo>();
	private Image_Show_Adapter image_Show_Adapter;
	/**
	 * Quota counts: maxNum is the total and selectImage is how many the caller already holds
	 * (extra "imageDataSize"). selectNum is how many are picked here, so the number allowed on
	 * this screen is maxNum - selectImage.
	 */
	private int maxNum=6;
	private int selectNum;
	private List<ImagePictureInfo> selectPictureList=new ArrayList<ImagePictureInfo>();
	private TextView tv_send;
	private String text;
	private int selectImage;
	public static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/DCIM/Camera";

	/**
	 * Path of the file the camera is asked to write. It is set before the capture intent is sent
	 * and read back in onActivityResult and in the 123 handler case.
	 */
	private static Uri origUri;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 200 means the gallery list has loaded (in obj); 123 means the captured photo is ready
			// to return.
			case 200:
				imagePictureInfos.addAll((List<ImagePictureInfo>) msg.obj);
				image_Show_Adapter.notifyDataSetChanged();
				break;
			case 123:
				ImagePictureInfo imagePictureInfo=new ImagePictureInfo();
				// The captured file's path serves as both the large and the small image path, and
				// its rotation comes from Tools.readPictureDegree on the same file.
				imagePictureInfo.setBigImagelPath(origUri.getPath());
				imagePictureInfo.setImagePath(origUri.getPath());
				imagePictureInfo.setDegree(Tools.readPictureDegree(origUri.getPath()));
				imagePictureInfo.setSelected(false);
				selectPictureList.add(imagePictureInfo);
				Intent intent=new Intent();
				intent.putExtra("imageData",(Serializable)selectPictureList);
				setResult(RESULT_OK, intent);
				FinishActivity();
				break;
			default:
				break;
			}
		}
	};
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.image_back:
				// Only the back arrow returns RESULT_CANCELED. The send button and the hardware
				// back key both return the current selection with RESULT_OK.
				setResult(RESULT_CANCELED);
				FinishActivity();
				break;
			case  R.id.tv_send:
				Intent intent=new Intent();
				intent.putExtra("imageData",(Serializable)selectPictureList);
				setResult(RESULT_OK, intent);
				FinishActivity();
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.listAcitivity.add(this);
		context=this;
		setContentView(R.layout.activity_contact_picture);
		fillView(findViewById(R.id.layout_bar));
		selectImage=getIntent().getIntExtra("imageDataSize",0);
		initView();
		getImageData(false);
	}
	private void initView() {
		tv_send=(TextView)findViewById(R.id.tv_send);
		// The button label depends on the caller: "下一步" when the extra "from" equals "fragment",
		// otherwise "完成".
		if(getIntent().getStringExtra("from")!=null&&getIntent().getStringExtra("from").equals("fragment")){
			text="下一步";
		}else{
			text="完成";
		}
		tv_send.setOnClickListener(clickListener);
		findViewById(R.id.image_back).setOnClickListener(clickListener);
		gv_show_picture=(GridView)findViewById(R.id.gv_show_picture);
		image_Show_Adapter=new Image_Show_Adapter(context,imagePictureInfos,onPictureSelectListener);
		gv_show_picture.setAdapter(image_Show_Adapter);
		// Shows picked / allowed. For example, with imageDataSize 2 the label starts as "完成(0/4)".
		tv_send.setText(text + "(" + selectNum+"/"+(maxNum-selectImage)+")");
	}
	/**
	 * 获取相册图片
	 *
	 * @param showLoading
	 *            为true时先等待500毫秒再读取
	 */
	private void getImageData(final boolean showLoading) {
		// Empties the list on the main thread before the background load appends to it through
		// message 200, so a reload does not duplicate entries.
		if (imagePictureInfos.size() > 0) {
			this.imagePictureInfos.clear();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (showLoading) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The gallery is read off the main thread; the adapter's list is filled and
				// refreshed only through the handler on the main thread.
				handler.obtainMessage(200, Tools.getImagePictureList(context)).sendToTarget();
			}
		}).start();
	}

	Image_Show_Adapter.OnPictureSelectListener onPictureSelectListener=new Image_Show_Adapter.OnPictureSelectListener() {
		@Override
		public void itemClickListener(int position) {
			if (position == -1) {
				SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
				String filename = timeStampFormat.format(new Date());
				String origFileName = "osc_" + filename + ".jpg";
				// The file name carries the current time to the second and is placed under
				// FILE_SAVEPATH. EXTRA_OUTPUT tells the camera to write there, and request code
				// 150 is the one onActivityResult checks.
				origUri = Uri.fromFile(new File(FILE_SAVEPATH, origFileName));
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
				((Activity) context).startActivityForResult(intent, 150);
			} else {
				// A selected item is removed and the count drops. An unselected item is added only
				// while selectNum is below the allowed count. Example: with maxNum 6, selectImage
				// 2 and selectNum 4, a further pick shows the toast and returns without changing
				// anything.
				if (imagePictureInfos.get(position).isSelected()) {
					selectNum--;
					selectPictureList.remove(imagePictureInfos.get(position));
				} else {
					if (selectNum >= (maxNum - selectImage)) {
						new MyToast(context, "最多添加" + maxNum + "张图片", 1000);
						return;
					}
					selectPictureList.add(imagePictureInfos.get(position));
					selectNum++;
				}
				// The flag is flipped after the list update, so the branch above still sees the
				// old state.
				imagePictureInfos.get(position).setSelected(
						!imagePictureInfos.get(position).isSelected());
				tv_send.setText(text + "(" + selectNum+"/"+(maxNum-selectImage)+")");
				image_Show_Adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void BoxChange(int position) {

		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 150) {
				Tools.showLog(origUri.getPath());
				// Asks the media scanner to index the new file, then waits 500 ms before message
				// 123 builds the result.
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://" + origUri.getPath())));
				handler.sendEmptyMessageDelayed(123, 500);
			}
		}
	}
	//实体返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key returns the current selection with RESULT_OK before the event is passed on.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent  intent=new Intent();
			intent.putExtra("imageData",(Serializable)selectPictureList);
			setResult(RESULT_OK, intent);
			FinishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter and both lists, and drops pending handler messages so a late 200 or
		// 123 message is not handled after destroy.
		image_Show_Adapter.onDestroy();
		Tools.cleanListData(imagePictureInfos);
		Tools.cleanListData(selectPictureList);
		handler.removeCallbacksAndMessages(null);
		System.gc();
		MainApplication.listAcitivity.remove(this);
	}
}
