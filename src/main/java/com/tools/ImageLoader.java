/*
 * Holds an in-memory bitmap cache keyed by file path and decodes width-limited thumbnails from
 * files. Cached bitmaps are held through SoftReference, so the garbage collector can clear an
 * entry. A lookup then returns null even though the key is still present. Callers then decode
 * again with decodeSampledBitmapFromResource and add the result back. The shared cache lives in
 * the single instance returned by getInstance.
 */
package com.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {  
    
    private static ImageLoader mImageLoader;  
    //借助HashMap来实现内存缓存
    private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();  
  
    public static ImageLoader getInstance() {  
        if (mImageLoader == null) {  
            mImageLoader = new ImageLoader();  
        }  
        return mImageLoader;  
    }  
  
    /**
     * 将图片添加到缓存中 
     * @param imagePath 图片路径
     * @param bitmap    图片
     */
    public void addBitmapToCache(String imagePath,Bitmap bitmap) {  
    	SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);
        imageCache.put(imagePath, softBitmap);  
    }  
  
    /** 
     * 获取缓存中的图片 
     * @param imagePath 图片路径
     * @return 缓存的图片，没有时为null
     */
    public Bitmap getBitmapByPath(String imagePath) {  
    	Bitmap bitmap = null;
        if (imagePath != null && !imagePath.equals("")) {  
        	SoftReference<Bitmap> softBitmap = imageCache.get(imagePath); 
        	if(softBitmap != null){
        		bitmap = softBitmap.get();
        	}
        }  
        return bitmap;  
    }  

    /**
     * 生成缩略图的规则
     * @param options 一个options对像
     * @param reqWidth  固定宽
     * @return 缩放比例，至少为2
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
	    // 源图片的宽度
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    if (width > reqWidth) {
	        // 计算出实际宽度和目标宽度的比率
	    	final int widthRatio = Math.round((float) width / (float) reqWidth);
	        inSampleSize =  widthRatio;
	    }
	    // Forces subsampling of at least 2 even when the image is no wider than reqWidth. Example:
	    // width 1000 with reqWidth 300 gives round(3.33) = 3, while width 400 gives round(1.33) =
	    // 1, which is raised to 2.
	    if(inSampleSize<=1){
	    	inSampleSize = 2;
	    }
	    return inSampleSize;
    }
    
    /**
     * 根据图片路径生成缩略图
     * @param pathName  路径名
     * @param reqWidth  固定宽
     * @return 缩略图，失败时为null
     */
    public static Bitmap decodeSampledBitmapFromResource(String pathName, int reqWidth) {
    	Bitmap sampledBitmap = null;
    	if (pathName != null && !"".equals(pathName)) {
    		try {
	    		FileInputStream fs = new FileInputStream(pathName);
	    		BufferedInputStream bs = new BufferedInputStream(fs);
	    		
	    		// 创建一个BitmapFactory.Options对象
	    		BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions from the path, so inSampleSize can be
				// computed without allocating pixels. The second pass decodes the buffered stream
				// opened above.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pathName, options);
				options.inSampleSize = calculateInSampleSize(options, reqWidth);
				options.inPurgeable = true;
				options.inInputShareable = true;
	
				options.inJustDecodeBounds = false;// 用完一定要设置回来
				sampledBitmap = BitmapFactory.decodeStream(bs, null, options);
				bs.close();
				fs.close();
    		}catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch(Exception e){
				sampledBitmap = null;
			}
    	}
    	return sampledBitmap;
    }
}
