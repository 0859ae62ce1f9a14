/*
 * Draws a time-series chart of one quantity from a list of live observations, with value labels in
 * a fixed left pane and the plot in a right pane that scrolls horizontally. Callers must set the
 * data (through setData or the full constructor), then the type and style, before the view is
 * first sized, because onSizeChanged throws when the list is null. onSizeChanged extracts the
 * values and their range through getGraduation, derives the vertical layout, sets up the paints
 * and rebuilds both panes. The inner panes then read that shared state (baseLine, interval_G,
 * allPointData, minData, maxData and the paints) when they draw. changeView repeats the rebuild at
 * the current size after settings change.
 */
package com.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.LiveForecastBean;
import com.ixtavo.wuhan.R;
import com.tools.Tools;

import java.util.List;

/**
 * The two pane classes are inner, non-static classes, so they read this layout's fields directly;
 * their geometry is valid only after this view's onSizeChanged has run for the current data.
 */
public class LiveTrendView extends LinearLayout {
	//---变量------------
	class LiveLeftItemView extends View {
		/**
		 * The left pane's width, taken from its own onSizeChanged; the labels are right-aligned
		 * against it so they sit beside the axis line.
		 */
		private int leftViewW;// 左侧view的宽度
		private int leftViewH;

		public LiveLeftItemView(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			leftViewW = w;
			leftViewH = h;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The axis runs from the top of the pane to half a dip below baseLine, just inside the
			// pane's right edge, so it meets the bottom axis of the right pane.
			canvas.drawLine(leftViewW - Tools.dip2px(mContext, 1), 0, leftViewW, baseLine + Tools.dip2px(mContext, 0.5f),
					paintX);
			for (int i = 0; i < graduationNum; i++) {
				// Label i sits at the height of grid line i+1, which is baseLine -
				// interval_G*(i+1). Adding half the text height centres the label on that line,
				// and its x leaves 5 dip between the end of the text and the axis.
				canvas.drawText(graduation[i], leftViewW - Tools.dip2px(mContext, 5) - getFontWidth(paintG, graduation[i]),
						baseLine - interval_G * (i + 1) + getFontHeight(paintG, graduation[i]) / 2, paintG);
			}
			// minData has no entry in graduation, so it is labelled separately at baseLine itself.
			canvas.drawText("" + minData, leftViewW - Tools.dip2px(mContext, 5) - getFontWidth(paintG, "" + minData),
					baseLine + getFontHeight(paintG, "" + minData) / 2, paintG);
		}
	}

	/**
	 * Draws every point at once on a pane wide enough for all the slots; the enclosing scroll view
	 * shows about pageNum slots at a time.
	 */
	class LiveRightItemView extends View {
		private int rightViewW;
		/**
		 * R_internal_X is the slot width per point and R_internal_Y is pixels per data unit.
		 * icon_H is one tenth of the pane height and is used only to size the wind arrows.
		 */
		private float R_internal_X, R_internal_Y, icon_H;

		public LiveRightItemView(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			rightViewW = w;
			// h/10 is an integer division done before the float assignment, so h=755 gives 75.
			icon_H = h / 10;
			// Wind arrows are built here rather than in onDraw, so they are made once per size
			// change. windBitmaps must already hold allPointNum entries; the outer onSizeChanged
			// allocates them before this pane is laid out.
			if (type == TYPE.wind) {
				for (int i = 0; i < allPointNum; i++) {
					// Each arrow fits a box 3/5 of the per-point width by 3/5 of icon_H, and is
					// rotated by that point's direction.
					setBitmaps(windBitmaps, i, R.mipmap.icon_wind_direction2, rightViewW / allPointNum * 3 / 5,
							((int) icon_H) * 3 / 5, Tools.getInt(forecastDatas.get(i).getDirection(), 0));
				}
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The slot width divides by max(allPointNum, pageNum), the same factor used for the
			// pane's width. Both operands are ints, so the division truncates: 2400/24 gives 100.
			R_internal_X = rightViewW / (allPointNum > pageNum ? allPointNum : pageNum);
			// Pixels per data unit: the chart band's height divided by the value range. With
			// proportionY[1]=50, interval_Y=10, minData=2 and maxData=9 (8 plus the padding of 1),
			// this is 500/7 ≈ 71.4, so a value v is drawn at baseLine - 71.4*(v-2).
			R_internal_Y = proportionY[1] * interval_Y / (maxData - minData);
			//-----绘制X轴的平行线-----
			for (int i = 0; i < graduationNum; i++) {
				Path pathLine = new Path();// 声明Path对象
				// The grid lines use the same heights as the left pane's labels, so each label
				// names the line beside it.
				pathLine.moveTo(0, baseLine - interval_G * (i + 1));// 起点坐标
				pathLine.lineTo(rightViewW, baseLine - interval_G * (i + 1));// 终点坐标
				canvas.drawPath(pathLine, paintS);
			}
			//-----绘制警戒线-----
			if (warningLineUpAndDown == 1 || warningLineUpAndDown == -1) {// 上下都处理
				canvas.drawText("警戒线", rightViewW / 2 - getFontWidth(paintWarnText, "警戒线") / 2,
						baseLine - R_internal_Y * (warningLine - minData) + getFontHeight(paintWarnText, "警戒线") / 2,
						paintWarnText);// 绘制文字
				//文字之前的警戒线（左侧）
				Path path = new Path();
				path.moveTo(0, baseLine - R_internal_Y * (warningLine - minData));
				// The line stops 10 px before the centred label and resumes 10 px after it,
				// leaving a gap for the text.
				path.lineTo(rightViewW / 2 - getFontWidth(paintWarnText, "警戒线") / 2 - 10,
						baseLine - R_internal_Y * (warningLine - minData));
				canvas.drawPath(path, paintWarn);
				//文字之后的警戒线（右侧）
				Path path1 = new Path();
				path1.moveTo(rightViewW / 2 + getFontWidth(paintWarnText, "警戒线") / 2 + 10,
						baseLine - R_internal_Y * (warningLine - minData));
				path1.lineTo(rightViewW, baseLine - R_internal_Y * (warningLine - minData));
				canvas.drawPath(path1, paintWarn);
			}

			//-----图表-----
			for (int i = 0; i < allPointNum; i++) {
				// Every style sets paintL's colour for each segment or bar, because paintL is
				// shared and an earlier iteration may have left the warning colour on it.
				// paintColor[4] restores the normal line colour.
				switch (style) {//图表样式（点、柱、直线）
				case STYLE.bight:
					// A value of exactly -100 is skipped here: no curve is drawn to or from it.
					float pointX = allPointData[i];// 起始点
					//保证链接也在范围之内
					if (i < allPointNum - 1) {
						float futureX = allPointData[i + 1];// 结束点

						if (pointX != -100.0f && futureX != -100.0f) {
							Path pointPath = new Path();
							// The curve starts at the centre of slot i. Both control points sit on
							// the boundary between slots i and i+1, one at each end's height,
							// which gives an S-shaped join that is flat at both points.
							pointPath.moveTo(R_internal_X / 2 + R_internal_X * i, baseLine - R_internal_Y * (pointX - minData));
							pointPath.cubicTo(R_internal_X * (i + 1), baseLine - R_internal_Y * (pointX - minData),
									R_internal_X * (i + 1), baseLine - R_internal_Y * (futureX - minData), R_internal_X / 2
											+ R_internal_X * (i + 1), baseLine - R_internal_Y * (futureX - minData));// 塞贝尔曲线
							// A segment takes the warning colour if either end is past the line in
							// the configured direction. With warningLine 30 and upAndDown 1,
							// values 28 and 31 give a warning-coloured segment.
							if (warningLineUpAndDown == 1) {// 超过警戒线
								if (pointX > warningLine || futureX > warningLine) {
									paintL.setColor(getResources().getColor(warningLineColor));
								} else {
									paintL.setColor(getResources().getColor(paintColor[4]));
								}
							} else if (warningLineUpAndDown == -1) {// 低于警戒线
								if (pointX < warningLine || futureX < warningLine) {
									paintL.setColor(getResources().getColor(warningLineColor));
								} else {
									paintL.setColor(getResources().getColor(paintColor[4]));
								}
							} else {
								paintL.setColor(getResources().getColor(paintColor[4]));
							}
							canvas.drawPath(pointPath, paintL);// 绘制塞贝尔曲线
						}
					}
					break;

				case STYLE.columnar:
					// Bars are columnarW wide, centred on the slot, and run from the value down to
					// baseLine. The colour test here uses the single value.
					if (allPointData[i] != -100.0f) {
						//区分颜色是否超过警戒线
						if (warningLineUpAndDown == 1) {// 超过警戒线
							if (allPointData[i] > warningLine) {
								paintL.setColor(getResources().getColor(warningLineColor));
							} else {
								paintL.setColor(getResources().getColor(paintColor[4]));
							}
						} else if (warningLineUpAndDown == -1) {// 低于警戒线
							if (allPointData[i] < warningLine) {
								paintL.setColor(getResources().getColor(warningLineColor));
							} else {
								paintL.setColor(getResources().getColor(paintColor[4]));
							}
						} else {
							paintL.setColor(getResources().getColor(paintColor[4]));
						}
						//绘制柱形图
						canvas.drawRect(R_internal_X / 2 + R_internal_X * i - columnarW / 2,
								baseLine - R_internal_Y * (allPointData[i] - minData),
								R_internal_X / 2 + R_internal_X * i + columnarW / 2, baseLine, paintL);
					}
					break;

				case STYLE.straight:
					// Straight segments join point i to point i+1, so the last point starts no
					// segment. The colour rule is the same as for the curve style.
					if (allPointData[i] != -100.0f && i < allPointNum - 1) {
						//区分颜色是否超过警戒线
						if (warningLineUpAndDown == 1) {// 超过警戒线
							if (allPointData[i] > warningLine || allPointData[i + 1] > warningLine) {
								paintL.setColor(getResources().getColor(warningLineColor));
							} else {
								paintL.setColor(getResources().getColor(paintColor[4]));
							}
						} else if (warningLineUpAndDown == -1) {// 低于警戒线
							if (allPointData[i] < warningLine || allPointData[i + 1] < warningLine) {
								paintL.setColor(getResources().getColor(warningLineColor));
							} else {
								paintL.setColor(getResources().getColor(paintColor[4]));
							}
						} else {
							paintL.setColor(getResources().getColor(paintColor[4]));
						}
						//绘制直线图
						canvas.drawLine(R_internal_X / 2 + R_internal_X * i, baseLine - R_internal_Y * (allPointData[i] - minData),
								R_internal_X / 2 + R_internal_X * (i + 1), baseLine - R_internal_Y * (allPointData[i + 1] - minData),
								paintL);
					}
					break;
				}

				//数据点标记
				switch (type) {
				case TYPE.wind:
					// The arrow bitmap is centred on the data point; windBitmaps[i] must already
					// have been built by this pane's onSizeChanged.
					canvas.drawBitmap(windBitmaps[i], R_internal_X / 2 + R_internal_X * i - windBitmaps[i].getWidth() / 2,
							baseLine - R_internal_Y * (allPointData[i] - minData) - windBitmaps[i].getHeight() / 2, paintC);
					break;

				default:
					// Bars act as their own marker, so the 4 dip dot is drawn only for the curve
					// and straight styles.
					if (style != STYLE.columnar) {
						canvas.drawCircle(R_internal_X / 2 + R_internal_X * i, baseLine - R_internal_Y * (allPointData[i] - minData),
								Tools.dip2px(getContext(), 4), paintC);
					}
					break;
				}
				//绘制数字
				canvas.drawText(allPointData[i] + "", R_internal_X / 2 + R_internal_X * i
						- getFontWidth(paintT, allPointData[i] + "") / 2, baseLine- R_internal_Y * (allPointData[i] - minData)
						- getFontHeight(paintT, allPointData[i] + "") / 2, paintT);

				//-----绘制底边时刻-----
				canvas.drawLine(R_internal_X / 2 + R_internal_X * i, baseLine, R_internal_X / 2 + R_internal_X * i, baseLine
						+ timeGraduation, paintY);// (绘制底边时刻小刻度)
				// The hour label is centred under a tick of length timeGraduation below baseLine,
				// and sits one text height below the end of the tick.
				canvas.drawText(Tools.getTime(forecastDatas.get(i).getTime(), "HH时"),
					R_internal_X / 2 + R_internal_X * i- getFontWidth(paintD, Tools.getTime(forecastDatas.get(i).getTime(), "HH时")) / 2,
					baseLine + timeGraduation + getFontHeight(paintD, Tools.getTime(forecastDatas.get(i).getTime(), "HH时")),
					paintD);

			}


			//-----绘制底边日期-----
			// An empty list has no dates to label.
			if (allPointNum > 0) {
				// The first date label goes under slot 0, and a second goes under changeDay, both
				// one row below the hour labels plus 5 px. When no day change was found, changeDay
				// is 0 and the same label is drawn twice in the same place.
				canvas.drawText(Tools.getTime(forecastDatas.get(0).getTime(), "dd日"),
						R_internal_X / 2 + R_internal_X * 0- getFontWidth(paintD, Tools.getTime(forecastDatas.get(0).getTime(), "dd日"))/ 2,
						baseLine + timeGraduation + getFontHeight(paintD, Tools.getTime(forecastDatas.get(0).getTime(), "dd日"))
								+ getFontHeight(paintD, Tools.getTime(forecastDatas.get(0).getTime(), "HH时")) + 5,
						paintD);
				canvas.drawText(Tools.getTime(forecastDatas.get(changeDay).getTime(), "dd日"),
						R_internal_X / 2 + R_internal_X * changeDay-getFontWidth(paintD, Tools.getTime(forecastDatas.get(changeDay).getTime(), "dd日"))/ 2,
						baseLine + timeGraduation + getFontHeight(paintD, Tools.getTime(forecastDatas.get(changeDay).getTime(), "dd日"))
								+ getFontHeight(paintD, Tools.getTime(forecastDatas.get(changeDay).getTime(), "HH时")) + 5,
						paintD);
			}

			// Drawn last, so the bottom axis lies over the ends of the bars and the ticks.
			canvas.drawLine(0, baseLine, rightViewW, baseLine, paintY);// (绘制底边)
		}
	}


	/**
	 * Both panes are replaced on every onSizeChanged; these fields always point at the current
	 * panes, which changeView invalidates.
	 */
	private LiveLeftItemView liveLeftItemView;
	private LiveRightItemView liveRightItemView;
	
	//-----变量-----
	private List<LiveForecastBean.LiveSK> forecastDatas;//实况预报数据

	private Context mContext;
	private TextView tv_unit;
	private int type;// 预报类型
	private String unit;// 预报单位
	/**
	 * The number of slots visible without scrolling. It divides the visible right width in
	 * onSizeChanged, so it must not be 0.
	 */
	private int pageNum = 6;// 可视化数量（6小时）
	private int allPointNum;// 全部点个数
	/**
	 * graduation is reallocated with this length in onSizeChanged, so a new value takes effect at
	 * the next rebuild.
	 */
	private int graduationNum = 5;// 刻度个数（例如为5，则有0、1/5、2/5、3/5、4/5和5/5一共-6-个刻度数）
	private Paint paintX = new Paint();// x轴画笔
	private Paint paintY = new Paint();// y轴画笔
	private Paint paintG = new Paint();// 小刻度文本画笔
	private Paint paintD = new Paint();// 日期文本画笔
	private Paint paintC = new Paint();// 圆点画笔
	private Paint paintL = new Paint();// 图表线画笔
	private Paint paintT = new Paint();// 数字文本画笔
	private Paint paintS = new Paint();// 分割线画笔
	private Paint paintWarn = new Paint(Paint.ANTI_ALIAS_FLAG);// 警戒线画笔
    private Paint paintWarnText = new Paint();//警戒线文本
	/**
	 * Holds resource ids, not colours, indexed x, y, g, d, l, t as in setPaintColor. Index 4 is
	 * read during every draw to reset the chart line colour.
	 */
	private int[] paintColor = {R.color.colorBlack,R.color.colorBlack,R.color.colorBlack,R.color.colorBlack,R.color.colorBlack,R.color.colorBlack};// 画笔颜色,x、y、g、d、l、t
	private int style;// 预报样式
	/**
	 * Compared with raw values in the data's own unit, and used only when warningLineUpAndDown is
	 * 1 or -1.
	 */
	private float warningLine = -100;// 警戒线（数值）
	/**
	 * A colour resource id, resolved with getResources().getColor each time it is used.
	 */
	private int warningLineColor;// 警戒线颜色
	private int warningLineUpAndDown;// 警戒线上下(-1=低于、0=无、1=高于)
	/**
	 * Weights of the left and right panes in this layout; {1, 6} gives the labels one seventh of
	 * the width.
	 */
	private int[] proportionX = { 1, 6 };// x轴比例
	/**
	 * Weights of the blank top band, the chart band and the bottom band that holds the hour and
	 * date labels. onSizeChanged sums them to split the height.
	 */
	private float[] proportionY = { 10, 50, 15 };// y轴比例
	private String[] graduation = null;// 小刻度显示数据
	/**
	 * These starting values are reset by getGraduation before each scan.
	 */
	private float maxData = 0;// 最大数据
	private float minData = 10000;// 最小数据
	private float[] allPointData = null;// 全部数值
    private float viewH;//整个表格的高度
	private float baseTop;// 原点上方比例高度
	/**
	 * The y of minData, which is the bottom of the chart band.
	 */
	private float baseLine;// 原点高度
	private float interval_Y;// Y轴平分后的高度
	private float interval_G;// 小刻度之间的间隔距离
	/**
	 * Field initializers run after the LinearLayout constructor returns, so getContext() already
	 * returns the context here.
	 */
	private float timeGraduation = Tools.dip2px(getContext(), 3.5f);// 时间刻度的长度
	private float columnarW = Tools.dip2px(getContext(), 10);// 柱形的宽度
	private String dateDay = "";// 注释的日期
	/**
	 * Index of the first point whose day differs from the point before it; 0 when all points share
	 * a day.
	 */
	private int changeDay = 0;// 换天的位置
	/**
	 * Allocated with one entry per point only when type is wind, and filled by the right pane.
	 */
	private Bitmap[] windBitmaps = null;//风向图

//---变量end-----------

//---初始化---------
	public LiveTrendView(Context context) {
		super(context);
		mContext = context;
	}
//--------------------------------------------------------
    /**
     * 直接在创建时传参
     */
	public LiveTrendView(Context context,List<LiveForecastBean.LiveSK> datas, int pageNum, int graduationNum, int[] proportionX, float[] proportionY) {
		// The arrays are kept by reference, and a null keeps the defaults. Type and style are not
		// set here, so they stay 0 until setTypeAndStyle is called.
		super(context);
		mContext = context;
		forecastDatas = datas;
		this.pageNum = pageNum;
		this.graduationNum = graduationNum;
		if (proportionX != null) this.proportionX = proportionX;
		if (proportionY != null) this.proportionY = proportionY;
	}

//--------------------------------------------------------
    /**
     * 设置图表数据及比例
     * List<LiveForecastBean.LiveSK> datas：用于图表的数据
     * pageNum：一屏显示的点数
     * graduationNum：刻度个数
     * int[] proportionX：图表左右比例
     * float[] proportionY：Y轴比例（上方空白、图表高度、底部高度）
     */
	public void setData(List<LiveForecastBean.LiveSK> datas, int pageNum, int graduationNum, int[] proportionX, float[] proportionY) {
		// Only stores the settings; nothing is redrawn until the next size change or a call to
		// changeView.
		forecastDatas = datas;
		this.pageNum = pageNum;
		this.graduationNum = graduationNum;
		// The arrays are stored by reference; a null keeps the current ones, as in the constructor.
		if (proportionX != null) this.proportionX = proportionX;
		if (proportionY != null) this.proportionY = proportionY;
	}

//--------------------------------------------------------
    /**
     * 设置预报类型、样式及警戒线
     * int type：预报类型（降雨、风速、湿度、气压、气温、其他）
     */
    public void setTypeAndStyle(int type, int style, float warningLine, int warningLineColor,
			int upAndDown, boolean changeView) {
		
		this.type = type;
		this.style = style;
		this.warningLine = warningLine;
		this.warningLineColor = warningLineColor;
		this.warningLineUpAndDown = upAndDown;
		
		//------warning line------------
		DashPathEffect dPath = new DashPathEffect(new float[] { Tools.dip2px(mContext, 2), Tools.dip2px(mContext, 3) }, 1);
		paintWarn.setAntiAlias(true);// 锯齿不显示
		paintWarn.setStyle(Paint.Style.STROKE);// 线
		paintWarn.setStrokeWidth(Tools.dip2px(getContext(), 1f));
		paintWarn.setPathEffect(dPath);
		// The id is resolved immediately, so warningLineColor must be a valid colour resource even
		// when upAndDown is 0.
		paintWarn.setColor(getResources().getColor(warningLineColor));

        //------warning line text------------
        paintWarnText.setAntiAlias(true);// 锯齿不显示
        paintWarnText.setColor(getResources().getColor(warningLineColor));
        paintWarnText.setStyle(Paint.Style.FILL);// 实心
        paintWarnText.setStrokeWidth(Tools.dip2px(getContext(), 1.5f));//画笔宽度
        paintWarnText.setTextSize(Tools.dip2px(mContext, 12));

		// changeView needs the data to be set already and throws NullPointerException otherwise.
		if (changeView) {// 需要时立即刷新图表
			changeView();
		}
	}

//--------------------------------------------------------
    /**
     * 改变图表样式
     */
	public void changeView() {
		// The rebuild uses getWidth() and getHeight(), which are 0 until the view has been laid
		// out, so calling this earlier gives panes of zero size.
		if (forecastDatas == null) throw new NullPointerException("实况数据为空");
		// The panes are rebuilt at the current size, so the right pane's width and the wind
		// arrows follow the new data.
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());

		// These are the panes onSizeChanged has just made for the current data.
		liveLeftItemView.postInvalidate();
		liveRightItemView.postInvalidate();
	}

//--------------------------------------------------------
	/**
	 * 设置各画笔颜色及文字大小
	 */
	public void setPaintColor(int X_res, int Y_res, int G_res, int D_res, int L_res, int T_res, int G_size, int T_size) {
		// The colours are resource ids resolved immediately, and the dot paint follows the line
		// colour. The ids are kept in paintColor so the line colour can be restored after warning
		// segments.
		paintX.setColor(getResources().getColor(X_res));
		paintY.setColor(getResources().getColor(Y_res));
		paintG.setColor(getResources().getColor(G_res));
		paintD.setColor(getResources().getColor(D_res));
		paintL.setColor(getResources().getColor(L_res));
		paintT.setColor(getResources().getColor(T_res));
		paintG.setTextSize(Tools.dip2px(mContext, G_size));
		paintT.setTextSize(Tools.dip2px(mContext, T_size));
		paintC.setColor(getResources().getColor(L_res));
		paintColor = new int[] { X_res, Y_res, G_res, D_res, L_res, T_res };
	}

//--------------------------------------------------------
	/**
	 * 获取当前预报类型的单位
	 */
	public String getUnit() {
		String units = "";
		// For TYPE.other the text comes from setUnit and is null until that is called; any other
		// code returns the empty string.
		switch (type) {
		case TYPE.rain:
			units = "雨量(mm)";
			break;
		case TYPE.wind:
			units = "风速(m/s)";
			break;
		case TYPE.humidity:
			units = "湿度(%)";
			break;
		case TYPE.pressure:
			units = "气压(hPa)";
			break;
		case TYPE.temp:
			units = "气温(℃)";
			break;
		case TYPE.other:
			units = unit;
			break;
		}
		return units;
	}

//--------------------------------------------------------
    /**
     * 设置分割线样式、颜色
     */
	public void setSeparate(int color_Res, boolean isDashed) {
		// Only paintS's colour and dash change here; its width and style are set in onSizeChanged.
		paintS.setColor(getResources().getColor(color_Res));
		// 设置虚的直线
		if (isDashed) {
			DashPathEffect dPath = new DashPathEffect(new float[] { Tools.dip2px(mContext, 2), Tools.dip2px(mContext, 3) }, 1);
			paintS.setPathEffect(dPath);
		} else {
			paintS.setPathEffect(null);// 设置实的直线
		}
	}

//--------------------------------------------------------
    /**
     * 获取小刻度数据
     */
	public String[] getGraduation() {
		// Resets the range and rebuilds allPointData from the list for the current type, reading
		// each value with Tools.getFloat. Because the range starts at 0 and 10000, maxData never
		// ends below 0 and minData never above 10000; all-negative temperatures leave maxData at
		// 0. TYPE.other has no case, so its points stay 0 and the range keeps its starting values.
		maxData = 0;
		minData = 10000;
		int len = forecastDatas.size();
		allPointData = new float[len];

		for (int i = 0; i < len; i++) {
			switch (type) {
			case TYPE.rain:
				allPointData[i] = Tools.getFloat(forecastDatas.get(i).getRain(),0);
				if (Tools.getFloat(forecastDatas.get(i).getRain(),0) > maxData) maxData = Tools.getFloat(forecastDatas.get(i).getRain(),0);
				if (Tools.getFloat(forecastDatas.get(i).getRain(),0) < minData) minData = Tools.getFloat(forecastDatas.get(i).getRain(),0);
				break;

			case TYPE.wind:
				allPointData[i] = Tools.getFloat(forecastDatas.get(i).getWind(),0);
				if (Tools.getFloat(forecastDatas.get(i).getWind(),0) > maxData) maxData = Tools.getFloat(forecastDatas.get(i).getWind(),0);
				if (Tools.getFloat(forecastDatas.get(i).getWind(),0) < minData) minData = Tools.getFloat(forecastDatas.get(i).getWind(),0);
				break;

			case TYPE.humidity:
				allPointData[i] = Tools.getFloat(forecastDatas.get(i).getHumidity(),0);
				if (Tools.getFloat(forecastDatas.get(i).getHumidity(),0) > maxData) maxData = Tools.getFloat(forecastDatas.get(i).getHumidity(),0);
				if (Tools.getFloat(forecastDatas.get(i).getHumidity(),0) < minData) minData = Tools.getFloat(forecastDatas.get(i).getHumidity(),0);
				break;

			case TYPE.pressure:
				allPointData[i] = Tools.getFloat(forecastDatas.get(i).getPress(),0);
				if (Tools.getFloat(forecastDatas.get(i).getPress(),0) > maxData) maxData = Tools.getFloat(forecastDatas.get(i).getPress(),0);
				if (Tools.getFloat(forecastDatas.get(i).getPress(),0) < minData) minData = Tools.getFloat(forecastDatas.get(i).getPress(),0);
				break;

			case TYPE.temp:
				allPointData[i] = Tools.getFloat(forecastDatas.get(i).getTemp(),0);
				if (Tools.getFloat(forecastDatas.get(i).getTemp(),0) > maxData) maxData = Tools.getFloat(forecastDatas.get(i).getTemp(),0);
				if (Tools.getFloat(forecastDatas.get(i).getTemp(),0) < minData) minData = Tools.getFloat(forecastDatas.get(i).getTemp(),0);
				break;

			}
		}
		
		// The padding of 1 keeps the top value below the top of the chart band and gives a
		// non-zero range when all values are equal: with every value 5, the range runs from 5 to
		// 6.
		maxData += 1;// 预留高度
		// The labels split the range into graduationNum equal steps, starting one step above
		// minData. With min 2, max 9 and 5 steps they are 3.4, 4.8, 6.2, 7.6 and 9.0. The array
		// must already hold graduationNum entries; onSizeChanged allocates it just before this
		// call.
		for (int i = 0; i < graduationNum; i++) {
			graduation[i] = Tools.getTrim(minData + (maxData - minData) / graduationNum * (i + 1), "0.0");
		}
		return graduation;
	}

//--------------------------------------------------------
	/**
	 * 设置单位（当预报类型为TYPE.other时必须设置单位）
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * onSizeChanged中
	 * 分格，Y轴，X轴
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewH = h;//高
		// The data must be set before the first layout, or this throws.
		if (forecastDatas == null) throw new NullPointerException("实况数据为空");
		allPointNum = forecastDatas.size();
		
		graduation = new String[graduationNum];
		getGraduation();
		
		int len = proportionY.length;//默认为3
		int allProportion = 0;
		for (int i = 0; i < len; i++) {
			// allProportion is an int, so each float weight is truncated as it is added: {10, 50,
			// 15} sums to 75, but a weight of 10.5 would add only 10.
			allProportion += proportionY[i];
		}
		// With h=750 and weights {10, 50, 15}, interval_Y is 10, baseTop is 100 and baseLine is
		// 600. With 5 graduations, interval_G is 100, and the bottom 150 px hold the time and date
		// labels.
		interval_Y = 1.0f * viewH / allProportion;//将Y轴平均分
		interval_G = 1.0f * interval_Y * proportionY[1] / graduationNum;
		baseTop = interval_Y * proportionY[0];//相当于设置padding
		baseLine = interval_Y * (proportionY[0] + proportionY[1]);// 底线高度
		Tools.showLog("size=" + viewH + "*" + baseTop + "*" + baseLine + "*" + interval_Y * allProportion);
		
		//------x line------------
		paintX.setAntiAlias(true);// 设置抗锯齿
		paintX.setStyle(Paint.Style.FILL);// 实心
		paintX.setStrokeWidth(Tools.dip2px(getContext(), 1.5f));//画笔宽度
		paintX.setTextSize(Tools.dip2px(mContext, 14));
		//------y line-----------
		paintY.setAntiAlias(true);
		paintY.setStyle(Paint.Style.FILL);
		paintY.setStrokeWidth(Tools.dip2px(getContext(), 1.5f));
		paintY.setTextSize(Tools.dip2px(mContext, 14));
		//------g small text------
		paintG.setAntiAlias(true);// 设置抗锯齿
		paintG.setStyle(Paint.Style.FILL);
		paintG.setStrokeWidth(Tools.dip2px(getContext(), 1.5f));
		paintG.setTextSize(Tools.dip2px(mContext, 13));
		//------d date text--------------
		paintD.setAntiAlias(true);
		paintD.setStyle(Paint.Style.FILL);
		paintD.setStrokeWidth(Tools.dip2px(getContext(), 1.5f));
		paintD.setTextSize(Tools.dip2px(mContext, 14));
		//------c circle------------
		paintC.setAntiAlias(true);
		paintC.setStyle(Paint.Style.FILL);
		paintC.setStrokeWidth(Tools.dip2px(getContext(), 1.5f));
		paintC.setTextSize(Tools.dip2px(mContext, 14));
		//------s separate-------------
		paintS.setAntiAlias(true);
		paintS.setStyle(Paint.Style.STROKE);
		paintS.setStrokeWidth(Tools.dip2px(getContext(), 0.5f));
		//------l line------------
		paintL.setAntiAlias(true);
		// Bars are filled rectangles while curves and lines need a stroke, so paintL's style
		// follows whatever style was set before this call.
		if (style == STYLE.columnar) {
			paintL.setStyle(Paint.Style.FILL);
		} else {
			paintL.setStyle(Paint.Style.STROKE);
		}
		paintL.setStrokeWidth(Tools.dip2px(getContext(), 1.5f));
		paintL.setTextSize(Tools.dip2px(mContext, 14));
		//------t number text------
		paintT.setAntiAlias(true);
		paintT.setStyle(Paint.Style.FILL);
		paintT.setStrokeWidth(Tools.dip2px(getContext(), 1.5f));

		// The panes and the scroll view are recreated on every call, so the scroll position of the
		// old scroll view is dropped.
		removeAllViews();//移除一切view
		liveLeftItemView = new LiveLeftItemView(mContext);
		liveRightItemView = new LiveRightItemView(mContext);
		//添加左边的view
		addView(liveLeftItemView, new LayoutParams(0, h, proportionX[0]));
		//设置所有view的宽度
		int rightPaneWidth = proportionX[1] * w / (proportionX[0] + proportionX[1]) / pageNum
				* (allPointNum > pageNum ? allPointNum : pageNum);
		//添加能支持滚动不显示滚动条的view
		ScrollListenerHorizontalScrollView horizontalScrollView = new ScrollListenerHorizontalScrollView(mContext);
		// The scroll view shows one part of the wide right pane and lets the user pan across the
		// rest.
		horizontalScrollView.setHorizontalScrollBarEnabled(false);// 水平方向隐藏滑动条
		LinearLayout layout = new LinearLayout(mContext);
		horizontalScrollView.addView(layout);
		
		//------预先分配风向图------------
		if (type == TYPE.wind) {
			// Allocated before the right pane is laid out; the pane's onSizeChanged then fills it.
			windBitmaps = new Bitmap[allPointNum];
		}
		//日期
		dateDay = allPointNum > 0 ? Tools.getTime(forecastDatas.get(0).getTime(), "dd日") : "";
		// Only the first day change is recorded; the loop stops there. Without one it is 0.
		changeDay = 0;
		// Only the day-of-month strings of neighbouring points are compared.
		for (int i = 0; i < allPointNum - 1; i++) {
			if (!Tools.getTime(forecastDatas.get(i).getTime(), "dd").equals(
					Tools.getTime(forecastDatas.get(i + 1).getTime(), "dd"))) {
				changeDay = i + 1;
				break;
			}
		}
		
		// rightPaneWidth is the full width of the scrolling right pane. It is the right share of w,
		// split into pageNum slots, times max(allPointNum, pageNum). With w=700, proportionX {1, 6},
		// pageNum 6 and 24 points: 6*700/7=600, 600/6=100 per slot, so rightPaneWidth=2400.
		// Integer division truncates at each step.
		LayoutParams params = new LayoutParams(rightPaneWidth, h);

		// The right pane gets rightPaneWidth inside the scroll view's row, while the scroll view
		// itself takes the right weight of this layout's width.
		layout.addView(liveRightItemView, params);//这个view较宽
		//添加右边的View（支持横向滚动）
		addView(horizontalScrollView, new LayoutParams(0, h, proportionX[1]));

		// 延时重新布局
		handler.sendEmptyMessageDelayed(291, 200);

	}
	/**
	 * The panes are added during onSizeChanged, inside a layout pass or from changeView. Message
	 * 291, sent 200 ms later, asks for a fresh layout so the new children get laid out.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				// Runs on the thread whose Looper the Handler took when this view was constructed.
				requestLayout();
				break;
			}
		};
	};

//---------------------------------------
	/**
	 * @explain获取字符串宽度
	 * @param p 画笔
	 * @param str 字串
	 * @return文字长度
	 */
	private int getFontWidth(Paint p, String str) {
		// The width of the glyphs' bounding box from getTextBounds, which is tight around the
		// drawn pixels; null or empty text gives 0.
		int width = 0;
		if (str != null && !str.equals("")) {
			Rect rect = new Rect();
			int len = str.length();
			p.getTextBounds(str, 0, len, rect);
			width = rect.width();
		}
		return width;
	}

	/**
	 * @explain自动调节字体大小从而使字不会越界
	 * @param p 画笔
	 * @param str 字串
	 * @param len 文字限制长度
	 * @return文字大小
	 */
	private float getTextSize(Paint p, String str, float len) {
		// Shrinks the paint's size until str fits within len. Each pass subtracts 1 from size and
		// applies 65% of it to the paint. Starting at 20, the first pass sets 12.35 and, if the
		// text then fits, returns 19, the size before scaling. The paint keeps the reduced size.
		boolean isout = true;
		float size = p.getTextSize();
		while (isout) {
			size -= 1;
			p.setTextSize(size * 0.65f);
			if (getFontWidth(p, str) < len) {
				return size;
			}
		}
		return 0.0f;
	}

	/**
	 * @explain获取字符串高度
	 * @param p 画笔
	 * @param str 字串
	 * @return文字高度
	 */
	private int getFontHeight(Paint p, String str) {
		// The height of the glyphs' bounds, used to centre labels vertically; null or empty text
		// gives 0.
		int height = 0;
		if (str != null && !str.equals("")) {
			Rect rect = new Rect();
			int len = str.length();
			p.getTextBounds(str, 0, len, rect);
			height = rect.height();
		}
		return height;
	}
//----方法end-----------------

//---set----------------------
	public void setPaintX_Color(int X_res){
		// Each colour setter applies the colour at once and records the id in paintColor, but does
		// not invalidate the view.
		paintX.setColor(getResources().getColor(X_res));
		if(paintColor!=null&&paintColor.length>0) paintColor[0] = X_res;
	}
	public void setPaintY_Color(int Y_res){
		paintY.setColor(getResources().getColor(Y_res));
		if(paintColor!=null&&paintColor.length>1) paintColor[1] = Y_res;
	}
	public void setPaintG_Color(int G_res){
		paintG.setColor(getResources().getColor(G_res));
		if(paintColor!=null&&paintColor.length>2) paintColor[2] = G_res;
	}
	public void setPaintD_Color(int D_res){
		paintD.setColor(getResources().getColor(D_res));
		if(paintColor!=null&&paintColor.length>3) paintColor[3] = D_res;
	}
	public void setPaintL_Color(int L_res){
		// The dots share the line colour, and index 4 is the colour the drawing code resets the
		// line to after warning segments.
		paintL.setColor(getResources().getColor(L_res));
		paintC.setColor(getResources().getColor(L_res));
		if(paintColor!=null&&paintColor.length>4) paintColor[4] = L_res;
	}
	public void setPaintT_Color(int T_res){
		paintT.setColor(getResources().getColor(T_res));
		if(paintColor!=null&&paintColor.length>5) paintColor[5] = T_res;
	}
	public void setPaintG_Size(int G_size){
		// onSizeChanged sets paintG back to 13 dip, so this size lasts only until the next
		// rebuild; paintT's size is not reset there.
		paintG.setTextSize(Tools.dip2px(mContext, G_size));
	}
	public void setPaintT_Size(int T_size){
		paintT.setTextSize(Tools.dip2px(mContext, T_size));
	}
//---set end-----------------------------
	/**
	 * 缩放图片
	 * 
	 * @param bitmaps
	 * @param position位置
	 * @param res图片
	 * @param w宽度
	 * @param h高度
	 * @param degrees角度
	 */
	public void setBitmaps(Bitmap[] bitmaps, int position, int res, int w, int h, int degrees){
		// Scales by the smaller of the two ratios so the image fits the w×h box without
		// distortion: a 64×64 icon in a 60×27 box gives min(27/64, 60/64) ≈ 0.42. That scale and
		// the angle in degrees are passed to Tools.scaleBitmap.
		Bitmap bitmap = Tools.getResBitmapFor8888(mContext, res);
		int wh = bitmap.getHeight();
		int ww = bitmap.getWidth();
		float scaleWh = 1.0f * h / wh;
		float scaleWw = 1.0f * w / ww;
		float scale = scaleWh > scaleWw ? scaleWw : scaleWh;
		bitmaps[position] = Tools.scaleBitmap(bitmap, scale, degrees);
	}

//---set end--------------------	
//---------public final-------------------------------------
	public class TYPE {
		/**
		 * Type codes used by getUnit, getGraduation and the drawing code; 0, the default, matches
		 * none of them.
		 */
		public final static int rain = 1;// 预报类型（降雨、风速、湿度、气压、气温、其他）
		public final static int wind = 2;
		public final static int humidity = 3;
		public final static int pressure = 4;
		public final static int temp = 5;
		public final static int other = 6;

	}//--type end--------

	public class STYLE {
		/**
		 * Style codes for the chart's shape. Style 0 matches none of them, so no line or bar is
		 * drawn until a style is set.
		 */
		public final static int columnar = 0x0101;// 预报样式（柱型、弯曲、直线）
		public final static int bight = 0x0102;
		public final static int straight = 0x0103;
	}//--style end--------
//---------public final end----------------------------------	
}
