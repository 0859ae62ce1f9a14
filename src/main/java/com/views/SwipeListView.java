/*
 * Tracks each gesture in two phases. onInterceptTouchEvent records the down point and the touched
 * row and closes any other open row. checkDirection, called from both interception and
 * onTouchEvent, then commits the gesture once to a horizontal swipe or a vertical scroll. A swipe
 * scrolls the row view itself between 0 and mRightViewWidth, and mOpenView remembers the one row
 * left fully open. ListView's own touch handling gets a synthetic ACTION_CANCEL when a swipe takes
 * over and when it ends, so a swipe never turns into a row click.
 */
package com.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List whose rows slide left to show a hidden view on their right, getRightViewWidth() wide (the
 * adapter places that view just past the row's right edge). A row follows a horizontal drag and on
 * release snaps open when more than half of the right view shows, closed otherwise. Only one row
 * is open at a time; a touch on another row, a vertical scroll or a data change closes it. Taps
 * still reach the row's children.
 */
public class SwipeListView extends ListView {
    /**
     * Converted at construction: 80 dp is 160 px at density 2.0.
     */
    private static final int RIGHT_VIEW_WIDTH_DP = 80;

    private int mRightViewWidth;
    private int mTouchSlop;
    private float mDownX, mDownY;
    // row under the finger, and the row left open
    private View mTouchView;
    private View mOpenView;
    /**
     * Row's scrollX when the swipe began, so dragging an open row right closes it from 160 rather
     * than jumping from 0.
     */
    private int mStartScrollX;
    /**
     * At most one of mSwiping and mScrolling is set per gesture; both are cleared on each down.
     */
    private boolean mSwiping;
    private boolean mScrolling;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRightViewWidth = (int) (RIGHT_VIEW_WIDTH_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            // Rows are rebound after a change (e.g. a deleted city), so an open row would show
            // another city's right view.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    closeOpenView();
                }

                @Override
                public void onInvalidated() {
                    closeOpenView();
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mScrolling = false;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position turns it into a child index. A down between rows or below the last row
                // leaves mTouchView null, which disables swiping for this gesture.
                mTouchView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                // A down on the open row itself keeps it open, so it can be dragged closed or its
                // right view tapped.
                if (mOpenView != null && mOpenView != mTouchView) {
                    closeOpenView();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepting at the swipe's first move takes the rest of the gesture from the
                // row's children; before that, taps reach them.
                if (checkDirection(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Saved before checkDirection, so the cancel below is sent only when the swipe is
                // decided here, by an event the list was already handling itself.
                boolean wasSwiping = mSwiping;
                if (checkDirection(ev)) {
                    if (!wasSwiping) {
                        // The list had the touch itself: drop its pressed row and pending click.
                        cancelListTouch(ev);
                    }
                    // A finger moving left raises scrollX: with mStartScrollX 0 and the finger 50
                    // px left of its down point, scrollX is 50. The clamp keeps the row from
                    // sliding right or past its right view.
                    int scrollX = mStartScrollX - (int) (ev.getX() - mDownX);
                    mTouchView.scrollTo(Math.max(0, Math.min(mRightViewWidth, scrollX)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // The snap threshold is half the right view: at 160 px, a release at 81 opens
                    // fully and 80 closes.
                    if (mTouchView.getScrollX() > mRightViewWidth / 2) {
                        mTouchView.scrollTo(mRightViewWidth, 0);
                        mOpenView = mTouchView;
                    } else {
                        mTouchView.scrollTo(0, 0);
                        // Closing the row that was open clears mOpenView; closing a row that was
                        // never open leaves mOpenView as it is.
                        if (mOpenView == mTouchView) {
                            mOpenView = null;
                        }
                    }
                    // The up never reaches ListView; it gets a cancel instead, so the ending swipe
                    // is not taken as a click.
                    cancelListTouch(ev);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Decides once per gesture whether the drag is horizontal (the row swipes) or vertical (the
     * list scrolls). Returns true while the row swipes.
     */
    private boolean checkDirection(MotionEvent ev) {
        if (!mSwiping && !mScrolling && mTouchView != null) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            if (dx > mTouchSlop && dx > dy) {
                mSwiping = true;
                mStartScrollX = mTouchView.getScrollX();
                // Keeps parents such as a pager from taking the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (dy > mTouchSlop) {
                mScrolling = true;
                // A vertical scroll closes the open row, even when the drag began on that row.
                closeOpenView();
            }
        }
        return mSwiping;
    }

    private void cancelListTouch(MotionEvent ev) {
        // A copy with its action replaced, so the caller's event keeps its own action; the copy is
        // recycled after use.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // Calls the superclass directly so the cancel bypasses this class's swipe handling.
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void closeOpenView() {
        if (mOpenView != null) {
            // Resets the row's scroll at once, with no animation.
            mOpenView.scrollTo(0, 0);
            mOpenView = null;
        }
    }
}
