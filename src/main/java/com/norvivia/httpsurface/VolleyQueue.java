/*
 * getInstance builds the queue and its ImageLoader together on the first call and returns the same
 * pair afterwards. Any context passed in a later call is ignored.
 */
package com.norvivia.httpsurface;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.norvivia.toolbox.ImageLoader;

/**
 * The app's one request queue, and the ImageLoader on it whose memory cache is LruImageCache.
 * Both are built from the application context on first use.
 */
public class VolleyQueue {
	private static VolleyQueue instance;
	private final RequestQueue mRequestQueue;
	private final ImageLoader mImageLoader;

	private VolleyQueue(Context context) {
		// The application context is used, so the singleton does not keep the first caller's
		// activity alive.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		// Uses the app's ImageLoader subclass, backed by the shared LruImageCache, so image
		// lookups hit the same memory cache as other users of it.
		mImageLoader = new ImageLoader(mRequestQueue, LruImageCache.instance());
	}

	public static synchronized VolleyQueue getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyQueue(context);
		}
		return instance;
	}

	public RequestQueue getmRequestQueue() {
		return mRequestQueue;
	}

	public ImageLoader getmImageLoader() {
		return mImageLoader;
	}
}
