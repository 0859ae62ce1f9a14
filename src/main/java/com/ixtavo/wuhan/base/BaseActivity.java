/*
 * Base activity for screens that slide in from the right and slide out to the right. Each call to
 * startActivity or startActivityForResult plays the slide-in right after the start, unless
 * canShowActivityAnim is false. Back presses and FinishActivity always play the slide-out. setBack
 * and setTitleText look up R.id.image_back and R.id.tv_title in the subclass's content view, so
 * they must run after setContentView. fillView sizes placeholder views to the status bar height on
 * API 19 and later.
 */
package com.ixtavo.wuhan.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtavo.wuhan.R;
import com.tools.Tools;
import com.views.SwipeBackLayout;

public class BaseActivity extends Activity {


    /**
     * Inflated from R.layout.base and attached to this activity in onCreate, so subclasses can use
     * it once super.onCreate has returned.
     */
    protected SwipeBackLayout layout;
    /**
     * Gates only the two start overrides; onBackPressed and FinishActivity animate regardless of
     * this flag.
     */
    public boolean canShowActivityAnim = true;
    //左右切换动画效果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the root of R.layout.base to be a SwipeBackLayout, otherwise this
        // throws ClassCastException.
        layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base, null);
        layout.attachToActivity(this);

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

    }


    /**
     * 重写intent 意图 实现左右切换动画
     * @param intent
     */
    @Override
    public void startActivity(Intent intent) {

        super.startActivity(intent);
        if (this.canShowActivityAnim) {
            // overridePendingTransition only applies when it is called right after the start, so
            // it must follow super.startActivity. The new screen slides in while this one stays
            // put.
            overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.base_slide_remain);


        }
    }

    /**
     * 重写有参数的返回值 意图
     * @param intent
     * @param requestCode
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (this.canShowActivityAnim)
            overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.base_slide_remain);
    }

    /**
     * 左右切换效果
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // An enter animation of 0 leaves the revealed activity still, so only the closing one
        // slides out to the right.
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    /**
     * 左右切换效果
     */
    protected void FinishActivity() {
        // finish runs first because the transition override applies to the finish that comes just
        // before it.
        finish();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    /**
     * 返回按钮
     */
    protected void setBack() {
        // A layout without R.id.image_back makes findViewById return null, and setting the
        // listener then throws NullPointerException.
        this.findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinishActivity();
            }
        });
    }

    /**
     * 设置头部标题
     */
    protected void setTitleText(String text, View.OnClickListener click) {
        TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_title.setText(text);
        // A null listener leaves any listener set earlier on the title in place.
        if (click != null) {
            tv_title.setOnClickListener(click);
        }

    }

    /**
     * 状态栏
     * @param views
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void fillView(View... views) {


        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Each view becomes a full-width strip exactly as tall as the value Tools.getBarHeight
        // returns.
        int statusBarHeight = Tools.getBarHeight(this);
        // Below API 19 nothing changes: no flag is set, the theme stays and no view is resized.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTheme(android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            for (int i = 0; i < views.length; i++) {
                // getLayoutParams is null for a view without a parent, so each view must already
                // sit in a layout. With an empty array, only the theme and flag are applied.
                views[i].getLayoutParams().width = LayoutParams.MATCH_PARENT;
                views[i].getLayoutParams().height = statusBarHeight;
            }
        }
    }


}
