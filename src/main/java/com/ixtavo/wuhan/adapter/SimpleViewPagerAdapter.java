/*
 * instantiateItem picks the view for a position by modulo, detaches it from any earlier parent and
 * adds it to the pager; destroyItem removes it again. The view itself serves as the page key and
 * is checked by identity.
 */
package com.ixtavo.wuhan.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * Endless pager over prebuilt views: page p shows views.get(p % size), so advancing the current
 * item never reaches an end. With a single view there is just one page, as a view cannot be on
 * two pages at once; the pager keeps up to three pages, so the caller passes at least four views
 * when there are several.
 */
public class SimpleViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    public SimpleViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // With 4 views, page 9 shows views.get(1). Page 0 is still a hard start, so swiping back
        // stops there.
        return views.size() > 1 ? Integer.MAX_VALUE : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position % views.size());
        ViewParent parent = view.getParent();
        // The same view can still be attached when its index recurs (positions 1 and 5 with four
        // views) before the older page is destroyed. Removing it first avoids adding a child that
        // already has a parent, which throws.
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
