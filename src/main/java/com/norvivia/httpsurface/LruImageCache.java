/*
 * instance() builds the single cache lazily under the class lock. getBitmap and putBitmap delegate
 * to an LruCache that weighs each bitmap by its byte size and evicts the least recently used ones
 * once the total exceeds the limit.
 */
package com.norvivia.httpsurface;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The app's one memory cache of bitmaps, keyed by string (an image URL key of the ImageLoader, or a
 * local path), holding at most an eighth of the VM's memory. Safe to use from any thread.
 */
public class LruImageCache implements ImageLoader.ImageCache {
	private static LruImageCache instance;
	private final LruCache<String, Bitmap> mCache;

	private LruImageCache() {
		// Sizes are counted in KB.
		mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Integer division: a bitmap under 1 KB weighs 0, so tiny bitmaps never count
				// toward the limit.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized LruImageCache instance() {
		if (instance == null) {
			instance = new LruImageCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String key) {
		return mCache.get(key);
	}

	/**
	 * A null bitmap (a failed decode) is not stored.
	 */
	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		if (bitmap != null) {
			mCache.put(key, bitmap);
		}
	}
}
