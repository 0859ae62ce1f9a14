/*
 * Variant of the base activity with no swipe layout, so onCreate only calls through to Activity.
 * startActivity and startActivityForResult add the slide-in from the right unless
 * canShowActivityAnim is false. onBackPressed and FinishActivity always add the slide-out.
 * setBack, setTitleText and fillView work on the subclass's content view, so they belong after
 * setContentView.
 */
package com.ixtavo.wuhan.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtavo.wuhan.R;
import com.tools.Tools;

public class BaseActivity2 extends Activity {
    /**
     * Checked only by the two start overrides; leaving the screen animates whatever its value.
     */
    public boolean canShowActivityAnim = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        if (this.canShowActivityAnim) {
            // Must directly follow the start call, or the platform ignores the override.
            overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.base_slide_remain);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        // Without braces this if governs just the single overridePendingTransition statement below
        // it.
        if (this.canShowActivityAnim)
            overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.base_slide_remain);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 0 means the activity coming back into view has no animation; only this one slides out.
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    /**
     * 左右切换效果
     */
    protected void FinishActivity() {
        // The slide-out override refers to this finish, so the order of these two calls matters.
        finish();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    /**
     * 返回按钮
     */
    protected void setBack() {
        // Throws NullPointerException if the current layout has no R.id.image_back.
        this.findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinishActivity();
            }
        });
    }
    /**
     * 设置头部标题
     **/
    protected void setTitleText(String text, View.OnClickListener click) {
        TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_title.setText(text);
        // A null click keeps whatever listener the title already had.
        if (click != null) {
            tv_title.setOnClickListener(click);
        }

    }
    /**
     * 状态栏
     * */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void fillView(View... views) {


        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The views are sized to the value from Tools.getBarHeight, each as a full-width strip
        // under the translucent status bar.
        int statusBarHeight = Tools.getBarHeight(this);
        // On API levels below 19, the method changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTheme(android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            for (int i = 0; i < views.length; i++) {
                // Each view needs layout params, i.e. a parent, or this throws; an empty argument
                // list only sets the theme and flag.
                views[i].getLayoutParams().width = LayoutParams.MATCH_PARENT;
                views[i].getLayoutParams().height = statusBarHeight;
            }
        }
    }
}
