package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ixtavo.wuhan.R;
import com.tools.CollectionTools;

/**
 * 空气质量指数颜色条
 */
public class AirQualityIndexView extends View {
    private Context mContext;
    private Paint mPaint;
    private int mLine_height;
    private int[] mColors={R.color.color_air0, R.color.color_air1, R.color.color_air2,
            R.color.color_air3, R.color.color_air4, R.color.color_air5};
    private String[] mTexts= {"0", "50", "100", "150", "200", "300"};
    private int color_w;

    public AirQualityIndexView(Context context) {
        super(context);
        init(context);
    }

    public AirQualityIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AirQualityIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mContext=context;
        mPaint=new Paint();
        mLine_height= CollectionTools.getInstance().dip2px(context, 6);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mWidth=MeasureSpec.getSize(widthMeasureSpec);//总宽
        int mHeight=mLine_height+CollectionTools.getInstance().dip2px(mContext, 10);//高
        setMeasuredDimension(mWidth, mHeight);
        color_w=(mWidth-CollectionTools.getInstance().dip2px(mContext, 10)*2)/mColors.length;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int blank=CollectionTools.getInstance().dip2px(mContext, 10);//左右边距
        mPaint.setStrokeWidth(mLine_height);
        for (int i=0;i<mColors.length;i++){
            int startW=color_w*i+blank;
            int endW=startW+color_w;
            mPaint.setColor(ContextCompat.getColor(mContext, mColors[i]));
            canvas.drawLine(startW, mLine_height, endW, mLine_height, mPaint);
        }
        mPaint.setColor(Color.parseColor("#FFFFFF"));
        mPaint.setTextSize(CollectionTools.getInstance().dip2px(mContext, 10));
    }
}
