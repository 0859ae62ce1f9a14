/*
 * Shows warnings as rows with a name, a creation time and an icon, on backgrounds that alternate
 * between translucent black and transparent. The adapter keeps its own copy of the list, filled in
 * the constructor and replaced by setData, so later changes to the caller's list are not seen. A
 * null list gives an empty adapter.
 */
package com.ixtavo.wuhan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.WarnBean;
import com.ixtavo.wuhan.R;
import com.tools.ResourceUtils;
import com.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class WarnAdapter extends BaseAdapter {
    private List<WarnBean> warnBeenList;
    private Context context;

    public WarnAdapter(Context context, List<WarnBean> list) {
        this.context = context;
        // The entries are copied into a new list rather than keeping the caller's list.
        warnBeenList = new ArrayList<>();
        if (list != null)
            warnBeenList.addAll(list);
    }

    public void setData(List<WarnBean> list) {
        // Clears first, so a null list leaves the adapter empty before the refresh.
        warnBeenList.clear();
        if (list != null)
            warnBeenList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return warnBeenList.size();
    }

    @Override
    public WarnBean getItem(int position) {
        return warnBeenList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_warn_list, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Even rows (0, 2, ...) get black at alpha 0x20; odd rows are fully transparent, and each
        // bind sets one so recycled rows never keep the wrong shade.
        if (position % 2 == 0) {
            view.setBackgroundColor(Color.parseColor("#20000000"));
        } else {
            view.setBackgroundColor(Color.parseColor("#00000000"));
        }

        holder.tv_warnName.setText(warnBeenList.get(position).getName());
        holder.tv_time.setText(warnBeenList.get(position).getCreateTime());
        // Logs the position and image id on every bind.
        Tools.showLog("warn" + position + "===" + getItem(position).getImgId());
        // The icon is found by ResourceUtils from the "w_" prefix and the bean's image id.
        holder.image_warn.setImageResource(ResourceUtils.getImgResource(context, "w_", getItem(position).getImgId()));
        return view;
    }

    private class ViewHolder {
        private TextView tv_warnName;
        private TextView tv_time;
        private ImageView image_warn;

        public ViewHolder(View view) {
            tv_warnName = (TextView) view.findViewById(R.id.tv_warnName);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            image_warn = (ImageView) view.findViewById(R.id.image_warn);
        }
    }
}
