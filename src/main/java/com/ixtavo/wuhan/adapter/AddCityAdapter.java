/*
 * Lists hot cities read once from the lscity table in the constructor, as pairs of display text
 * and key. Each cell is styled by whether its key is in the caller's selected list. That list is
 * kept by reference, so the highlight follows changes to it whenever the grid is redrawn.
 */
package com.ixtavo.wuhan.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.tools.Sql;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门城市adapter
 */
public class AddCityAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater layoutInflater;

    /**
     * Each entry is {row[4], row[3]}: index 0 is the text shown, and index 1 is the value matched
     * against selectedList.
     */
    private List<String[]> objects = new ArrayList<>();

    private ArrayList selectedList;

    public AddCityAdapter(Context context, ArrayList selectedList) {

        this.context = context;
        this.selectedList = selectedList;
        layoutInflater = LayoutInflater.from(this.context);
        getHotTopicCities();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public String[] getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_hot_add_city, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.tv_cityName);

        String[] arr = getItem(position);

        // Both branches set the text color and the background, so a recycled cell does not keep
        // the previous row's style.
        if (selectedList.contains(arr[1])) {

            textView.setTextColor(ContextCompat.getColor(context, R.color.colorMain));
            textView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            textView.setBackgroundResource(R.mipmap.icon_ciry);
        }

        textView.setText(arr[0]);

        return convertView;
    }

    private void getHotTopicCities() {

        String[] names;
        List<String[]> rows = new ArrayList<>();

        //查询武汉
        String sqlStr = "SELECT * FROM lscity WHERE " + MainApplication.TableNameAllCity_field[0] + " = '武汉'";

        try {
            // If the query throws, rows stays the empty list and the adapter has no items.
            rows = Sql.queryList(MainApplication.sqlHelper, sqlStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (String[] row : rows) {
            names = new String[]{row[4], row[3]};
            objects.add(names);
        }
    }

}
