/*
 * Backs a photo-picker grid in which cell 0 is a fixed photo cell and every other cell shows one
 * ImagePictureInfo, offset by one. Thumbnails come from an LruImageCache under the key path +
 * "small". A cache miss shows a placeholder and starts a HeadImageTask, which loads, rotates and
 * caches the bitmap off the UI thread. Running tasks are kept in taskCollection so onDestroy can
 * cancel them, and each cell's click reports its list index to the OnPictureSelectListener.
 */
package com.ixtavo.wuhan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bean.ImagePictureInfo;
import com.ixtavo.wuhan.R;
import com.tools.Tools;
import com.norvivia.httpsurface.LruImageCache;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Image_Show_Adapter extends BaseAdapter {

    private Context context;

    private List<ImagePictureInfo> imagePictureInfos;

    /**
     * Called on every cell click without a null check.
     */
    private OnPictureSelectListener listener;

    private LruImageCache imageCache;

    /**
     * Holds the tasks still running; a task removes itself when it finishes without being
     * cancelled.
     */
    private Set<HeadImageTask> taskCollection;

    public interface OnPictureSelectListener {

        //将要选择的条目改变状态
        public void BoxChange(int position);

        //点击事件
        public void itemClickListener(int position);

    }

    public Image_Show_Adapter(Context context, List<ImagePictureInfo> imagePictureInfos, OnPictureSelectListener listener) {
        this.context = context;
        this.imagePictureInfos = imagePictureInfos;
        this.listener = listener;
        imageCache = LruImageCache.instance();
        taskCollection = new HashSet<>();
    }

    @Override
    public int getCount() {
        // The extra count is the photo cell at position 0, so a null list still yields that one
        // cell.
        if (imagePictureInfos == null) {
            return 1;
        } else {
            return imagePictureInfos.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Position 0 has no entry; position n maps to entry n - 1.
        return position == 0 ? null : imagePictureInfos.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Viewholder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_picture_gv, null);
            holder = new Viewholder();
            holder.image_show_picture = (ImageView) view.findViewById(R.id.image_show_picture);
            holder.box_select_picture = (CheckBox) view.findViewById(R.id.box_select_picture);
            holder.layout_photo = (LinearLayout) view.findViewById(R.id.layout_photo);
            holder.layout_picture = (LinearLayout) view.findViewById(R.id.layout_picture);
            view.setTag(holder);
        } else {
            holder = (Viewholder) view.getTag();
        }

        if (position == 0) {

            // The photo cell hides the picture layout, and the else branch reverses both, since a
            // recycled view may have been either kind.
            holder.layout_picture.setVisibility(View.GONE);
            holder.layout_photo.setVisibility(View.VISIBLE);

        } else {

            holder.layout_picture.setVisibility(View.VISIBLE);
            holder.layout_photo.setVisibility(View.GONE);
            /**************************加载照片**********************************/
            // The cell's picture view is tagged with its entry; a load for an earlier entry leaves it be.
            holder.image_show_picture.setTag(imagePictureInfos.get(position - 1));
            // Uses the same key the task stores under, so a thumbnail loaded once is shown
            // straight from the cache, already rotated.
            Bitmap bitmap = imageCache.getBitmap(imagePictureInfos.get(position - 1).getImagePath() + "small");
            if (bitmap == null) {
                holder.image_show_picture.setImageResource(R.drawable.empty_photo);
                // The task takes the list index, not the grid position.
                HeadImageTask imageTask = new HeadImageTask(holder.image_show_picture, position - 1);
                taskCollection.add(imageTask);
                imageTask.execute(imagePictureInfos.get(position - 1).getImagePath());
            } else {
                holder.image_show_picture.setImageBitmap(bitmap);
            }

            // The box only shows the selection state; taps go to the cell's click listener
            // instead.
            holder.box_select_picture.setClickable(false);
            if (imagePictureInfos.get(position - 1).isSelected()) {
                holder.box_select_picture.setChecked(true);
            } else {
                holder.box_select_picture.setChecked(false);
            }

        }

        // Stored on the view and read at click time, so a recycled view reports its current row;
        // the photo cell reports -1.
        view.setTag(R.string.app_name, position - 1);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) (view.getTag(R.string.app_name));
                listener.itemClickListener(position);
            }
        });

        return view;
    }

    class Viewholder {
        private LinearLayout layout_picture;//照片和按钮
        private ImageView image_show_picture;//照片
        private CheckBox box_select_picture;//选择按钮
        private LinearLayout layout_photo;
    }

    /**
     * 异步加载图片
     */
    class HeadImageTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView imageView;
        private ImagePictureInfo info;

        public HeadImageTask(ImageView imageView, int position) {
            this.imageView = imageView;
            // The entry is taken now, as the list may change or be cleared while the load runs.
            this.info = imagePictureInfos.get(position);
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            // A task cancelled before it started does no work.
            if (isCancelled()) {
                return null;
            }
            //如果缓存内有图片就直接从缓存中读取
            Bitmap bitmap = imageCache.getBitmap(params[0] + "small");

            //缓存内没有就读取图片
            if (bitmap == null) {
                bitmap = Tools.getBitmap(params[0]);

                // The entry's degree is applied only when it is positive, and before caching, so
                // the cached copy is already rotated.
                if (info.getDegree() > 0) {
                    bitmap = Tools.rotaingImageView(info.getDegree(), bitmap);
                }

                //图片不为空就放到缓存中存储起来
                if (params[0] != null && bitmap != null) {
                    imageCache.putBitmap(params[0] + "small", bitmap);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task neither sets the image nor leaves the task set; nor is the image set
            // when the cell has since been given another entry.
            if (!isCancelled()) {
                if (bitmap != null && imageView.getTag() == info) {
                    imageView.setImageBitmap(bitmap);
                }
                taskCollection.remove(this);
            }

        }
    }

    /**
     * activity销毁时调用
     */
    public void onDestroy() {
        // Meant for the host's destroy step; it cancels, with interrupt, every task still in the
        // set.
        for (HeadImageTask task : taskCollection) {
            if (task != null) {
                task.cancel(true);
            }

        }
    }

}
