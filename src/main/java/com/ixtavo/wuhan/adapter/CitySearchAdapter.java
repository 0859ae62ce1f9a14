/*
 * setData replaces the contents of the list given at construction, notifies the view, then expands
 * every group, so all children show without a tap. Group and child rows share one layout and
 * differ only in background. Children are read through getChildren, which turns a null child list
 * into an empty one. Ids are positions and are not stable, so the list rebinds by position after
 * each refill.
 */
package com.ixtavo.wuhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bean.CityBean;
import com.ixtavo.wuhan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * City search results: one group per province, its cities and districts (getCityChildList) as
 * children. Group taps are swallowed by the screens, so setData expands every group itself.
 */
public class CitySearchAdapter extends BaseExpandableListAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<CityBean> groups;

    /**
     * The list is kept by reference; setData refills it.
     */
    public CitySearchAdapter(Context context, ArrayList<CityBean> groups) {
        this.layoutInflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    /**
     * Shows these groups (null shows nothing) and expands all of them in view.
     */
    public void setData(List<CityBean> groups, ExpandableListView view) {
        // Clearing changes the caller's list too, since it is the same object. Passing that same
        // list back in as groups would empty it before addAll and show nothing.
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
        // Notify first, so the view sees the refilled groups before they are expanded.
        notifyDataSetChanged();
        // With 3 provinces, this expands groups 0, 1 and 2.
        for (int i = 0; i < this.groups.size(); i++) {
            view.expandGroup(i);
        }
    }

    private List<CityBean> getChildren(int groupPosition) {
        List<CityBean> children = groups.get(groupPosition).getCityChildList();
        // Returning a fresh empty list for a null child list makes a province with no children
        // report a count of 0 instead of failing.
        return children == null ? new ArrayList<CityBean>() : children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getChildren(groupPosition).size();
    }

    @Override
    public CityBean getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public CityBean getChild(int groupPosition, int childPosition) {
        return getChildren(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so a child id identifies a row only together with
        // its group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Both row kinds come from the same layout, so a recycled row of either kind may arrive
        // here. The background set below overwrites the other kind's tint.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_city_search, parent, false);
        }
        // Province rows share the child layout, told apart by a grey tint.
        convertView.setBackgroundResource(R.color.transparent20);
        ((TextView) convertView.findViewById(R.id.cityChildName)).setText(getGroup(groupPosition).getCityName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_city_search, parent, false);
        }
        // Reset to transparent, because this row may have been a province row with the grey tint.
        convertView.setBackgroundResource(R.color.transparent);
        ((TextView) convertView.findViewById(R.id.cityChildName)).setText(getChild(groupPosition, childPosition).getCityName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the screen's child click listener receive taps on cities.
        return true;
    }
}
