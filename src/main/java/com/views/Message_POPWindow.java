package com.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtavo.wuhan.R;

/**
 * 自定提示消息框
 */
public class Message_POPWindow extends PopupWindow {
	private TextView tv_message,tv_btn_01,tv_btn_02,tv_line1;
	private View mMenuView;

	public Message_POPWindow(Activity context,View.OnClickListener itemsOnClick,String[] strtext) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.message_popwindow, null);
		tv_message=(TextView) mMenuView.findViewById(R.id.tv_message);
		tv_btn_01=(TextView) mMenuView.findViewById(R.id.tv_btn_01);
		tv_btn_02=(TextView) mMenuView.findViewById(R.id.tv_btn_02);
		tv_line1=(TextView) mMenuView.findViewById(R.id.tv_line1);
		tv_message.setText(strtext[0]);
		tv_btn_01.setText(strtext[1]);
		tv_btn_01.setOnClickListener(itemsOnClick);
		if(strtext.length>2){
			tv_btn_02.setText(strtext[2]);
			tv_btn_02.setOnClickListener(itemsOnClick);
		}
		else{	
			tv_btn_02.setVisibility(View.GONE);
			tv_line1.setVisibility(View.GONE);
		}	
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation2);
		ColorDrawable dw = new ColorDrawable(0x33000000);
		setBackgroundDrawable(dw);
	}
	
	public void setTitleGone(){
		mMenuView.findViewById(R.id.dialog_title).setVisibility(View.GONE);
	}
}
