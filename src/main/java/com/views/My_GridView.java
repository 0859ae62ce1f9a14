/*
 * Replaces the parent's height constraint with an AT_MOST spec large enough that GridView sizes
 * itself to all of its rows. The width spec is passed through unchanged.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid placed inside scrolling pages: it measures itself tall enough for all its rows, so it never
 * scrolls on its own and the page scrolls instead.
 */
public class My_GridView extends GridView {

    public My_GridView(Context context) {
        super(context);
    }

    public My_GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size makes GridView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is shifted right by 2 because MeasureSpec keeps its mode in the top two bits.
        // Any larger size would spill into the mode bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
