/*
 * Lazily created singleton of view helpers: dp-to-pixel conversion, scaled resource bitmaps, and
 * the mapping between Calendar weekdays, the 1 (Monday) to 7 (Sunday) numbering and the weekday
 * characters. getWeekInt produces the numbering that getWeekFutureString takes as input.
 */
package com.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Calendar;

/**
 * Small helpers shared by views and adapters. Weekdays are numbered 1 (Monday) to 7 (Sunday).
 */
public class CollectionTools {
    private static final String[] WEEK = {"一", "二", "三", "四", "五", "六", "日"};
    /**
     * Created on the first getInstance call. getInstance is synchronized, so two threads cannot
     * each create one.
     */
    private static CollectionTools instance;

    private CollectionTools() {
    }

    public static synchronized CollectionTools getInstance() {
        if (instance == null) {
            instance = new CollectionTools();
        }
        return instance;
    }

    public int dip2px(Context context, int dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, which is 5 px, where plain truncation would give 4.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A drawable or mipmap scaled to width x height; null for id 0 or one that cannot be decoded. */
    public Bitmap getBitmapFromResource(Context context, int resId, int width, int height) {
        if (resId == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            return null;
        }
        // The true flag filters while scaling. The width and height are taken as given, so the
        // aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Day of the week of the calendar: 1 (Monday) to 7 (Sunday). */
    public int getWeekInt(Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 and Monday as 2. Monday (2) therefore becomes 1, Saturday
        // (7) becomes 6, and Sunday (1) becomes 7.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /** The weekday character shown after "周" for a day number 1 (Monday) to 7 (Sunday). */
    public String getWeekFutureString(int day) {
        // Day 7 maps to index 6. Days above 7 wrap around, so 8 gives Monday's character. Day must
        // be at least 1, because 0 would give index -1.
        return WEEK[(day - 1) % 7];
    }
}
