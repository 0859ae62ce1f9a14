// Stand-in for Baidu's push SDK: starting the push service. There is no push server here, so it
// does nothing and no message ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
