package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tools.FormatUtils;
import com.tools.PlayCore;

import java.util.List;

public class PlayPointView extends View {
	/* 时间日期 */
	private String[] timeArr = null;
	private String[] DateArr = null;
	private Paint paint = null;
	private int view_W = 0;
	private float intervalW = 0;

	public PlayPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);// 抗锯齿
		paint.setStrokeWidth(1);
		paint.setColor(Color.parseColor("#696969"));
		paint.setTextSize(FormatUtils.getInstance().dip2px(getContext(), 11));
	}

	public void updateTimeArr(List<PlayCore.PlayData> list) {	
		timeArr = new String[list.size()];
		DateArr = new String[list.size()];
		for (int i=0;i<list.size();i++) {
			PlayCore.PlayData bean = list.get(i);
			timeArr[i] = FormatUtils.getInstance().getFormatTime(
					"yyyy年MM月dd日HH时mm分", bean.time,"HH:mm");
			DateArr[i] = FormatUtils.getInstance().getFormatTime(
					"yyyy年MM月dd日HH时mm分", bean.time,"MM-dd");
		}
		// 少于两个时间点时没有间隔
		intervalW = timeArr.length > 1 ? view_W / (float) (timeArr.length-1) : 0;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (timeArr == null || DateArr == null) {
			return;
		}
		for (int i = 0; i < timeArr.length; i++) {
			paint.setColor(Color.parseColor("#FFFFFF"));
			paint.setTextSize(FormatUtils.getInstance().dip2px(getContext(), 13));
			if(i<timeArr.length-1 || i == 0){
				if (i == 0) {
					canvas.drawText(timeArr[i], i * intervalW, FormatUtils.getInstance().getFontHeight(paint) + 15, paint);
				} else {
					canvas.drawText(timeArr[i], i * intervalW - FormatUtils.getInstance().getFontWidth(paint, timeArr[i]) / 2, FormatUtils.getInstance().getFontHeight(paint) + 15,paint);
				}
			}else{
				canvas.drawText(timeArr[i], i * intervalW - FormatUtils.getInstance().getFontWidth(paint, timeArr[i])-30,
						FormatUtils.getInstance().getFontHeight(paint) + 15, paint);
			}			
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.view_W = w;
		if(timeArr!=null){
			intervalW = timeArr.length > 1 ? view_W / (float) (timeArr.length-1) : 0;
		}
	}
}
