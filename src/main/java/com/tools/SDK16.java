/*
 * Forwards a runnable to View.postOnAnimation, which runs it on the next animation frame.
 */
package com.tools;

import android.annotation.TargetApi;
import android.view.View;

/**
 * android 4.1开始增加的postOnAnimation
 * */
@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
