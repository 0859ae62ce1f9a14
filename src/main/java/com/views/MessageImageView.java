package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tools.Tools;

/**自定义一个具备有加未读消息功能的ImageView
 */
public class MessageImageView extends ImageView {
	private Paint paint;
	private int viewW,viewH,radius=(int) Tools.dip2px(getContext(), 4),distance=(int) Tools.dip2px(getContext(), 5);
	private boolean hasMessage=false,isHead=false;
	public MessageImageView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	public MessageImageView(Context context) {
		super(context);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewW=w;
		viewH=h;
		paint=new Paint();
		paint.setColor(Color.parseColor("#F40D0D"));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(hasMessage){
			if(isHead){
				radius=(int) Tools.dip2px(getContext(), 4.5f);
				distance=(int) Tools.dip2px(getContext(), 16);
			}else{
				radius=(int) Tools.dip2px(getContext(), 4);
				distance=(int) Tools.dip2px(getContext(), 5);
			}
			canvas.drawCircle(viewW-distance, 0+distance, radius, paint);		
		}
	}
	public void setMessage(boolean hasMessage,boolean isHead){
		this.hasMessage=hasMessage;
		this.isHead=isHead;
		postInvalidate();
	}
}
