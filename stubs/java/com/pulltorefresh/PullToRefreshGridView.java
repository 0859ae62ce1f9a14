// Stand-in for Android-PullToRefresh (see PullToRefreshBase): a pull-to-refresh GridView. The grid
// takes the layout XML's attributes (columns, spacing, padding).
package com.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.ixtavo.wuhan.R;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context, attrs);
        gridView.setId(R.id.gridview);
        return gridView;
    }
}
