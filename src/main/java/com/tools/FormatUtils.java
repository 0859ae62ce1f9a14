/*
 * Lazily created singleton that wraps Tools for dp conversion and time re-formatting, and measures
 * text with a Paint. The timeline drawing code uses it to size labels.
 */
package com.tools;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Text and time helpers for the radar timeline.
 */
public class FormatUtils {
    private static FormatUtils instance;

    private FormatUtils() {
    }

    public static synchronized FormatUtils getInstance() {
        if (instance == null) {
            instance = new FormatUtils();
        }
        return instance;
    }

    public float dip2px(Context context, int dpValue) {
        // Unlike CollectionTools.dip2px, this returns the float product without rounding. For
        // example, 10 dp at density 2.75 gives 27.5.
        return Tools.dip2px(context, dpValue);
    }

    /** Parses value with inPattern and formats it with outPattern; "" when it cannot be parsed. */
    public String getFormatTime(String inPattern, String value, String outPattern) {
        // The arguments are reordered for Tools.getTime, which takes the value first.
        return Tools.getTime(value, inPattern, outPattern);
    }

    /** Height of one line of CJK text in the paint's size. */
    public int getFontHeight(Paint paint) {
        Rect rect = new Rect();
        // Measures the ink bounds of one full-height CJK glyph. The result is the glyph's visible
        // height, not the font's line spacing.
        paint.getTextBounds("正", 0, 1, rect);
        return rect.height();
    }

    public int getFontWidth(Paint paint, String str) {
        // Null or empty text counts as 0 wide, with no measurement.
        if (str == null || str.length() == 0) {
            return 0;
        }
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        // This is the width of the ink bounds, which can be narrower than the advance width that
        // measureText reports.
        return rect.width();
    }
}
