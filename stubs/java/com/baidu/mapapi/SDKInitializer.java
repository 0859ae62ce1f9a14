// Stand-in for Baidu's map SDK: its start-up call. The stand-in map needs no key, engine or
// native library, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
