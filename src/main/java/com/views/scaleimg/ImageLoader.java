package com.views.scaleimg;

import android.net.Uri;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import java.io.File;

/**
 * An interface for a class capable of loading images by URI.
 */
public interface ImageLoader {
    /**
     * Loads the image and reports the result to the callback.
     *
     * @param uri the URI of the image to load
     * @param callback an object to receive callbacks
     */
    void loadImage(Uri uri, Callback callback);

    /**
     * Prefetches the image.
     *
     * @param uri the URI of the image to prefetch
     */
    void prefetch(Uri uri);

    /**
     * A callback interface for events relating to the loading of an image.
     */
    interface Callback {
        /**
         * Called on a cache miss. This method is called from a worker thread.
         *
         * @param image the image file
         */
        @WorkerThread
        void onCacheMiss(File image);

        /**
         * Called on a cache hit. This method is called from the UI thread.
         *
         * @param image the image file
         */
        @UiThread
        void onCacheHit(File image);
    }
}
