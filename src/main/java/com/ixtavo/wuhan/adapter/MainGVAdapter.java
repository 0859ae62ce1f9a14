/*
 * Backs a grid of image paths that ends with an "add" cell until the list holds maxSize paths,
 * after which only image cells remain. Image cells load their picture through an SDCardImageLoader
 * sized to the window and show a delete button whose tag holds the cell position. Delete taps go
 * to the Context, which must implement View.OnClickListener or the cast in getView throws
 * ClassCastException.
 */
package com.ixtavo.wuhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.SDCardImageLoader;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.tools.Tools;

import java.util.ArrayList;

public class MainGVAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> imagePathList = null;
	private int mImgSize = 0;
	private SDCardImageLoader loader;
	private int maxSize;

	public MainGVAdapter(Context context, ArrayList<String> list, int maxSize) {
		super();
		this.context = context;
		this.imagePathList = list;
		this.maxSize  = maxSize;
		// Padding in pixels from Tools.dip2px of 12, used to shrink the add icon inside its cell.
		mImgSize = (int) Tools.dip2px(context, 12);
		loader = new SDCardImageLoader(MainApplication.Windows_W,
				MainApplication.Windows_H);
	}

	@Override
	public int getCount() {
		// A null list gives one cell, the add cell; a full list gives maxSize cells; otherwise one
		// extra cell is added, so with maxSize 9 and 3 paths there are 4 cells and the last is the
		// add cell.
		return imagePathList == null ? 1 : (imagePathList.size() == maxSize ? maxSize
				: imagePathList.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		// Only image positions have an entry; the add cell's position is past the end of the list.
		return imagePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_main_gridview, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A cell shows an image when the list is full or when it is not the last cell. Otherwise
		// it is the add cell, as the only cell of a null list is.
		if ((imagePathList != null && imagePathList.size() == maxSize) || position != getCount() - 1) {
			holder.tv_add.setVisibility(View.GONE);
			holder.delItem.setVisibility(View.VISIBLE);
			holder.imageView.setPadding(0, 0, 0, 0);
			holder.imageView.setTag(imagePathList.get(position));
			loader.loadImage(3, imagePathList.get(position), holder.imageView);
		} else {
			holder.delItem.setVisibility(View.GONE);
			// Image cells reset padding to 0 and add cells set it again, since either may be bound
			// to a recycled view of the other kind.
			holder.imageView.setPadding(mImgSize, mImgSize, mImgSize, mImgSize);
			holder.imageView.setTag("");
			holder.imageView.setImageResource(R.mipmap.image_add2);
			holder.tv_add.setVisibility(View.VISIBLE);
		}
		 // 将position保存在该view的Tag中，所以在点击删除图片监听中获取该position
		 holder.delItem.setTag(position);
		 // 设置删除图像的监听
		 holder.delItem.setOnClickListener((View.OnClickListener) context);
		return convertView;
	}

	public void setData(ArrayList<String> list) {
		// The list is filled in place; passing the same list object back clears it before addAll,
		// leaving it empty.
		imagePathList.clear();
		imagePathList.addAll(list);
		notifyDataSetChanged();
	}
	
	public ArrayList<String> getData() {
		// Returns the live list, so changes to it affect the grid on the next refresh.
		return imagePathList;

	}

	private class ViewHolder {
		private ImageView imageView;
		private TextView tv_add;
		private ImageView delItem;

		public ViewHolder(View view) {
			delItem = (ImageView) view.findViewById(R.id.delItem);
			imageView = (ImageView) view
					.findViewById(R.id.main_gridView_item_photo);
			tv_add = (TextView) view.findViewById(R.id.tv_add);
		}

	}
}
