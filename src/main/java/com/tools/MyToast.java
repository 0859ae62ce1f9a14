/*
 * Shows a centred toast with text size 18, reusing one static Toast across all instances, so a new
 * message replaces the current one instead of queueing. Showing is skipped while the app's process
 * is not in the foreground. Any exception is swallowed, so a failure is silent.
 */
package com.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class MyToast extends Activity {

	// 全局Toast，默认为null
	private static Toast appToast = null;
	private String content = "";
	public MyToast(Context context, String text, int time) {
		super();
		try {
			if (context != null) {
				if (appToast == null) {
					// 为空时创建全局Toast
					new Toast(context);
					// Built from the application context, so the static Toast does not keep the
					// caller's context. Later calls only update the duration and text.
					appToast = Toast.makeText(context.getApplicationContext(), text, time);
				} else {
					// 全局Toast的时间和内容设置一下即可
					appToast.setDuration(time);
					appToast.setText(text);
				}
				// 获取吐丝的布局，这里为LinearLayout及可，这样就可以获取TextView了
				LinearLayout layout = (LinearLayout) appToast.getView();
				TextView tv = (TextView) layout.findViewById(android.R.id.message);
				tv.setTextSize(18);
				appToast.setGravity(Gravity.CENTER, 0, 0);
				if(!isBackground(context)){
					appToast.show();
				}
			}
		} catch (Exception e) {
		}

	}
	
	public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Returns true unless this package's process is found with foreground importance, so a
        // missing entry also counts as background.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }
}
