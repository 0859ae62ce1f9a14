/*
 * Two static factory methods return listeners. The View one paints the image as a background, so
 * it works on any view. The ImageView one can first switch the view to matrix scaling and then
 * delegates.
 */
package com.norvivia.toolbox;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

/**
 * Volley's ImageLoader with two more listeners: one that shows the image as a view's background,
 * and one that can switch the ImageView to matrix scaling.
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

	public ImageLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}

	/**
	 * Shows defaultImageResId as the view's background while loading, the image once it arrives,
	 * and errorImageResId if the load fails (0 leaves the background as it is).
	 */
	public static ImageListener getImageListener(final View view, final int defaultImageResId, final int errorImageResId) {
		return new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// With 0 there is no error image, so the background keeps whatever it last showed,
				// such as the default from loading.
				if (errorImageResId != 0) {
					view.setBackgroundResource(errorImageResId);
				}
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				// Volley first calls back immediately, with a null bitmap when the image is not
				// cached; that is when the default background is shown.
				if (response.getBitmap() != null) {
					// The drawable is built with the view's resources, so its density matches the
					// view.
					view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), response.getBitmap()));
				} else if (defaultImageResId != 0) {
					view.setBackgroundResource(defaultImageResId);
				}
			}
		};
	}

	/**
	 * As getImageListener(ImageView, int, int); with matrix true the view is set to
	 * ScaleType.MATRIX first.
	 */
	public static ImageListener getImageListener(ImageView view, int defaultImageResId, int errorImageResId, boolean matrix) {
		if (matrix) {
			view.setScaleType(ImageView.ScaleType.MATRIX);
		}
		// With an ImageView argument, Java picks the inherited getImageListener(ImageView, int,
		// int) as the more specific overload, so this listener sets the image itself rather than
		// the background.
		return getImageListener(view, defaultImageResId, errorImageResId);
	}
}
