/*
 * Each cell loads its small image URL through VolleyTools into a NetworkImageView, with
 * empty_photo shown while loading and on error. The row's tag holds the image view, found once
 * when the row is inflated. The highlight is recomputed in every getView, so a new cIndex shows
 * only after notifyDataSetChanged redraws the cells.
 */
package com.ixtavo.wuhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.bean.ShiJingBean;
import com.ixtavo.wuhan.R;
import com.norvivia.httpsurface.VolleyTools;

import java.util.ArrayList;

/**
 * Thumbnail grid of a report's pictures. The cell at cIndex (the picture shown in the pager) gets
 * a frame in the main colour.
 */
public class ItemDisasterDetailsAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<ShiJingBean.DisasterListBean.DisasterImageModelsBean> objects;
    /**
     * One VolleyTools per adapter, built from the context passed in.
     */
    private VolleyTools mVolleyTools;
    /**
     * Index of the current picture; the caller sets it and calls notifyDataSetChanged.
     */
    public int cIndex = 0;

    /**
     * The list is kept by reference, not copied.
     */
    public ItemDisasterDetailsAdapter(Context context, ArrayList<ShiJingBean.DisasterListBean.DisasterImageModelsBean> objects) {
        this.layoutInflater = LayoutInflater.from(context);
        this.objects = objects;
        mVolleyTools = new VolleyTools(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public ShiJingBean.DisasterListBean.DisasterImageModelsBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_disaster_details, parent, false);
            // The row is tagged with its image view, so recycled rows reuse it without another
            // findViewById.
            convertView.setTag(convertView.findViewById(R.id.imgItemDisasterDetails));
        }
        NetworkImageView imageView = (NetworkImageView) convertView.getTag();
        // This runs on every bind, including for recycled cells, so each cell is given its current
        // URL.
        mVolleyTools.networkImageView(imageView, getItem(position).getImageSmallUrl(), R.drawable.empty_photo, R.drawable.empty_photo);
        // The frame is the background showing through the padding, so every cell keeps its size.
        int frame = (int) (2 * imageView.getResources().getDisplayMetrics().density + 0.5f);
        imageView.setPadding(frame, frame, frame, frame);
        // Every cell has its background set, so a recycled cell loses an old highlight.
        imageView.setBackgroundResource(position == cIndex ? R.color.colorMain : R.color.transparent);
        return convertView;
    }
}
