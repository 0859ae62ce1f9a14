/*
 * Adds nothing to HorizontalScrollView beyond two constructors, one for creation in code and one
 * for inflation with attributes.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller that LiveTrendView builds in code around its wide right-hand pane.
 */
public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {

    public ScrollListenerHorizontalScrollView(Context context) {
        super(context);
    }

    public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
