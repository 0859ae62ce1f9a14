/*
 * Lazily created singleton whose only job is to compress a bitmap into a file chosen by path. The
 * image format follows from the path's extension.
 */
package com.tools;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

/**
 * Saves bitmaps to files.
 */
public class MyTool {
    private static MyTool instance;

    private MyTool() {
    }

    public static synchronized MyTool getInstance() {
        if (instance == null) {
            instance = new MyTool();
        }
        return instance;
    }

    /**
     * Writes the bitmap to filePath: PNG when the path ends in ".png", otherwise JPEG at quality
     * 100. Returns whether it was written.
     */
    public boolean saveBitmapDefault(Bitmap bitmap, String filePath) {
        // The extension check ignores case, so ".PNG" also selects PNG.
        Bitmap.CompressFormat format = filePath.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            // PNG is lossless, so the quality value only matters for JPEG. The return value is
            // computed before the finally block runs, so a failed close does not change it.
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    // Errors on close are ignored.
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
