/*
 * Minimal FragmentActivity base without the swipe layout or header helpers. startActivity always
 * adds the slide-in from the right. onBackPressed adds the slide-out only while canShowAnim is
 * true. On API 19 and later, fillView makes the status bar translucent and sizes the given views
 * to its height.
 */
package com.ixtavo.wuhan.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.ixtavo.wuhan.R;
import com.tools.Tools;

public class BaseFragmentActivity2 extends FragmentActivity {
    /**
     * Only onBackPressed checks this; startActivity animates whatever its value.
     */
    protected boolean canShowAnim = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

            // Not gated by canShowAnim; the override must directly follow the start to take
            // effect.
            overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.base_slide_remain);
        }


    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * 沉浸式状态栏
     *
     * @param views
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void fillView(View... views) {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Height for each view comes from Tools.getBarHeight; each view also gets full width.
        int statusBarHeight = Tools.getBarHeight(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTheme(android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            for (int i = 0; i < views.length; i++) {
                // A view with no parent has null layout params, and this line would throw.
                views[i].getLayoutParams().width = LayoutParams.MATCH_PARENT;
                views[i].getLayoutParams().height = statusBarHeight;
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (canShowAnim) {
            // Enter animation 0 keeps the returning screen still while this one slides out.
            overridePendingTransition(0, R.anim.base_slide_right_out);
        }
    }
}
