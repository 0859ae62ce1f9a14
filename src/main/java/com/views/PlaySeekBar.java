/*
 * Overrides only onTouchEvent and returns false for every event, so a touch never moves the thumb.
 * Progress changes through calls made in code.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Radar timeline: max is the last frame index and progress the frame on screen, both set by the
 * radar page as frames play. Nothing seeks on a drag, so touches are ignored and the thumb always
 * marks the frame shown.
 */
public class PlaySeekBar extends SeekBar {

    public PlaySeekBar(Context context) {
        super(context);
    }

    public PlaySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
