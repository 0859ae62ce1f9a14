/*
 * Shows up to six picked pictures or videos in a grid, followed by an add cell while fewer than
 * six are held. Each image cell starts an ImageTask that builds the thumbnail in the background
 * and sets it on the cell's ImageView when done. The thumbnail is taken from a video frame for
 * videos, or from LruImageCache under the path plus "small", or else loaded from the path, rotated
 * by the entry's degree and cached. The remove button's tag holds its position, and the shared
 * listener deletes that entry from the list and refreshes the grid.
 */
package com.ixtavo.wuhan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bean.ImagePictureInfo;
import com.ixtavo.wuhan.R;
import com.tools.Tools;
import com.norvivia.httpsurface.LruImageCache;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Picture_Add_Adapter extends BaseAdapter {
	private List<ImagePictureInfo> imagePictureInfos;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Cell limit: at this count the add cell is no longer shown.
	 */
	private int maxNum=6;
	/**
	 * Tasks still running; each one removes itself in onPostExecute.
	 */
	private Set<ImageTask> taskCollection;
	/**
	 * 图片缓存，用于缓存加载好的图片缩略图。
	 */
	private LruImageCache imageCache;

	public Picture_Add_Adapter(Context context,List<ImagePictureInfo> imagePictureInfos) {
		super();
		this.context = context;
		this.imagePictureInfos = imagePictureInfos;
		inflater=LayoutInflater.from(context);
		taskCollection = new HashSet<ImageTask>();
		imageCache = LruImageCache.instance();
	}

	@Override
	public int getCount() {
		// With 6 entries there are 6 cells; with 2 there are 3, the last being the add cell.
		return imagePictureInfos==null?1:(imagePictureInfos.size()==maxNum?maxNum:imagePictureInfos.size()+1);
	}

	@Override
	public Object getItem(int position) {
		return imagePictureInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder=null;
		if (view==null) {
			view=inflater.inflate(R.layout.item_add_picture,null);
			holder=new ViewHolder(view);
			view.setTag(holder);
		}else {
			holder=(ViewHolder)view.getTag();
		}
		
		// A cell shows a picture when the list is full or when it is not the last cell.
		if (imagePictureInfos.size()==maxNum || position!=getCount()-1) {
			holder.image_picture.setVisibility(View.VISIBLE);
			holder.layout_add_image.setVisibility(View.GONE);
			holder.image_remove.setVisibility(View.VISIBLE);
			// A new task is started on every bind of an image cell, with the path as params[0].
			ImageTask imageTask = new ImageTask(holder.image_picture,
			position);
			taskCollection.add(imageTask);
			imageTask.execute(imagePictureInfos.get(position).getImagePath());
		}else {
			holder.layout_add_image.setVisibility(View.VISIBLE);
			holder.image_remove.setVisibility(View.GONE);
			holder.image_picture.setVisibility(View.GONE);
		}
		
		
	     /*将position 保存在该view的Tag中，所以在点击删除图片监听中获取该position*/
		holder.image_remove.setTag(position);
		// One listener object serves every row; it tells rows apart only by the tag set just
		// above.
		holder.image_remove.setOnClickListener(listener);
		
		return view;
	}
	
	
	
	 class ViewHolder {
		private ImageView image_picture;
		private ImageView image_remove;
		private LinearLayout layout_add_image;
		
		public ViewHolder(View view) {
			image_picture=(ImageView)view.findViewById(R.id.image_picture);
			image_remove=(ImageView)view.findViewById(R.id.image_remove);
			layout_add_image=(LinearLayout)view.findViewById(R.id.layout_add_image);
		}
	}
	
	 class ImageTask extends AsyncTask<String, Void, Bitmap> {
			// 记录显示当前bitmap的ImageView
			private ImageView imageView;
			
			private ImagePictureInfo info;

			public ImageTask(ImageView imageView,int position) {
				this.imageView = imageView;
				// The entry is taken now, as a remove may shift the list while the load runs.
				this.info=imagePictureInfos.get(position);
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				// 在后台加载图片

				Bitmap bitmap = null;
				// Videos get a 100 by 100 MICRO_KIND frame and skip the cache lookup.
				if (info.isVideo()) {
					bitmap=Tools.getVideoThumbnail(params[0],100,100,MediaStore.Video.Thumbnails.MICRO_KIND);
				}else {
					// 先从缓存中取出bitmap
					bitmap = imageCache.getBitmap(params[0]+"small");
				}
				// Reached on a cache miss or when no video frame was made; the path is then loaded
				// with Tools.getBitmap.
				if (bitmap == null) {
					// 缓存中没有，重新加载
					bitmap = Tools.getBitmap(params[0]);
					// 按角度旋转图片
					if (info.getDegree()>0) {
						bitmap = Tools.rotaingImageView(info.getDegree(),bitmap);
					}
					// Only a non-null result is cached, under the same path plus "small" key read
					// above; a video frame from the first branch is never cached.
					if (bitmap!=null) {
						imageCache.putBitmap(params[0]+"small",bitmap);
					}
					
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// 图片加载完成后显示
				if (bitmap!= null) {
					// A null result leaves whatever image the view already had.
					imageView.setImageBitmap(bitmap);
				}
				// onPostExecute runs on the main thread, so the set is changed there.
				taskCollection.remove(this);
			}

		}
	 
	 
	 
     //我们为上面删除按钮写一个点击监听器。
	 View.OnClickListener listener=new View.OnClickListener() {

		

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.image_remove:
				// The position comes from the tag set at bind time; removing it shifts later
				// entries down, and the refresh rebinds those rows with new tags.
				int position = (Integer)view.getTag();
				imagePictureInfos.remove(position);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
}
