/*
 * loadImage first looks in the cache under the path plus the rate. On a miss it shows a
 * placeholder and queues a decode on one background thread, and the result is cached and applied
 * back on the main thread. The single executor runs decodes one at a time in call order, so fast
 * scrolling queues every request. The tag check keeps a recycled cell from showing a stale
 * picture.
 */
package com.bean;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.ixtavo.wuhan.R;
import com.tools.Tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from local storage into grid cells. A picture is decoded off the main thread,
 * downsampled to 1/smallRate of the screen, kept in a memory cache, and set on the view only if the
 * view's tag still equals the picture's path (the adapter tags each cell with its path).
 */
public class SDCardImageLoader {
    private final int screenW;
    private final int screenH;
    private final LruCache<String, Bitmap> imageCache;
    /**
     * One worker thread, so decodes never overlap and only one full decode uses memory at a time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SDCardImageLoader(int screenW, int screenH) {
        this.screenW = screenW;
        this.screenH = screenH;
        // Up to an eighth of the VM heap, counted in bytes to match sizeOf. For example, a 256 MB
        // limit gives 32 MB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        imageCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void loadImage(final int smallRate, final String path, final ImageView imageView) {
        // The rate is part of the key, so the same file decoded at rate 2 and at rate 4 is cached
        // twice, at different sizes.
        final String key = path + "_" + smallRate;
        Bitmap bitmap = imageCache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // The placeholder goes on first, so a recycled cell does not keep its previous picture
        // while this one decodes.
        imageView.setImageResource(R.drawable.empty_photo);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The target size is the screen divided by the rate. For example, a 1080×1920
                // screen at rate 3 asks for about 360×640.
                final Bitmap decoded = Tools.getbitmapforpath(path, screenW / smallRate, screenH / smallRate, false);
                // A failed decode leaves the placeholder and caches nothing, so the next call for
                // this path tries again.
                if (decoded == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap is cached even if the view has moved on, so scrolling back to
                        // the picture is served from memory.
                        imageCache.put(key, decoded);
                        // The view may have been recycled for another path since the request was
                        // made; its tag holds the path it shows now.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(decoded);
                        }
                    }
                });
            }
        });
    }
}
