/*
 * Opens WarnListActivity with the warnings of the city on screen when the warning area is tapped.
 * The fragment sets the current city code on each page change, and setWarnForecast replaces the
 * stored list only when its city matches that code. A click copies the stored list into a reused
 * ArrayList extra, so a null or empty list sends an empty list.
 */
package com.ixtavo.wuhan.fargments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bean.WarnBean;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.activitys.WarnListActivity;

import java.util.ArrayList;
import java.util.List;

public class WarnOnClickListener implements View.OnClickListener {

    private Context context;
    private List<WarnBean> warnList ;
    private String currentCityCode; //当前城市code

    public void setCurrentCityCode(String currentCityCode) {
        this.currentCityCode = currentCityCode;
    }

    /**
     * Reused on every click and cleared first, so warnings from a previous tap are not carried
     * over.
     */
    private ArrayList warnListExtra = null;
    public WarnOnClickListener(Context context,List<WarnBean> warnList){
        this.context = context ;
        this.warnList = warnList ;
        warnListExtra = new ArrayList();
    }

    public void setContext(Context context){
        this.context = context ;
    }
    /**
     * 更新预警信号接口
     * @param warnList
     */
    public void setWarnForecast(String cityCode,List<WarnBean> warnList){
        // TextUtils.equals treats two nulls as equal, so before any city is set, a null city code
        // is still accepted.
        if(TextUtils.equals(currentCityCode,cityCode)){
            this.warnList = warnList ;
        }
    }
    @Override
    public void onClick(View v) {
        Intent intent = null ;
        switch (v.getId()){
            case R.id.layoutRL_warn:
                intent = new Intent(context, WarnListActivity.class);
                warnListExtra.clear();
                if(warnList!=null&&warnList.size()>0){
                    warnListExtra.addAll(warnList);
                }
                intent.putExtra("warnList",warnListExtra);
                intent.putExtra("title","预警信号");
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
                break ;

        }
    }
}
