/*
 * Maps text codes to images in the app's mipmap folder by building a resource name such as day_7
 * or main_item_X and resolving it with Resources.getIdentifier against the app's package. Setter
 * variants apply the id to an ImageView, using ic_logo or 0 if the lookup throws. Getter variants
 * return the id, which is 0 when no resource matches.
 */
package com.tools;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixtavo.wuhan.R;

/**
 * 资源图片调用类
 */
public class ResourceUtils {

    /**
     * When no resource matches, getIdentifier returns 0, and that id is applied to the view as it
     * is.
     */
    public static void setDayImgResource(Context context, ImageView imageview, String title) {
        String imagePathName = "day_" + title;
        try {
            int resId = context.getResources().getIdentifier(imagePathName, "mipmap", context.getPackageName());
            imageview.setImageResource(resId);
        } catch (Exception e) {
            imageview.setImageResource(0);
        }
    }
    public static int getDayImgResource(Context context, String title, boolean isWhite) {

        // Empty or dash titles give 0 without any lookup.
        if (TextUtils.isEmpty(title) || "-".equals(title)) {
            return 0;
        }
        // Numeric titles are normalized through int parsing, so "07" looks up day_7; non-numeric
        // titles pass through unchanged.
        try {
            int i = Integer.parseInt(title);
            title = "" + i;
        } catch (Exception e) {
        }

        String imagePathName = "day_" + title;
        // isWhite selects the variant with an _w suffix, e.g. day_7_w.
        if (isWhite) {
            imagePathName += "_w";
        }
        int resId = 0;
        try {
            resId = context.getResources().getIdentifier(imagePathName, "mipmap", context.getPackageName());
            if (resId < 0) {
                resId = 0;
            }
        } catch (Exception e) {
        }
        return resId;
    }

    public static void setImgResource(Context context, ImageView imageview, String prefixName,String name) {
        String imagePathName = prefixName + name;
        try {
            int resId = context.getResources().getIdentifier(imagePathName, "mipmap", context.getPackageName());
            imageview.setImageResource(resId);
        } catch (Exception e) {
            imageview.setImageResource(R.mipmap.ic_logo);
        }
    }

    public static void setMainListItemImgResource(Context context, ImageView imageview, String code) {
        String imagePathTitle = "main_item_" + code;
        try {
            int resId = context.getResources().getIdentifier(imagePathTitle, "mipmap", context.getPackageName());
            imageview.setImageResource(resId);
        } catch (Exception e) {
            imageview.setImageResource(R.mipmap.ic_logo);
        }
    }

    public static int getImgResource(Context context, String prefixName,String name) {
        int resId = 0;
        // An empty prefix or name returns 0 without a lookup.
        if(TextUtils.isEmpty(prefixName))return resId;
        if(TextUtils.isEmpty(name))return resId;
        String title = prefixName + name;
        try {
            resId = context.getResources().getIdentifier(title, "mipmap", context.getPackageName());
        } catch (Exception e) {
        }
        return resId;
    }

    /**
     * defaultId is returned only for an empty prefix or name. A failed lookup still returns 0.
     */
    public static int getImgResource(Context context, String prefixName,String name ,int defaultId) {
        int resId = defaultId;
        if(TextUtils.isEmpty(prefixName))return resId;
        if(TextUtils.isEmpty(name))return resId;
        String title = prefixName + name;
        try {
            resId = context.getResources().getIdentifier(title, "mipmap", context.getPackageName());
        } catch (Exception e) {
        }
        return resId;
    }

}
