/*
 * Loads one image into an ImageView off the UI thread. A placeholder shows at once. The bitmap
 * then comes from the shared LRU cache, or else from a copy under AppPath/big_image, or else from
 * a fresh download saved there. Each bitmap read from disk is decoded to the window size and
 * cached under its local path.
 */
package com.norvivia;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.tools.Tools;
import com.norvivia.httpsurface.LruImageCache;

import java.io.File;

public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView;

	private LruImageCache imageCache;

	public DownLoadImage(ImageView imageView) {
		super();
		this.imageView = imageView;
		// The placeholder is set in the constructor, so the view is reset before the task runs.
		imageView.setImageResource(R.drawable.empty_photo);
		imageCache = LruImageCache.instance();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		if (isCancelled()) {
			bitmap = null;
		} else {
			File f = new File(getImagePath(params[0]));
			bitmap = imageCache.getBitmap(getImagePath(params[0]));
			if(bitmap==null){
				if (f.exists()) {
					bitmap = Tools.getbitmapforpath(getImagePath(params[0]),
							MainApplication.Windows_W, MainApplication.Windows_H,false);
					imageCache.putBitmap(getImagePath(params[0]), bitmap);
				} else {
					// Saves into the same big_image folder that getImagePath points at, so the
					// decode below reads the new file.
					Tools.downloadImage(params[0], MainApplication.AppPath
							+ "/big_image", Tools.getPictureUrl(params[0]));
					bitmap = Tools.getbitmapforpath(getImagePath(params[0]),
							MainApplication.Windows_W, MainApplication.Windows_H,false);
					imageCache.putBitmap(getImagePath(params[0]), bitmap);
				}
			}
		}

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task leaves the view as it is.
		if (!isCancelled()) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.empty_photo);
			}
		}
	}

	private String getImagePath(String url) {
		String imgUrl = Tools.getPictureUrl(url);
		String subPath = MainApplication.AppPath + "/big_image/";
		File f = new File(subPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		String path = subPath + imgUrl;
		return path;
	}

}
