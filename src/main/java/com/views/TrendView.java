/*
 * Draws a multi-day weather trend chart: stacked horizontal rows, each showing one kind of content
 * for every day, with one equal-width column per forecast entry. Callers supply the row codes, row
 * height shares, text colours, text sizes and the forecast list through the constructor or
 * setData, and can add background bands, point and line colours, a line style and a dashed split
 * date. initAll runs on each size change and in changeUI. It turns the shares into pixel sizes,
 * builds one Paint per row, finds the temperature range and loads scaled icons. onDraw then paints
 * the background bands, and then each row from top to bottom, advancing a running y offset by that
 * row's height.
 */
package com.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import com.bean.ForecastData;
import com.tools.Tools;

import java.math.BigDecimal;
import java.util.List;

/**
 * Throughout, a top temperature of exactly 100 or a low temperature of exactly -100 marks a
 * missing value. Such values get no text, point or segment and are left out of the temperature
 * range.
 */
public class TrendView extends View {

	/* 常量 */
	private Context mContext = null ;		//上下文
	
	/**
	 * Each entry of the position array is one of these codes and picks what its row draws. A code
	 * not listed here still takes up its row's height but draws nothing.
	 */
	public class TYPE{
		public final static int week = 1;			//星期
		public final static int date = 2;			//日期
		public final static int topIco = 3;			//天气图标
		public final static int topWeather = 4;		//天气
		public final static int topTemp = 5;		//温度
		public final static int line = 6;			//温度折线
		public final static int tempLine = 16;		//带温度文字的温度折线
		public final static int lowIco = 7;			//最低温天气图标
		public final static int lowWeather = 8;		//最低温天气
		public final static int lowTemp = 9;		//最低温度
		public final static int allTemp = 17;		//最低温/最高温
	}

	/**
	 * Only these two values draw segments between points. Any other style, including the default
	 * 0, draws just the points of a line row.
	 */
	public class STYLE{
		public final static int straight = 257;		//直线
		public final static int bight = 258;		//弧线
	}
	
	/**
	 * Read by drawCurves against dashedPosition to choose dashed or solid paint for each curve
	 * segment.
	 */
	public class POSITION{
		public final static int before = 513;		//虚线日期之前
		public final static int after = 514;		//虚线日期之后
	}
	
	/* 变量 */
	private int allPointNum = 0 ;		//所有点个数
	/**
	 * Column width in pixels; column j is centred at interval_X * j + interval_X / 2.
	 */
	private float interval_X = 0 ;		//X轴间隔
	/**
	 * Pixels per proportion unit, so row i is proportion[i] * interval_Y tall, and background
	 * bands use the same unit.
	 */
	private float interval_Y = 0 ;		//Y轴间隔
	/**
	 * Pixels per degree inside a line row, recomputed from that row's height each time a line cell
	 * is drawn.
	 */
	private float temp_H = 0 ;			//每度温度对应的高度
	/**
	 * This starts at the missing-low marker so that any real high replaces it, and minTemp
	 * likewise starts at the missing-high marker. initAll sets both back to these markers before
	 * it reads the data, so a new list gets its own range.
	 */
	private float maxTemp = -100 ;		//最高温度
	private float minTemp = 100 ;		//最低温度
	/**
	 * Point circle radius in pixels, set only by setPointColor and otherwise 0.
	 */
	private float radius = 0;			//半径
	
	private int viewW = 0 ;									//组件宽度
	private int viewH = 0 ;									//组件高度
	/**
	 * Top y of the row being drawn; reset to 0 at the start of each onDraw.
	 */
	private float drawH = 0;								//下一个要绘制的position
	/**
	 * Bottom of the last background band drawn; reset to 0 at the start of each onDraw.
	 */
	private float BG_drawH = 0 ;							//背景已绘制的高度
	private List<ForecastData> listForecast = null ;		//趋势数据
	private int pageNum = 0 ;
	/**
	 * position, proportion, paintColor and paintTextSize are parallel arrays indexed by row, and
	 * initAll requires them to have the same length.
	 */
	private int[] position = null ;							//设置的位置
	private int[] proportion = null ;						//设置的比例
	private int[] paintColor = null ;						//设置的画笔颜色
	private int[] paintTextSize = null ;					//设置的字体大小
	private Paint[] paint = null ;							//不同位置的画笔
	private Bitmap[] topBitmaps = null ;					//上天气所有的图片对象
	private Bitmap[] lowBitmaps = null ;					//下天气所有的图片对象
	private int style = 0 ;									//风格，257直线，258贝塞尔曲线
	private int[] bg_position = null;						//背景绘制位置
	private String[] bg_color = null;						//背景绘制颜色
	private Paint topPaint = new Paint();					//趋势折线的画笔（最高温）
	private Paint lowPaint = new Paint();					//趋势折线的画笔（最低温）
	private Paint topDashedPaint = new Paint();				//趋势虚线的画笔（最高温）
	private Paint lowDashedPaint = new Paint();				//趋势虚线的画笔（最低温）
	private Paint topPointPaint = new Paint();				//温度点的画笔（最高温）
	private Paint lowPointPaint = new Paint();				//温度点的画笔（最低温）
	private Paint bgPaint = new Paint();					//背景画笔
	/**
	 * Matched against each entry's getDate() in initAll; the index of the last match becomes
	 * dashedPosition.
	 */
	private String dashedDate = null;						//设置虚线的日期
	private int dashedPosition = 0 ;						//设置虚线位置
	private int dashedType = 0 ;							//设置虚线风格，513之前，514之后
	
	/* 构造函数 */
	public TrendView(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * The arrays and list are held by reference, so changing them later affects the next initAll
	 * and draw.
	 */
	public TrendView(Context context,int[] position,int[] proportion,int[] paintColor,int[] paintTextSize, List<ForecastData> listForecast) {
		
		super(context);
		mContext = context;
		
		this.position = position;			//设置的位置
		this.proportion = proportion;		//设置的比例
		this.paintColor = paintColor;		//设置画笔颜色
		this.paintTextSize = paintTextSize;	//字体大小
		this.listForecast = listForecast;	//趋势数组
	}
	
	/**
	 * 设置背景颜色
	 * @param bg_color		颜色表
	 * @param bg_position	位置表
	 */
	public void setBg_color(String[] bg_color, int[] bg_position){
		// bg_position values are in proportion units, and bands stack from the top in array order.
		// A null colour entry is skipped without advancing the band offset, so later bands move
		// up.
		this.bg_color = bg_color;
		this.bg_position = bg_position;
	}
	
	/* 方法 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewW = w ;
		this.viewH = h ;
		// Runs before the paints below are set up, because initAll throws if the row arrays are
		// null or unequal in length.
		initAll();			//初始化数据
		
		//背景画笔
		bgPaint.setAntiAlias(true);					//消除锯齿
		bgPaint.setStyle(Paint.Style.FILL);			//填充
		
		//虚线画笔
		DashPathEffect pe = new DashPathEffect(new float[] {Tools.dip2px(mContext, 2),
				Tools.dip2px(mContext, 3),Tools.dip2px(mContext, 2),Tools.dip2px(mContext, 3)}, 0.5f); 
	
		// The dash pattern is 2dp drawn, 3dp gap, repeated, and it is shared by both dashed
		// paints.
		topDashedPaint.setAntiAlias(true);
		topDashedPaint.setStyle(Paint.Style.STROKE);
		topDashedPaint.setStrokeWidth(Tools.dip2px(getContext(), 1.5f));			//设置线宽
		topDashedPaint.setPathEffect(pe);
		
		lowDashedPaint.setAntiAlias(true);
		lowDashedPaint.setStyle(Paint.Style.STROKE);
		lowDashedPaint.setStrokeWidth(Tools.dip2px(getContext(), 1.5f));			//设置线宽
		lowDashedPaint.setPathEffect(pe);
		
		//折线画笔
		topPaint.setAntiAlias(true);				//消除锯齿
		topPaint.setStyle(Paint.Style.STROKE);		//加边框,会覆盖上一个笔触
		topPaint.setStrokeWidth(Tools.dip2px(getContext(), 1.5f));			//设置线宽
		
		lowPaint.setAntiAlias(true);				//消除锯齿
		lowPaint.setStyle(Paint.Style.STROKE);		//加边框,会覆盖上一个笔触
		lowPaint.setStrokeWidth(Tools.dip2px(getContext(), 1.5f));			//设置线宽
	}
	
	public void setPageNum(int pageNum){
		this.pageNum = pageNum;
	}
	
	public int getPageNum(){
		return pageNum;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		Tools.showLog("开始画tqyb");
		
		try{
			//决定是否填充背景
			BG_drawH = 0;			//背景进度归零
			if(bg_color != null){	//如果设置了背景颜色
				// The loop runs over bg_position, so bg_color must be at least as long as
				// bg_position.
				for(int bg_n = 0 ; bg_n < bg_position.length ; bg_n++){
					//如果设置了该数组
					if(bg_color == null || bg_color[bg_n] == null){
						continue;
					}
					bgPaint.setColor(Color.parseColor(bg_color[bg_n]));
					//绘制背景
					canvas.drawRect(0, BG_drawH, viewW, BG_drawH + bg_position[bg_n] * interval_Y , bgPaint); 
					//记录下次应该开始绘制的位置
					BG_drawH += bg_position[bg_n] * interval_Y ;
				}
			}
			
			drawH = 0 ;								//已经绘制的Y轴距离
			
			// Rows are drawn outer, days inner, so every day's cell in one row is drawn before
			// drawH moves down to the next row.
			for(int i = 0 ; i < position.length ; i++){
				
				for(int j = 0 ; j < allPointNum ; j++){
					//根据TYPE类型绘制
					switch(position[i]){
						
						case TYPE.week:			//星期
							// Empty or null text is skipped, but the row still keeps its height.
							if(listForecast.get(j).getWeek() == null || listForecast.get(j).getWeek().equals("")){
								break;
							}
							String week = listForecast.get(j).getWeek();
							// The text is centred in its cell. With interval_X 100, proportion 2,
							// interval_Y 30 and a text 40 wide and 20 high, the x is 100j + 30 and
							// the baseline is drawH + 40.
							canvas.drawText(week //text 
										, interval_X * j + interval_X/2 - getFontWidth(paint[i], week)/2 
										, drawH + proportion[i] * interval_Y /2 + getFontHeight(paint[i],week)/2
										, paint[i]);	//paint
							break;
							
						case TYPE.date:			//日期
							if(listForecast.get(j).getDate() == null || listForecast.get(j).getDate().equals("")){
								break;
							}
							String date = listForecast.get(j).getDate();
							canvas.drawText( date 
										, interval_X * j + interval_X/2 - getFontWidth(paint[i], date)/2 
										, drawH + proportion[i] * interval_Y /2 + getFontHeight(paint[i],date)/2 
										, paint[i]);	//paint
							break;
							
						case TYPE.topIco:		//最高温天气图标
							// The bitmap is centred in the cell. It needs topBitmaps[j], which
							// initAll loads only when a topIco row exists.
							canvas.drawBitmap(topBitmaps[j]
										, interval_X * j + interval_X/2 - topBitmaps[j].getWidth()/2
										, drawH + (proportion[i] * interval_Y - topBitmaps[j].getHeight())/2
										, paint[i]);
							break;
							
						case TYPE.lowIco:		//最低温天气图标
							canvas.drawBitmap(lowBitmaps[j]
										, interval_X * j + interval_X/2 - lowBitmaps[j].getWidth()/2 
										, drawH + (proportion[i] * interval_Y - lowBitmaps[j].getHeight())/2 
										, paint[i]);
							break;
							
						case TYPE.topWeather:	//最高温天气
							if(listForecast.get(j).getTopWeather() == null || listForecast.get(j).getTopWeather().equals("")){
								break;
							}
							String topWeather = listForecast.get(j).getTopWeather();
							canvas.drawText( topWeather
										, interval_X * j + interval_X/2 - getFontWidth(paint[i], topWeather)/2
										, drawH + proportion[i] * interval_Y /2 + getFontHeight(paint[i],topWeather)/2 
										, paint[i]);	//paint
							break;
							
						case TYPE.lowWeather:	//最低温天气
							if(listForecast.get(j).getLowWeather() == null || listForecast.get(j).getLowWeather().equals("")){
								break;
							}
							String lowWeather = listForecast.get(j).getLowWeather();
							canvas.drawText( lowWeather
										, interval_X * j + interval_X/2 - getFontWidth(paint[i], lowWeather)/2
										, drawH + proportion[i] * interval_Y /2 + getFontHeight(paint[i],lowWeather)/2 
										, paint[i]);	//paint
							break;
							
						case TYPE.topTemp:		//最高温度
							if(listForecast.get(j).getTopTemp() == 100){
								break;
							}
							// BigDecimal turns the float's string into a short label: 25.0 becomes
							// "25" and 12.50 becomes "12.5". toPlainString keeps 20.0 as "20"
							// rather than "2E+1".
							String topTemps = (new BigDecimal(listForecast.get(j).getTopTemp() + "")).stripTrailingZeros().toPlainString() + "℃";
							canvas.drawText( topTemps
										, interval_X * j + interval_X/2 - getFontWidth(paint[i], topTemps)/2
										, drawH + proportion[i] * interval_Y /2 + getFontHeight(paint[i],topTemps)/2 
										, paint[i]);	//paint
							break;
							
						case TYPE.lowTemp:		//最低温度
							if(listForecast.get(j).getLowTemp() == -100){
								break;
							}
							String plainValue = (new BigDecimal(listForecast.get(j).getLowTemp() + "")).stripTrailingZeros().toPlainString();
							String lowTemps = plainValue + "℃";
							canvas.drawText( lowTemps
										, interval_X * j + interval_X/2 - getFontWidth(paint[i], lowTemps)/2
										, drawH + proportion[i] * interval_Y /2 + getFontHeight(paint[i],lowTemps)/2 
										, paint[i]);	//paint
							break;
							
						case TYPE.allTemp:		//一整天的温度
							
							String allTemp = null ;
							
							// Builds "low/top℃" and puts "-" in place of a missing side. For
							// example, low 12 with a missing top gives "12/-℃".
							if(listForecast.get(j).getLowTemp() != -100 && listForecast.get(j).getTopTemp() != 100){
								//最低温
								String lowValues = (new BigDecimal(listForecast.get(j).getLowTemp() + "")).stripTrailingZeros().toPlainString();
								//最高温
								String topValues = (new BigDecimal(listForecast.get(j).getTopTemp() + "")).stripTrailingZeros().toPlainString();
								allTemp = lowValues + "/" + topValues + "℃";
							}else if(listForecast.get(j).getLowTemp() != -100){
								//最低温
								String lowValues = (new BigDecimal(listForecast.get(j).getLowTemp() + "")).stripTrailingZeros().toPlainString();
								allTemp = lowValues + "/-℃";
							}else if(listForecast.get(j).getTopTemp() != 100){
								//最高温
								String topValues = (new BigDecimal(listForecast.get(j).getTopTemp() + "")).stripTrailingZeros().toPlainString();
								allTemp = "-/" + topValues + "℃";
							}else{
								allTemp = "-/-℃";
							}
							canvas.drawText( allTemp
									, interval_X * j + interval_X/2 - getFontWidth(paint[i], allTemp)/2
									, drawH + proportion[i] * interval_Y /2 + getFontHeight(paint[i],allTemp)/2 
									, paint[i]);	//paint
							break;
							
						case TYPE.line:			//所有温度的折线图
							
							// Maps the range maxTemp to minTemp onto the whole row height. With a
							// 120px row, max 30 and min 10, this gives 6px per degree, so 25° sits
							// at drawH + 30.
							temp_H = proportion[i] * interval_Y/(maxTemp - minTemp);
							
							//最高温度值
							float topTemp = listForecast.get(j).getTopTemp();
							//最低温度值
							float lowTemp = listForecast.get(j).getLowTemp();
							
							// Segment j joins point j to point j+1, so the last column only gets
							// its points.
							if(j < allPointNum - 1){
								//不是最后一个点时连线到下一个点
								//下一个点的最高温度值
								float topTemp_next = listForecast.get(j+1).getTopTemp();
								//下一个点的最低温度值
								float lowTemp_next = listForecast.get(j+1).getLowTemp();
								
								if(style == STYLE.straight){
									//直线
									//画最高温直线
									if(topTemp != 100 && topTemp_next != 100){
										// Higher temperatures sit nearer the top, since y grows
										// with maxTemp minus the value. A segment is drawn only
										// when both ends are present.
										canvas.drawLine(interval_X * j + interval_X/2 
												, drawH + (maxTemp - topTemp) * temp_H 
												, interval_X * (j+1) + interval_X/2 
												, drawH + (maxTemp - topTemp_next) * temp_H
												, topPaint);
									}
									//画最低温直线
									if(lowTemp != -100 && lowTemp_next != -100){
										canvas.drawLine(interval_X * j + interval_X/2 
												, drawH + (maxTemp - lowTemp) * temp_H 
												, interval_X * (j+1) + interval_X/2 
												, drawH + (maxTemp - lowTemp_next) * temp_H
												, lowPaint);
									}
								}else if(style == STYLE.bight){
									//曲线
									Path TopPath = null ;
									//画最高温曲线
									if(topTemp != 100 && topTemp_next != 100){
										// Both control points sit on the column boundary, one at
										// the start height and one at the end height. The curve
										// therefore leaves and reaches each point horizontally and
										// bends midway between them.
										TopPath = new Path();
										TopPath.moveTo(interval_X * j + interval_X/2 
															, drawH + (maxTemp - topTemp) * temp_H);
										//贝塞尔曲线
										TopPath.cubicTo(interval_X * (j+1)
													, drawH + (maxTemp - topTemp) * temp_H //第一个控制点
													, interval_X * (j+1)
													, drawH + (maxTemp - topTemp_next) * temp_H //第二个控制点
													, interval_X * (j+1) + interval_X/2
													, drawH + (maxTemp - topTemp_next) * temp_H );
									}
									//画最低温曲线
									Path LowPath = null ;
									if(lowTemp != -100 && lowTemp_next != -100){
										LowPath = new Path();
										LowPath.moveTo(interval_X * j + interval_X/2 
															, drawH + (maxTemp - lowTemp) * temp_H);
										//贝塞尔曲线
										LowPath.cubicTo(interval_X * (j+1)
													, drawH + (maxTemp - lowTemp) * temp_H //第一个控制点
													, interval_X * (j+1)
													, drawH + (maxTemp - lowTemp_next) * temp_H //第二个控制点
													, interval_X * (j+1) + interval_X/2
													, drawH + (maxTemp - lowTemp_next) * temp_H );
									}
									// The dashed setting is read only here, in curve style, so
									// straight segments always use the solid paints.
									drawCurves(canvas, TopPath, LowPath, j);
									
								}

							}
							
							//最高温度点
							if(topTemp != 100){
								canvas.drawCircle(interval_X * j + interval_X/2 ,
										drawH + (maxTemp - topTemp) * temp_H, 
										radius, 
										topPointPaint);
							}
							
							//最低温度点
							if(lowTemp != -100){
								canvas.drawCircle(interval_X * j + interval_X/2 ,
										drawH + (maxTemp - lowTemp) * temp_H, 
										radius, 
										lowPointPaint);
							}
							
							break;
							
						case TYPE.tempLine:		//带温度文字的折线图
						{
							//上下各留出一行半文字的高度
							temp_H = (proportion[i] * interval_Y - Tools.dip2px(mContext, paintTextSize[i]) * 3)/(maxTemp - minTemp);
							//温度点距顶部的偏移
							float topTempTextH = Tools.dip2px(mContext, paintTextSize[i]) * 1.5f;
							
							//最高温度值
							float lineTopTemp = listForecast.get(j).getTopTemp();
							//最低温度值
							float lineLowTemp = listForecast.get(j).getLowTemp();
							
							//最高温度文字，在温度点上方
							if(listForecast.get(j).getTopTemp() != 100){
								String topTempStr = (new BigDecimal(listForecast.get(j).getTopTemp() + "")).stripTrailingZeros().toPlainString() + "℃";
								// The top label is centred half an offset (topTempTextH / 2) above
								// its point, and the low label half an offset below its point.
								// Both are computed before the points are drawn at base +
								// topTempTextH.
								canvas.drawText( topTempStr
										, interval_X * j + interval_X/2 - getFontWidth(paint[i], topTempStr)/2
										, drawH + (maxTemp - lineTopTemp) * temp_H + topTempTextH/2 + getFontHeight(paint[i],topTempStr)/2
										, paint[i]);	//paint
							}
							//最低温度文字，在温度点下方
							if(listForecast.get(j).getLowTemp() != -100){
								String lowTempStr = (new BigDecimal(listForecast.get(j).getLowTemp() + "")).stripTrailingZeros().toPlainString() + "℃";
								canvas.drawText( lowTempStr
										, interval_X * j + interval_X/2 - getFontWidth(paint[i], lowTempStr)/2
										, drawH + (maxTemp - lineLowTemp) * temp_H + topTempTextH + topTempTextH/2 + getFontHeight(paint[i],lowTempStr)/2
										, paint[i]);	//paint
							}
							
							if(j < allPointNum - 1){
								//不是最后一个点时连线到下一个点
								//下一个点的最高温度值
								float lineTopTemp_next = listForecast.get(j+1).getTopTemp();
								//下一个点的最低温度值
								float lineLowTemp_next = listForecast.get(j+1).getLowTemp();
								
								if(style == STYLE.straight){
									//直线
									//画最高温直线
									if(lineTopTemp != 100 && lineTopTemp_next != 100){
										// Segments, curves and points all use the same
										// topTempTextH shift as the points, so the lines meet the
										// circles.
										canvas.drawLine(interval_X * j + interval_X/2 
												, drawH + (maxTemp - lineTopTemp) * temp_H + topTempTextH
												, interval_X * (j+1) + interval_X/2 
												, drawH + (maxTemp - lineTopTemp_next) * temp_H + topTempTextH
												, topPaint);
									}
									//画最低温直线
									if(lineLowTemp != -100 && lineLowTemp_next != -100){
										canvas.drawLine(interval_X * j + interval_X/2 
												, drawH + (maxTemp - lineLowTemp) * temp_H + topTempTextH
												, interval_X * (j+1) + interval_X/2 
												, drawH + (maxTemp - lineLowTemp_next) * temp_H + topTempTextH
												, lowPaint);
									}
								}else if(style == STYLE.bight){
									//曲线
									Path TopTempPath = null ;
									//画最高温曲线
									if(lineTopTemp != 100 && lineTopTemp_next != 100){
										TopTempPath = new Path();
										TopTempPath.moveTo(interval_X * j + interval_X/2 
															, drawH + (maxTemp - lineTopTemp) * temp_H + topTempTextH);
										//贝塞尔曲线
										TopTempPath.cubicTo(interval_X * (j+1)
													, drawH + (maxTemp - lineTopTemp) * temp_H + topTempTextH //第一个控制点
													, interval_X * (j+1)
													, drawH + (maxTemp - lineTopTemp_next) * temp_H + topTempTextH //第二个控制点
													, interval_X * (j+1) + interval_X/2
													, drawH + (maxTemp - lineTopTemp_next) * temp_H + topTempTextH );
									}
									//画最低温曲线
									Path LowTempPath = null ;
									if(lineLowTemp != -100 && lineLowTemp_next != -100){
										LowTempPath = new Path();
										LowTempPath.moveTo(interval_X * j + interval_X/2 
															, drawH + (maxTemp - lineLowTemp) * temp_H + topTempTextH);
										//贝塞尔曲线
										LowTempPath.cubicTo(interval_X * (j+1)
													, drawH + (maxTemp - lineLowTemp) * temp_H + topTempTextH //第一个控制点
													, interval_X * (j+1)
													, drawH + (maxTemp - lineLowTemp_next) * temp_H + topTempTextH //第二个控制点
													, interval_X * (j+1) + interval_X/2
													, drawH + (maxTemp - lineLowTemp_next) * temp_H + topTempTextH );
									}
									drawCurves(canvas, TopTempPath, LowTempPath, j);
									
								}

							}
							
							//最高温度点
							if(lineTopTemp != 100){
								canvas.drawCircle(interval_X * j + interval_X/2 ,
										drawH + (maxTemp - lineTopTemp) * temp_H + topTempTextH, 
										radius, 
										topPointPaint);
							}
							
							//最低温度点
							if(lineLowTemp != -100){
								canvas.drawCircle(interval_X * j + interval_X/2 ,
										drawH + (maxTemp - lineLowTemp) * temp_H + topTempTextH, 
										radius, 
										lowPointPaint);
							}
							
							break;
						}
					}
				}
				//记录下次应该开始绘制的位置
				drawH += proportion[i] * interval_Y ;
			}
			
		}catch(Exception e){
		}
		
	}
	
	/**
	 * 设置虚线位置及类型
	 * @param date	日期
	 * @param type	虚线日期前后类型
	 */
	public void setDashed(String date,int type){
		// dashedPosition is found only in initAll, so this must be called before the next size
		// change or changeUI to take effect. Otherwise dashedPosition keeps its previous value,
		// which starts at 0.
		this.dashedDate = date;
		this.dashedType = type;
	}
	
	/**
	 * 初始化一些参数
	 * 1.计算一些位置参数
	 * 2.把位图转换为Bitmap对象
	 * 3.不同位置的画笔
	 */
	private void initAll(){
		
		// With no data, all earlier layout, bitmaps and range stay as they were.
		if(listForecast == null || listForecast.size() == 0){
			return ;
		}
		
		allPointNum = listForecast.size();		//所有点的数量
		// This is integer division, so the width is truncated: 1080px over 7 days gives 154px
		// columns.
		interval_X = viewW / allPointNum ;		//x轴的间隔
		int allProportion = 0 ;					//所有的比例综合
		float topIco_H = 0 ;					//最高温度图标的高度
		float lowIco_H = 0 ;					//最低温度图标的高度
		
		//检测设置的是否有空数组
		if(position == null || proportion == null || paintColor == null || paintTextSize == null){
			throw new NullPointerException("设置的位置、比例、画笔颜色存在空数组");
		}
		//检测设置的数组长度是否一致
		if(position.length != proportion.length || position.length != paintColor.length ||
			proportion.length != paintColor.length || 
			position.length != paintTextSize.length || proportion.length != paintTextSize.length || paintColor.length != paintTextSize.length){
			throw new IndexOutOfBoundsException	 ("设置的位置、比例、画笔颜色、字体大小的数组长度不一致");
		}
		//初始化不同位置的画笔、总比例、图标宽度
		int len = position.length ;
		paint = new Paint[position.length];
		//计算比例总值
		for(int i = 0 ; i < len ; i++){
			allProportion += proportion[i];
		}
		//计算Y轴长度
		interval_Y = viewH*1.0f/allProportion * 1.0f ;	//y轴的间隔
		
		for(int i = 0 ; i < len ; i++){
			//实例画笔
			paint[i] = new Paint();
			paint[i].setColor(getResources().getColor(paintColor[i]));
			paint[i].setAntiAlias(true);				//消除锯齿
			//设置字体大小
			float textSize = Tools.dip2px(mContext, paintTextSize[i]);
			paint[i].setTextSize(textSize);
			// Text larger than the column width or the row height is reduced to 3/4 of the smaller
			// of the two. For example, 48px text in 100px columns and a 40px row becomes 30px.
			if(interval_X < textSize || proportion[i] * interval_Y < textSize){
				//字体过大
				paint[i].setTextSize(interval_X > proportion[i]*interval_Y?proportion[i]*interval_Y*3/4 :interval_X*3/4);				//指定字体大小
			}
			// Line rows get stroke style. Their paint also draws the tempLine labels.
			if(position[i] == TYPE.line || position[i] == TYPE.tempLine){
				paint[i].setStyle(Paint.Style.STROKE);		//加边框,会覆盖上一个笔触
			}else{
				paint[i].setStyle(Paint.Style.FILL);		//填充栏目时用
			}
			paint[i].setStrokeWidth(Tools.dip2px(getContext(), 1));			//设置线宽
			//拿到上下天气图标的高度
			if(position[i] == TYPE.topIco){
				// Icon boxes are 90% of the column width and of this row's height.
				topIco_H = proportion[i] * interval_Y ;		//最高温天气图标的高度
			}
			if(position[i] == TYPE.lowIco){
				lowIco_H = proportion[i] * interval_Y ;		//最低温天气图标的高度
			}
		}
		
		//初始化图片数组
		topBitmaps = new Bitmap[allPointNum];
		lowBitmaps = new Bitmap[allPointNum];
		
		//遍历趋势数组中的数据，转位图
		maxTemp = -100 ;
		minTemp = 100 ;
		for(int i = 0 ; i < allPointNum ; i++){
			//确认虚线位置
			if(dashedDate != null && dashedDate.equals(listForecast.get(i).getDate())){
				dashedPosition = i ;
			}
			//获取最高温度
			if(maxTemp < listForecast.get(i).getTopTemp() && listForecast.get(i).getTopTemp() != 100){
				maxTemp = listForecast.get(i).getTopTemp();
			}
			//获取最低温度
			if(minTemp > listForecast.get(i).getLowTemp() && listForecast.get(i).getLowTemp() != -100){
				minTemp = listForecast.get(i).getLowTemp();
			}
			// An icon is loaded for each matching row code, so a list without topIco or lowIco
			// rows leaves those bitmap arrays empty.
			for(int judge = 0 ; judge < position.length ; judge++){
				//查找是否有需要加载天气位图的类型
				switch(position[judge]){
					case TYPE.topIco:	//最高温天气图标
						setBitmaps(topBitmaps,i,listForecast.get(i).getTopIco(),(int)interval_X*9/10,(int)topIco_H*9/10);
						break;
					case TYPE.lowIco:	//最低温天气图标
						setBitmaps(lowBitmaps,i,listForecast.get(i).getLowIco(),(int)interval_X*9/10,(int)lowIco_H*9/10);
						break;
				}
			}
		}
		
	}
	
	/* 自定义方法 */
	/**
	 * 通过Resourse对象获取位图，并缩放
	 * @param bitmaps	设置到位图数组
	 * @param position	位图数组位置
	 * @param res		图片资源id
	 * @param w			需要宽度
	 * @param h			需要高度
	 */
	public void setBitmaps(Bitmap[] bitmaps,int position,int res,int w,int h){
		if(res == 0){
			res = 0 ;
		}
		//加载图片资源，并转换为8888格式
		Bitmap bitmap = Tools.getResBitmapFor8888(mContext, res);
		int bh = bitmap.getHeight();
		int bw = bitmap.getWidth();
		
		//缩放比率
		float scalValue = 0;
		// Uses the smaller of the two ratios so the whole image fits the box with its aspect kept.
		// A 100×100 image in a 90×54 box has ratios 0.9 and 0.54, so it is scaled by 0.54 to
		// 54×54.
		if(h/(float)bh > w/(float)bw){
			//按比例缩放宽度
			scalValue = w / (float)bw;
		}else{
			//按比例缩放高度
			scalValue = h / (float)bh;
		}
		bitmaps[position] = Tools.scaleBitmap(bitmap,scalValue);
	}

	/**
	 * 按虚线设置绘制第j段的最高温、最低温曲线：虚线日期之前（before）或之后（after）的折线用虚线画笔，
	 * 其余用实线画笔。为null的曲线不画。
	 */
	private void drawCurves(Canvas canvas, Path topPath, Path lowPath, int j) {
		// With dashedPosition 2, before makes segments 0 and 1 dashed, which are the ones ending
		// at or before point 2. After makes segment 3 and later dashed, so the segment from point
		// 2 to point 3 stays solid.
		boolean dashed = (dashedType == POSITION.before && j < dashedPosition)
				|| (dashedType == POSITION.after && j > dashedPosition);
		if(topPath != null){
			canvas.drawPath(topPath, dashed ? topDashedPaint : topPaint);
		}
		if(lowPath != null){
			canvas.drawPath(lowPath, dashed ? lowDashedPaint : lowPaint);
		}
	}

	/**
	 * 获取文字宽度
	 * @param paint 画笔
	 * @param str 文字
	 * @return
	 */
	private int getFontWidth(Paint paint, String str) {
		if(str == null || str.equals("")){
			return 0;
		}
	    Rect rect = new Rect();
	    int len = str.length();
	    // getTextBounds gives the tight ink box of the glyphs, so widths and heights fit the
	    // actual characters rather than the font's line height.
	    paint.getTextBounds(str, 0, len, rect);
	    return rect.width();
	}
	
	/**
	 * 获取文字宽度小于指定宽度时的字体大小
	 * @param paint 画笔
	 * @param str 指定的字符
	 * @param len 指定宽度
	 * @return 像素
	 */
	private float getTextSize(Paint paint, String str,float len) {
		
		// The size is stepped down by 1 at a time, and the paint is set to 0.65 times that size
		// until the text is narrower than len. The paint keeps that last text size, and the
		// unscaled size is returned.
		float size = paint.getTextSize(); //当前画笔的字体大小
		boolean isout = true ;
		
		while(isout){
			size--;
			paint.setTextSize(size * 0.65f); //设置画笔的文字大小
			int width = getFontWidth(paint, str);
			if(width < len){
				return size;
			}
		}
		
		return 0;
	}

	/**
	 * 获取文字高度
	 * @param paint 画笔
	 * @param str 文字
	 * @return
	 */
	private int getFontHeight(Paint paint,String str) {
			
		if(str == null || str.equals("")){
			return 0;
		}
		
	    Rect rect = new Rect();
	    paint.getTextBounds(str, 0, str.length(), rect);
	    return rect.height();
	}
	
	/**
	 * 温度点相关信息的设置
	 * @param topColor			最高温颜色
	 * @param lowColor			最低温颜色
	 * @param radius			半径
	 */
	public void setPointColor(int topColor,int lowColor,float radius){
		// The colours are resource ids resolved through getResources(). The radius takes effect on
		// the next draw.
		topPointPaint.setColor(getResources().getColor(topColor));
		topPointPaint.setAntiAlias(true);				//消除锯齿
		topPointPaint.setStyle(Paint.Style.FILL);
		topPointPaint.setStrokeWidth(Tools.dip2px(getContext(), 2));			//设置线宽
		
		lowPointPaint.setColor(getResources().getColor(lowColor));
		lowPointPaint.setAntiAlias(true);				//消除锯齿
		lowPointPaint.setStyle(Paint.Style.FILL);			//填充栏目时用
		lowPointPaint.setStrokeWidth(Tools.dip2px(getContext(), 2));			//设置线宽
		
		this.radius = radius;
	}
	
	/**
	 * 设置两条折线颜色
	 * @param topColor 最高温颜色
	 * @param lowColor 最低温颜色
	 */
	public void setLineColor(int topColor, int lowColor){
		// The dashed paints take the same colours as the solid ones, so a split line differs only
		// in its dashes.
		topPaint.setColor(getResources().getColor(topColor));
		lowPaint.setColor(getResources().getColor(lowColor));
		
		topDashedPaint.setColor(getResources().getColor(topColor));
		lowDashedPaint.setColor(getResources().getColor(lowColor));
	}
	
	/**
	 * 设置折线产生的类型。直线或曲线
	 * @param style 直线或曲线
	 */
	public void setStyles(int style){
		// Expects STYLE.straight or STYLE.bight and is read on each draw without needing initAll.
		this.style = style;
	}
	
	/**
	 * 设置整个显示区域
	 * @param position 每个显示位置的数组
	 * @param proportion 每个显示位置的比例数组
	 * @param listForecast 趋势数据
	 */
	public void setData(int[] position,int[] proportion, int[] paintColor,int[] paintTextSize,List<ForecastData> listForecast) {
		// Nothing is recomputed here. The new arrays are used at the next size change or changeUI,
		// which also checks their lengths.
		this.position = position;			//设置的位置
		this.proportion = proportion;		//设置的比例
		this.paintColor = paintColor;		//设置画笔颜色
		this.paintTextSize = paintTextSize;	//字体大小
		this.listForecast = listForecast;	//趋势数组
	}
	
	/**
	 * 界面数据绘制
	 * @param listForecast 数据
	 */
	public void changeUI(List<ForecastData> listForecast) {
		this.listForecast = listForecast;
		// Rebuilds the layout, range, dashed index and icons for the new list, then asks for a
		// redraw. postInvalidate allows this call from a thread other than the UI thread.
		initAll();
		postInvalidate();
	}
	
}
