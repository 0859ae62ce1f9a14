/*
 * Lists disaster entries as rows holding a square image and a title. The image is the first image
 * model's small URL, loaded by VolleyTools into a CustomNetworkImageView with empty_photo as both
 * the loading and the error image. The image side is itemSzie, which starts at 0 and is set
 * through setItemSzie; rows bound before it is set get a zero-sized image.
 */
package com.ixtavo.wuhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.ShiJingBean;
import com.ixtavo.wuhan.R;
import com.norvivia.httpsurface.VolleyTools;
import com.norvivia.toolbox.CustomNetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class TQSJAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<ShiJingBean.DisasterListBean> objects = new ArrayList<>();
    /**
     * Image width and height in pixels; until setItemSzie is called this stays 0.
     */
    private int itemSzie = 0;

    private VolleyTools mVolleyTools;


    public TQSJAdapter(Context context, List<ShiJingBean.DisasterListBean> objects) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.objects = objects;
        // One VolleyTools per adapter, made from the adapter's Context.
        mVolleyTools = new VolleyTools(context);
    }

    /**
     * Does not refresh the list, so the new size applies to rows as they are next bound.
     */
    public void setItemSzie(int itemSzie) {
        this.itemSzie = itemSzie;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public ShiJingBean.DisasterListBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_shi_jing, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        initializeViews(getItem(position), (ViewHolder) convertView.getTag());

        return convertView;
    }

    private void initializeViews(ShiJingBean.DisasterListBean disasterListBean, ViewHolder holder) {
        // The existing layout params are changed in place each bind so recycled rows take the
        // current size.
        holder.imgItemShiJing.getLayoutParams().height = itemSzie;
        holder.imgItemShiJing.getLayoutParams().width = itemSzie;
        // A null or empty image list takes the else branch below.
        if (disasterListBean.getDisasterImageModels() != null && disasterListBean.getDisasterImageModels().size() > 0) {
            mVolleyTools.networkImageView(holder.imgItemShiJing, disasterListBean.getDisasterImageModels().get(0).getImageSmallUrl(), R.drawable.empty_photo, R.drawable.empty_photo);
        } else {
            // Entries without images show the empty_photo default: with no URL, a recycled row drops
            // its earlier picture and any load of it.
            holder.imgItemShiJing.setDefaultImageResId(R.drawable.empty_photo);
            holder.imgItemShiJing.setImageUrl(null, null);
        }
        holder.textTitleItemSJ.setText(disasterListBean.getInfoTitle());
        disasterListBean.getInfoTime();
    }

    protected class ViewHolder {
        private CustomNetworkImageView imgItemShiJing;
        private TextView textTitleItemSJ;

        public ViewHolder(View view) {
            imgItemShiJing = (CustomNetworkImageView) view.findViewById(R.id.imgItemShiJing);
            textTitleItemSJ = (TextView) view.findViewById(R.id.textTitleItemSJ);
        }

    }
}
