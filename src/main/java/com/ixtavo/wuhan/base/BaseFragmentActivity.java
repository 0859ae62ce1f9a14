/*
 * FragmentActivity base for screens that use the swipe layout and the right-side slide animations.
 * startActivity always adds the slide-in, since no flag is checked there, and
 * startActivityForResult is not overridden. canShowAnim gates only the slide-out on back press,
 * while FinishActivity always slides out. setBack, setTitleText and fillView read the subclass's
 * content view, so they run after setContentView.
 */
package com.ixtavo.wuhan.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtavo.wuhan.R;
import com.tools.Tools;
import com.views.SwipeBackLayout;

public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Read only by onBackPressed; subclasses set it false to close without the slide-out.
     */
    protected boolean canShowAnim = true;
    protected SwipeBackLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Root of R.layout.base must be a SwipeBackLayout or the cast fails; it is attached before
        // any subclass sets its own content.
        layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base, null);
        layout.attachToActivity(this);

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        // Unconditional here, unlike the Activity base classes, so every startActivity from this
        // class slides in.
        overridePendingTransition(R.anim.base_slide_right_in,
                R.anim.base_slide_remain);
    }


    /**
     * 返回按钮
     */
    protected void setBack() {
        // Requires R.id.image_back in the content view; otherwise findViewById returns null and
        // this throws.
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
        // Skipped for null, so an earlier title listener survives.
        if (click != null) {
            tv_title.setOnClickListener(click);
        }

    }

    /**
     * 左右切换效果
     */
    protected void FinishActivity() {
        // The transition override must come right after finish for it to apply.
        finish();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    /**
     * 状态栏
     *
     * @param views
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void fillView(View... views) {


        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = Tools.getBarHeight(this);
        // Below API 19, the views keep their sizes and no flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTheme(android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            for (int i = 0; i < views.length; i++) {
                // Views without a parent have null layout params and would throw here.
                views[i].getLayoutParams().width = LayoutParams.MATCH_PARENT;
                views[i].getLayoutParams().height = statusBarHeight;
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When canShowAnim is false, the platform's default transition is used.
        if (canShowAnim) {
            overridePendingTransition(0, R.anim.base_slide_right_out);
        }
    }
}
