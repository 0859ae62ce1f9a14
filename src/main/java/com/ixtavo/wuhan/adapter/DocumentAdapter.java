/*
 * Backs a list of Document.DocumentData rows using the warning-list item layout, showing each
 * title and its formatted time, with the warning icon hidden. Rows are copied into the adapter's
 * own ArrayList in the constructor and in setData, and setData redraws the list.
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

import com.bean.Document;
import com.ixtavo.wuhan.R;
import com.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表
 */
public class DocumentAdapter extends BaseAdapter{

    private List<Document.DocumentData> documentList;

    private Context context;

    /**
     * A null list gives an empty adapter; otherwise the elements are copied, so later changes to
     * the caller's list do not reach this one.
     */
    public DocumentAdapter(Context context, List<Document.DocumentData> documentList){
        this.context = context;
        this.documentList = new ArrayList<>();
        if(documentList!=null){
            this.documentList.addAll(documentList);
        }
    }

    /**
     * Replaces all rows, and null clears them; notifyDataSetChanged then redraws the list.
     */
    public void setData(List<Document.DocumentData> documentList){
        this.documentList.clear();
        if(documentList!=null){
            this.documentList.addAll(documentList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return documentList.size();
    }

    @Override
    public Object getItem(int position) {
        return documentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_warn_list,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Even positions get a translucent dark background and odd ones a transparent one, giving
        // striped rows; both cases are set because views are recycled.
        if(position%2==0){
            convertView.setBackgroundColor(Color.parseColor("#20000000"));
        }else{
            convertView.setBackgroundColor(Color.parseColor("#00000000"));
        }

        holder.tv_warnName.setText(documentList.get(position).getTitle());
        holder.tv_time.setText(Tools.getTime(documentList.get(position).getTime(),"发布时间：yyyy-MM-dd  HH:mm"));

        // The shared layout's icon is hidden for every document row.
        holder.image_warn.setVisibility(View.GONE);

        return convertView;
    }

    private class ViewHolder{
        private ImageView image_warn;
        private TextView tv_warnName;
        private TextView tv_time;
        public ViewHolder(View convertView){
            tv_warnName = (TextView)convertView.findViewById(R.id.tv_warnName);
            tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            image_warn = (ImageView)convertView.findViewById(R.id.image_warn);
        }
    }
}
