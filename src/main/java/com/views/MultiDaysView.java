package com.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tools.CollectionTools;
import com.tools.ResourceUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MultiDaysView extends View  { 
	
	/**
	 * 七条实体
	 */
	public static class SevenDaysBean implements Serializable {

		private static final long serialVersionUID = 1L;
		public String time = ""; // 日期
		public String week = ""; // 周几
		public String one_code = "1"; // 天气代码
		public String two_code = "1"; // 天气代码
		public String one_code_cn = "多云"; // 天气描述
		public String two_code_cn = "多云"; // 天气描述
		public String temp_high = "20"; // 最高温度
		public String temp_low = "15"; // 最低温度
	}
	
	public static final int TYPE_LINE = 0;
	public static final int TYPE_CURVE = 1;
	
	private List<SevenDaysBean> dataList = null;  //展示的数据表
	private float x, y, starX = 30;				//x、y为触摸的坐标；starX为第一个点的起始位置
	private int view_h = 0,view_w = 1080; 		//h、w 为 View的高、宽；
    private float line_H = 0, xD = 0,HD=0;    	//line_H为线的预留高度；xD为单位长度；HD单位温度的高度值
    int  radius = dipToPx(getContext(), 3);   	//点的半径
	private float beginH = 0,max = 0,min = 0;	//beginH为初始高度；max为最高气温；min为最低气温
	private int  mPointNum = 7;					//点的个数
	private ArrayList<Bitmap> minIconList = null; //最低气温图标的集合
	private ArrayList<Bitmap> maxIconList = null; //最高气温图标的集合

	private Paint mPaint = new Paint();       	//画笔
	private int  c_l_high_temp = 0xFFEDEF22, c_l_low_temp = 0xFF95D0FC, c_text = 0xFF000000;  // 高低温的颜色、字体的颜色

	private int mCurrentType = TYPE_LINE;  //当前的绘图种类；默认为0，直线型

	private PointF[] mHighPointFs = null;  //高温点的PointF
	private PointF[] mLowPointFs = null;   //低温点的PointF

	private final int mDatumNum = 4;       //一屏显示的点数

	private MultiDaysView(Context context) {
		super(context);
		initPaint();
	}

	private MultiDaysView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MultiDaysView(Context context, List<SevenDaysBean> dataList, int drawType) {
		super(context);
		initPaint();
		initParams(dataList);
		mCurrentType = drawType;
	}

	public MultiDaysView(Context context, List<SevenDaysBean> dataList) {
		this(context, dataList, TYPE_LINE);
	}

	private void initPaint() {
		mPaint.setAntiAlias(true);    // 抗锯齿
		mPaint.setDither(true);       // 防抖动
		mPaint.setStrokeWidth(dipToPx(getContext(), 1));    //线的宽度
		view_w = getContext().getResources().getDisplayMetrics().widthPixels - dipToPx(getContext(), 32);//整个控件的宽度
		xD = view_w / mDatumNum;//单位长度
	}

	private void initParams(List<SevenDaysBean> dataList) {
		this.dataList = dataList;
		if (dataList != null) {
			mPointNum = dataList.size();
		} else {
			mPointNum = 0;
		}
	}

	public void setData(List<SevenDaysBean> dataList) {
		initParams(dataList);
		getDoubleLineHeight();
		getTempGraduation();
		getBitmap();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(mPointNum > mDatumNum){
			view_w = (int) (xD * mPointNum);
			setMeasuredDimension(view_w, getDefaultSize(view_h, heightMeasureSpec));
		}else{
			setMeasuredDimension(view_w, getDefaultSize(view_h, heightMeasureSpec));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		view_h = h;
		starX = (w - (mPointNum-1)*xD)/2.0f;
		beginH = (int) (0.7*h);
		line_H = (int) (0.3 * h);
		getDoubleLineHeight();
		getTempGraduation();
		getBitmap();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (dataList == null) {
			return;
		}
		drawTextAndImg(canvas);

		if (mCurrentType == TYPE_LINE) {
			drawDoubleLine(canvas);
		} else {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(c_l_high_temp);
			drawScrollLine(canvas, mHighPointFs);
			mPaint.setColor(c_l_low_temp);
			drawScrollLine(canvas, mLowPointFs);
		}

		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < mPointNum; i++) {
			mPaint.setColor(c_l_high_temp);
			canvas.drawCircle(mHighPointFs[i].x, mHighPointFs[i].y, radius, mPaint);
			mPaint.setColor(c_l_low_temp);
			canvas.drawCircle(mLowPointFs[i].x, mLowPointFs[i].y, radius, mPaint);
		}
	}

	private void drawDoubleLine(Canvas canvas) {
		for (int i = 0; i < mPointNum - 1; i++) {
			mPaint.setColor(c_l_low_temp);
			canvas.drawLine(mLowPointFs[i].x, mLowPointFs[i].y,mLowPointFs[i + 1].x,
							mLowPointFs[i + 1].y, mPaint);
			mPaint.setColor(c_l_high_temp);
			canvas.drawLine(mHighPointFs[i].x, mHighPointFs[i].y,mHighPointFs[i + 1].x,
							mHighPointFs[i + 1].y, mPaint);
		}
	}

	private void drawScrollLine(Canvas canvas, PointF[] points) {
		PointF starPF = new PointF();
		PointF endPF = new PointF();
		for (int i = 0; i < mPointNum - 1; i++) {
			PointF startP = points[i];
			PointF endP = points[i + 1];
			float midX = (startP.x + endP.x) / 2;
			PointF control1 = new PointF();
			PointF control2 = new PointF();
			control1.y = startP.y;
			control1.x = midX;
			control2.y = endP.y;
			control2.x = midX;
		    Path path = new Path();
		    path.moveTo(startP.x, startP.y);
		    path.cubicTo(control1.x, control1.y, control2.x, control2.y, endP.x, endP.y);
		    canvas.drawPath(path, mPaint);
		}
	}

	//绘制温度、日期、星期、天气
	private void drawTextAndImg(Canvas canvas) {
		String week;
		String date;
		String weather;
		String minStr;
		String maxStr;
		mPaint.setColor(c_text);
		for (int i = 0; i < mPointNum; i++) {
			float moveX = mHighPointFs[i].x;

			mPaint.setTextSize(dipToPx(getContext(), 14));
			float topY = beginH - (max - min) * HD;
			maxStr = getTrim(dataList.get(i).temp_high, "0") + "°";
			canvas.drawText(maxStr, moveX - getFontWidth(mPaint, maxStr) / 2.0f, topY - getFontHeight(mPaint) / 3.0f, mPaint);//绘制最高气温

			if (maxIconList.get(i) != null) {
				canvas.drawBitmap(maxIconList.get(i),moveX - maxIconList.get(i).getWidth()/2.0f,
						topY - getFontHeight(mPaint)*2 - maxIconList.get(i).getHeight(),
								mPaint);    //绘制最高气温的图标
			}

			float bottomY = beginH;
			minStr = getTrim(dataList.get(i).temp_low, "0") + "°";
			canvas.drawText(minStr, moveX - getFontWidth(mPaint, minStr) / 2.0f, bottomY + getFontHeight(mPaint) * 3, mPaint);//绘制最低气温

			if (minIconList.get(i) != null) {
				canvas.drawBitmap(minIconList.get(i),moveX - minIconList.get(i).getWidth()/2.0f,
						bottomY + getFontHeight(mPaint)*3,
								mPaint);
			}
			mPaint.setTextSize(dipToPx(getContext(), 12));
			week = dataList.get(i).week;
			date = "" + dataList.get(i).time;
			canvas.drawText(date, moveX - getFontWidth(mPaint, date) / 2.0f, dipToPx(getContext(), 18), mPaint);//绘制日期
			canvas.drawText(week, moveX - getFontWidth(mPaint, week) / 2.0f, dipToPx(getContext(), 38), mPaint);//绘制星期

			weather = "" + dataList.get(i).one_code_cn;
			canvas.drawText(weather, moveX - getFontWidth(mPaint, weather) / 2.0f, dipToPx(getContext(), 58), mPaint);//天气状况

			weather = "" + dataList.get(i).two_code_cn;
			if (!TextUtils.isEmpty(weather)) {
				canvas.drawText(weather, moveX - getFontWidth(mPaint, weather) / 2.0f, view_h - getFontHeight(mPaint), mPaint);
			}

		}
	}
	private void getBitmap(){
		minIconList = new ArrayList<Bitmap>();
		maxIconList = new ArrayList<Bitmap>();
		Bitmap minBm=null,maxBm=null;
		int minId,maxId;
		int size=view_h/9;
		for(int i = 0; i < mPointNum; i++){
			try {
				minId = ResourceUtils.getImgResource(getContext(), "n_", dataList.get(i).two_code);
				maxId = ResourceUtils.getDayImgResource(getContext(), dataList.get(i).one_code, false);
				minBm=CollectionTools.getInstance().getBitmapFromResource(getContext(), minId, size, size);
				maxBm=CollectionTools.getInstance().getBitmapFromResource(getContext(), maxId, size, size);
				minIconList.add(minBm);
				maxIconList.add(maxBm);				
			} catch (Exception e) {
				minIconList.add(null);
				maxIconList.add(null);
			}
		}
	}
	//获得每一度对应的高度（用变量HD来表达）
    private void getDoubleLineHeight() {
        if ((dataList == null) || (mPointNum <= 0)) {
            HD=0;
            return;
        }
        min = Float.parseFloat(dataList.get(0).temp_low);
        max = Float.parseFloat(dataList.get(0).temp_high);
        for (int i=1;i<mPointNum;i++){
            min = Math.min(min, Float.parseFloat(dataList.get(i).temp_low));//计算最低气温
            max = Math.max(max, Float.parseFloat(dataList.get(i).temp_high));//计算最高气温
        }
        if (min != max) {
        	HD = line_H / (max - min);
        } else {
        	HD = 0;
        }
    }
	//获得温度刻度（高和低）
	private void getTempGraduation() {
		mHighPointFs = getPoints(true);
		mLowPointFs = getPoints(false);
	}
	//获得高低气温点的PointF列表，区分哪个是高哪个是低
	private PointF[] getPoints(boolean isHigh) {
		PointF[] points = new PointF[mPointNum];
		if (isHigh) {
			for (int i = 0; i < mPointNum; i++) {
				int startX = (int) (starX+ i * xD);
				int startY = (int) (beginH - (Float.parseFloat(dataList.get(i).temp_high) - min) * HD);
				points[i] = new PointF(startX, startY);
			}
		} else {
			for (int i = 0; i < mPointNum; i++) {
				int startX = (int) (starX+ i * xD);
				int startY = (int) (beginH - (Float.parseFloat(dataList.get(i).temp_low) - min) * HD);
				points[i] = new PointF(startX, startY);
			}
		}
		return points;
	}

	//获取文字的宽
	private int getFontWidth(Paint paint, String str) {
		if ((str == null) || (str.equals(""))) return 0;
		Rect rect = new Rect();
		int len = str.length();
		paint.getTextBounds(str, 0, len, rect);
		return rect.width();
	}
	//获取文字的高
	private int getFontHeight(Paint paint) {
		Rect rect = new Rect();
		paint.getTextBounds("正", 0, 1, rect);
		return rect.height();
	}
	//dip转成像素
	private int dipToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	//处理温度控制精度的方法(String型)
	private String getTrim(String value, String rules) {
		if (TextUtils.isEmpty(value) || TextUtils.isEmpty(rules)) {
			return "";
		}
		try {
			value = getTrim(Double.parseDouble(value), rules);
		} catch (Exception e) {
		}
		return value;
	}
	//处理温度控制精度的方法(double型)
	private String getTrim(double value, String rules) {
		DecimalFormat df = new DecimalFormat(rules);
		return df.format(value);
	}
	//触摸事件处理
	private int  flag = 0;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		 switch (ev.getAction()) {    
	        case MotionEvent.ACTION_DOWN: {
	            x = ev.getX();
	            y = ev.getY();
	            flag = 0;   
	            break;
	        }         
	        case MotionEvent.ACTION_MOVE: { 
	        	final float xDistance = Math.abs(ev.getX() - x);
	            final float yDistance = Math.abs(ev.getY() - y);
	            if (flag == 0) {
	                if (xDistance > yDistance && xDistance > 20) {
	                    getParent().requestDisallowInterceptTouchEvent(true);
	                    flag = 1;
	                } else if (xDistance < yDistance && yDistance > 20) {
	                    flag = 2;
	                }
	            }           
	            break;
	        }
	    }     
	    return super.dispatchTouchEvent(ev);     
	}
}
