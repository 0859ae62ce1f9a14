package com.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtavo.wuhan.R;

/**
 * 自定义等待提示框
 */
@SuppressLint("InflateParams")
public class My_ProgressDialog extends Dialog{
	public My_ProgressDialog(Context context) {
		super(context,R.style.my_progress_dialog_style);
		LayoutInflater inflater=LayoutInflater.from(context);
		View view=inflater.inflate(R.layout.my_progress_dialog, null);
		TextView tv_txt=(TextView) view.findViewById(R.id.dialog_txt);
		tv_txt.setVisibility(View.GONE);
		setContentView(view);
		Window dialogWindow = getWindow();              
		WindowManager.LayoutParams lp =dialogWindow.getAttributes(); //获取对话框当前的参数值	
		lp.gravity=Gravity.CENTER;
		lp.alpha = 0.7f; // 透明度		
		dialogWindow.setAttributes(lp);
	}
	public My_ProgressDialog(Context context,String txt) {
		super(context,R.style.my_progress_dialog_style);		
		LayoutInflater inflater=LayoutInflater.from(context);
		View view=inflater.inflate(R.layout.my_progress_dialog, null);
		TextView tv=(TextView) view.findViewById(R.id.dialog_txt);
		tv.setText(txt);
		setContentView(view);
		Window dialogWindow = getWindow();              
		WindowManager.LayoutParams lp =dialogWindow.getAttributes(); //获取对话框当前的参数值	
		lp.gravity=Gravity.CENTER;
		lp.alpha = 0.7f; // 透明度		
		dialogWindow.setAttributes(lp);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	dismiss();
        	return true;        	          
        }
        return super.onKeyUp(keyCode, event);       
    }
}
