// Stand-in for Android-PullToRefresh, a library the app had copied in under com.pulltorefresh and
// that is served nowhere: a small working replacement with the members the app calls. A vertical
// layout holds the refreshable view between a start (header) and an end (footer) loading layout.
// Dragging down while the view shows its top, or up while it shows its bottom (Mode.BOTH only),
// pulls the loading layout out; let go beyond its refreshing height and it refreshes: the layout
// stays out with a spinner and the OnRefreshListener2 is called, until onRefreshComplete().
// The labels are the pull_to_refresh_* strings.
package com.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtavo.wuhan.R;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {
    /**
     * Only two modes are defined here. The library's Mode also has DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        PULL_FROM_START,
        BOTH
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The layout comes out by this part of the finger's travel. */
    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;
    private final int refreshingHeight;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    // The layout being pulled out; null when no pull goes on.
    private LoadingLayout pulled;
    private float downY;
    private boolean refreshing;

    /**
     * No ptr* layout attributes are read here, so the mode changes only through setMode. The
     * library's constructor reads ptrMode and its other styled attributes from the layout XML.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The padding in the layout XML goes to the refreshable view, built from the same attributes.
        setPadding(0, 0, 0, 0);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshingHeight = (int) (60 * getResources().getDisplayMetrics().density);
        headerLayout = new LoadingLayout(context, R.string.pull_to_refresh_pull_label,
                R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_refreshing_label);
        footerLayout = new LoadingLayout(context, R.string.pull_to_refresh_footer_pull_label,
                R.string.pull_to_refresh_footer_release_label, R.string.pull_to_refresh_footer_refreshing_label);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addHeaderLayout(headerLayout);
        addView(footerLayout);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Puts the header above the refreshable view; a list puts it in its header row instead. */
    void addHeaderLayout(View header) {
        addView(header, 0);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Shows the header refreshing and calls onPullDownToRefresh, as a pull down would. */
    public void setRefreshing() {
        if (!refreshing) {
            refresh(headerLayout);
        }
    }

    /**
     * Both layouts are reset and refreshing is cleared even when no refresh is running. The
     * library's onRefreshComplete does nothing unless it is refreshing.
     */
    public void onRefreshComplete() {
        refreshing = false;
        headerLayout.show(0, headerLayout.pullLabel, false);
        footerLayout.show(0, footerLayout.pullLabel, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulled = null;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pulled == null) {
            startPull(event.getY());
        }
        return pulled != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulled = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulled == null) {
                    startPull(event.getY());
                }
                if (pulled != null) {
                    int height = pullHeight(event.getY());
                    pulled.show(height, height >= refreshingHeight ? pulled.releaseLabel : pulled.pullLabel, false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulled != null && pullHeight(event.getY()) >= refreshingHeight) {
                    refresh(pulled);
                } else if (pulled != null) {
                    pulled.show(0, pulled.pullLabel, false);
                }
                pulled = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pulled != null) {
                    pulled.show(0, pulled.pullLabel, false);
                }
                pulled = null;
                break;
        }
        return true;
    }

    private void startPull(float y) {
        if (refreshing) {
            return;
        }
        if (y - downY > touchSlop && isAtStart(refreshableView)) {
            pulled = headerLayout;
        } else if (downY - y > touchSlop && mode == Mode.BOTH && isAtEnd(refreshableView)) {
            pulled = footerLayout;
        }
    }

    private int pullHeight(float y) {
        return (int) (Math.abs(y - downY) / FRICTION);
    }

    private void refresh(LoadingLayout layout) {
        refreshing = true;
        layout.show(refreshingHeight, layout.refreshingLabel, true);
        if (listener != null) {
            if (layout == headerLayout) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    /** Whether a list or grid shows its first item at its top. */
    static boolean isAtStart(AbsListView view) {
        return view.getChildCount() == 0
                || view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
    }

    /** Whether a list or grid shows its last item at its bottom. */
    static boolean isAtEnd(AbsListView view) {
        return view.getChildCount() == 0
                || view.getLastVisiblePosition() == view.getCount() - 1
                && view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getHeight() - view.getPaddingBottom();
    }

    /** The label and spinner at one end; hidden when not pulled out. */
    private static class LoadingLayout extends LinearLayout {
        final int pullLabel;
        final int releaseLabel;
        final int refreshingLabel;
        private final ProgressBar progress;
        private final TextView label;

        LoadingLayout(Context context, int pullLabel, int releaseLabel, int refreshingLabel) {
            super(context);
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            this.refreshingLabel = refreshingLabel;
            setGravity(Gravity.CENTER);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            label = new TextView(context);
            label.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
            addView(progress);
            addView(label);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            show(0, pullLabel, false);
        }

        /**
         * The height changes in one step, and the layout shows only a label and, while refreshing,
         * a spinner, with no indicator image. The library scrolls its loading layout back smoothly
         * on release and on completion.
         */
        void show(int height, int text, boolean spinning) {
            getLayoutParams().height = height;
            setVisibility(height > 0 ? VISIBLE : GONE);
            label.setText(text);
            progress.setVisibility(spinning ? VISIBLE : GONE);
            requestLayout();
        }
    }
}
