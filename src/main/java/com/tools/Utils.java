/*
 * Reads a single application <meta-data> value from the manifest as a string, or null when there
 * is none.
 */
package com.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

    /** Value of an application &lt;meta-data&gt; entry, null when absent. */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            // Without GET_META_DATA, metaData is always null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(metaKey);
                // toString turns numeric values into text. For example, android:value="123", which
                // is stored as an Integer, comes back as "123".
                return value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Also reached when the app has no meta-data at all, or when the lookup of its own package
        // fails.
        return null;
    }
}
