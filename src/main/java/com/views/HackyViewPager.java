/*
 * Both touch paths of the pager run through ViewPager unchanged. An IllegalArgumentException
 * thrown by either is caught, and that one event is reported as not taken.
 */
package com.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager for the full-screen zoomable images. When a page handles a pinch, ViewPager can be given
 * a pointer index that no longer exists and throws IllegalArgumentException; that touch is
 * dropped instead of crashing.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False here means the pager does not intercept, so the event goes on to the page
            // under the finger.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The exception is not rethrown, so only this event is lost.
            return false;
        }
    }
}
