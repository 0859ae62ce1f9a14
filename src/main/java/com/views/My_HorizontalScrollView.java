/*
 * Watches each gesture in dispatchTouchEvent before the scroller itself sees it. The down point is
 * stored, and the first move that travels more than 20 px mostly one way fixes flag for the rest
 * of the gesture. Only a horizontal decision calls requestDisallowInterceptTouchEvent, and every
 * event is still passed to HorizontalScrollView unchanged.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller for the forecast trend. Once a drag is mostly horizontal it asks its parents
 * (the refresh layout and the outer pager) not to take the gesture.
 */
public class My_HorizontalScrollView extends HorizontalScrollView {
    /**
     * Position of the last ACTION_DOWN; each move is measured from here, not from the previous
     * move.
     */
    private float x, y;
    // 0 = direction not decided yet, 1 = horizontal, 2 = vertical
    private int flag = 0;

    public My_HorizontalScrollView(Context context) {
        super(context);
    }

    public My_HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = ev.getX();
                y = ev.getY();
                flag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float xDistance = Math.abs(ev.getX() - x);
                float yDistance = Math.abs(ev.getY() - y);
                // Only the first decision counts: once flag is 1 or 2, later moves leave it and
                // the parents alone until the next down. Equal distances decide nothing.
                if (flag == 0) {
                    // 20 is raw pixels from getX, not dp.
                    if (xDistance > yDistance && xDistance > 20) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        flag = 1;
                    } else if (xDistance < yDistance && yDistance > 20) {
                        flag = 2;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
