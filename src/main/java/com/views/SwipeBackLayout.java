/*
 * Once attachToActivity has run, sits between the decor view and the activity's content. It claims
 * a gesture only when ACTION_DOWN lands within mEdgeSize of the left edge and the finger then
 * moves right past the touch slop by more than it moves vertically. During the drag the whole
 * layout is scrolled by a negative x so its child follows the finger. On release, a Scroller
 * animates the scroll back to 0 through computeScroll unless the activity is finishing.
 */
package com.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.ixtavo.wuhan.R;

/**
 * Root of R.layout.base. attachToActivity moves the activity's window content into this layout.
 * A drag to the right that starts at the left edge moves the content with the finger; released
 * past a third of the width it acts as the back key; where the activity stays, the content slides back.
 */
public class SwipeBackLayout extends FrameLayout {
    // Only drags starting this close to the left edge are taken, so maps, pagers and scrollers
    // inside the screen keep their own horizontal drags.
    private static final int EDGE_SIZE_DP = 30;

    private Activity mActivity;
    private Scroller mScroller;
    private int mTouchSlop;
    private int mEdgeSize;
    private float mDownX, mDownY;
    /**
     * Set on each down; a gesture that started outside the edge strip is never taken, however it
     * moves.
     */
    private boolean mEdgeDown;
    /**
     * True from the move that passes the slop until up or cancel, so later moves scroll without
     * re-checking direction.
     */
    private boolean mDragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Converts 30 dp to pixels with rounding: density 2.0 gives 60 px, density 1.5 gives 45.
        mEdgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Call in onCreate before setContentView: the decor view's content (its child 0, which holds
     * the content frame that setContentView fills later) becomes this layout's child, and this
     * layout takes its place in the decor view.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        // The content must leave the decor before addView, because a view that still has a parent
        // cannot be added to another.
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every down resets state through down() and is never intercepted, so children
                // still get taps. Interception only happens on a later move, once isDragStart
                // agrees.
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragStart(ev)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch; keep the gesture if it is at the edge.
                down(ev);
                // False for a down outside the edge strip lets the rest of the gesture go
                // elsewhere; true keeps the moves coming here.
                return mEdgeDown;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || isDragStart(ev)) {
                    // Only rightward offsets apply, and a finger back left of its down point
                    // clamps to 0. A 120 px drag gives scrollX -120, which draws the child 120 px
                    // to the right.
                    scrollTo(-(int) Math.max(0, ev.getX() - mDownX), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // On a 1080 px wide layout the release must be past 360 px (scrollX below
                    // -360). A cancel never counts as a back, whatever the distance.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && -getScrollX() > getWidth() / 3) {
                        // A swipe back is a back: the activity's own back handling decides.
                        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        // If the activity is not finishing after the back key, control falls
                        // through to the slide back below.
                        if (mActivity.isFinishing()) {
                            // Same exit as the base activities' FinishActivity.
                            mActivity.overridePendingTransition(0, R.anim.base_slide_right_out);
                            // Returns without starting the Scroller, so the content stays where
                            // the finger left it while the exit animation runs.
                            return true;
                        }
                    }
                    // Scrolls by the negative of the current offset, back to 0; invalidate starts
                    // the computeScroll loop.
                    mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
                    invalidate();
                }
                return true;
        }
        // Any other action, such as a second finger, is consumed with no effect.
        return true;
    }

    private void down(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mEdgeDown = mDownX < mEdgeSize;
        mDragging = false;
    }

    private boolean isDragStart(MotionEvent ev) {
        if (mEdgeDown && !mDragging) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            if (dx > mTouchSlop && dx > Math.abs(dy)) {
                mDragging = true;
                // Stops ancestors from taking the gesture once this layout has claimed it.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame moves to the Scroller's next position and requests another frame until
            // the animation reports it is done.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
}
