/*
 * Runs a timed slideshow of images in one ImageView, with a second ImageView acting as a
 * play/pause toggle. setData gives each PlayData a local cache path and marks it downloaded when
 * that file already exists, then shows the starting image. startPlay posts to a Handler that
 * advances mPlayIndex every 1200 ms through doWhich, which clamps or wraps the index before
 * showWhich draws it. showWhich decodes the cached file when it is present and otherwise loads the
 * url through Universal Image Loader, saving the result to the cache path. Listener callbacks
 * report each shown index and every start and stop.
 */
package com.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.ixtavo.wuhan.MainApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class PlayCore {

    // 播放数据集合
    protected List<PlayData> mPlayDatas;
    // 上下文
    protected Context mContext;
    // 当前播放第几张
    protected int mPlayIndex;
    // 播放数据的条数
    protected int mNum;

    private Bitmap mBitmap;
    private ImageView mImageViewShow;
    private ImageView mImageViewPlayOrPause;
    // 重置数据中的标记
    private boolean mIsResetFlag = false;
    // 重复播放标记
    private boolean mIsRepeatFlag = false;
    // 是否播放中标记
    private boolean mIsPlayFlag = false;
    // 是否第一次运行
    private boolean mIsFirstFlag = true;
    // 播放各种状态接口实例
    private OnPlayStateListener mPlayStateListener;
    private String basePath;

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    public void setOnPlayStateListener(OnPlayStateListener playStateListener) {
        mPlayStateListener = playStateListener;
    }

    /**
     * The cache folder under MainApplication.AppPath is created here, before any path is handed
     * out, so later saves into it have a parent directory.
     */
    public PlayCore(Context context, ImageView imageViewShow, ImageView imageViewPlayOrPause) {
        mContext = context;
        mImageViewShow = imageViewShow;
        mImageViewPlayOrPause = imageViewPlayOrPause;
        basePath = MainApplication.AppPath + "/LD_image/";
        File folder = new File(basePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        initViews();
    }

    private void initViews() {

        mImageViewShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageViewPlayOrPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without data there is nothing to play, so the click only shows a toast;
                // otherwise it toggles between stopPlay and startPlay according to mIsPlayFlag.
                if (mPlayDatas == null || mPlayDatas.size() == 0) {
                    new MyToast(mContext, "尚未获取数据,请刷新重试", 1000);
                    return;
                }
                if (mIsPlayFlag) {
                    stopPlay();
                } else {
                    startPlay();
                }
            }
        });
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Loaded images are cached in memory and on disk, and EXIF orientation is honored when
        // decoding.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
    }

    /**
     * Replaces the playlist and shows playIndex; an index past the end restarts at 0, e.g. five
     * items with playIndex 7 show item 0.
     */
    public void setData(List<PlayData> playDatas, int playIndex) {
        mPlayDatas = playDatas;
        mPlayIndex = playIndex;

        if (mPlayDatas == null || mPlayDatas.size() == 0) {
            mImageViewShow.setVisibility(View.INVISIBLE);
            new MyToast(mContext, "暂无数据", 1000);
            return;
        }
        // 设置数据存储地址为缓存文件夹
        int index = 0;
        for (PlayData playData : mPlayDatas) {
            // Each item's cache file is basePath plus a name that Tools.getPictureUrl derives from
            // its url; mIndex records the item's list position.
            String imageName = Tools.getPictureUrl(playData.url);
            playData.mIndex = index++;
            playData.mFilePath = basePath + imageName;

            // 判断文件存不存在
            File file = new File(playData.mFilePath);
            if (file.exists() && file.isFile()) {
                playData.mIsDownloadFlag = true;
            }
        }

        mNum = mPlayDatas.size();
        if (mPlayIndex >= mNum) {
            mPlayIndex = 0;
        }
        doWhich(mPlayIndex, mNum);
    }

    /**
     * Worked example with five images, started on the last one: startPlay sets mIsRepeatFlag, the
     * first tick raises mPlayIndex to 5, which clears the flag and wraps index to 0. The run then
     * continues to index 4, and the next tick's 5 is clamped back to 4 and stops playback, so a
     * run begun at the end replays the list once.
     */
    protected synchronized void doWhich(int index, int num) {

        // 循环模式：越界时回绕到另一端
        if (mIsRepeatFlag) {
            if (mPlayIndex == mNum) {
                mIsRepeatFlag = false;
            }

            if (index < 0) {
                index = num - 1;
            }
            if (index > (num - 1)) {
                index = 0;
            }
        }
        // 非循环模式：越界时停在边界并停止播放
        if (index < 0) {
            index = num - 1;
            stopPlay();
        }
        if (index > (num - 1)) {
            index = num - 1;
            stopPlay();
        }
        mPlayIndex = index;
        showWhich(index, num);
    }

    // 开始播放
    protected void startPlay() {
        // 重复播放标记
        if (mPlayIndex == (mNum - 1)) {
            mIsRepeatFlag = true;
        }
        mIsPlayFlag = true;

        if (mPlayStateListener != null) {
            mPlayStateListener.onStartPlay();
        }
        // Clearing pending messages first keeps repeated starts from running several tick chains
        // at once; message 1 redraws the current index without advancing.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(1);
    }

    // 停止播放
    protected void stopPlay() {
        mIsPlayFlag = false;

        if (mPlayStateListener != null) {
            mPlayStateListener.onStopPlay();
        }
        // Removing the pending ticks is what actually halts the slideshow; clearing mIsPlayFlag on
        // its own only stops further rescheduling.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 播放处理
     */
    private Handler mHandler = new Handler() {

        // Each tick waits 1200 ms. The handler is created without a Looper argument, so it runs on
        // the thread that built PlayCore, and that thread must have a Looper.
        private int mSleepTime = 1200;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 advances one slide and message 1 redraws the current one; either
            // reschedules message 0 only while mIsPlayFlag is still true, which doWhich clears
            // when the end is reached.
            switch (msg.what) {
                case 0:
                    mPlayIndex++;
                    doWhich(mPlayIndex, mNum);
                    if (mIsPlayFlag) {
                        this.sendEmptyMessageDelayed(0, mSleepTime);
                    }
                    break;
                case 1:
                    doWhich(mPlayIndex, mNum);
                    if (mIsPlayFlag) {
                        this.sendEmptyMessageDelayed(0, mSleepTime);
                    }
                    break;
            }
        }
    };

    public synchronized void showWhich(final int index, final int num) {

        if (mPlayDatas ==null || mPlayDatas.size()==0) {
            return;
        }

        // index must already be in range; doWhich clamps it before calling here.
        final PlayData playData = mPlayDatas.get(index);

        // Listeners hear about the new index before the image is drawn, even when it still has to
        // come from the network.
        if (mPlayStateListener != null) {
            mPlayStateListener.onDoWhich(index, num);
        }
        if (playData.mIsDownloadFlag) {
            mBitmap = Tools.getSmallBitmapForPath(playData.mFilePath);
            // A cached file that cannot be decoded, or decodes with zero height, falls back to
            // loading from the url.
            if (mBitmap != null && mBitmap.getHeight() > 0) {
                mImageViewShow.setImageBitmap(mBitmap);
                if (!mIsResetFlag && mIsFirstFlag) {
                    mIsFirstFlag = false;
                }
            } else {
                displayAndSaveBitmap(playData, index);
            }
        } else {
            // 还没有下载的
            displayAndSaveBitmap(playData, index);
        }
    }

    private void displayAndSaveBitmap(final PlayData playData, final int index) {
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        // Loading is asynchronous, so these callbacks arrive after showWhich has returned.
        imageLoader.displayImage(playData.url, mImageViewShow, imageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the slot is blanked and any cache file at mFilePath is removed, so
                // the next showing of this item tries the download again.
                new MyToast(mContext, "第" + (index + 1) + "张图片加载失败", 500);
                mImageViewShow.setImageBitmap(null);
                // 将失败的图片删除
                new File(playData.mFilePath).delete();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // The full image is written to the cache path and then re-decoded from there
                    // through Tools.getSmallBitmapForPath, so the view shows the reduced copy and
                    // later showings skip the network.
                    playData.mIsDownloadFlag = true;
                    // 保存到本地后再显示缩小的图片
                    MyTool.getInstance().saveBitmapDefault(loadedImage, playData.mFilePath);
                    Bitmap bitmap = Tools.getSmallBitmapForPath(playData.mFilePath);
                    mImageViewShow.setImageBitmap(bitmap);
                    mIsFirstFlag = false;
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * 播放数据
     */
    public static class PlayData implements Serializable {
        /**
         * url, name and time are the public inputs; the package-private fields are filled in by
         * setData and the loader callbacks.
         */
        private static final long serialVersionUID = 1L;

        // 第几张
        int mIndex;

        // 图片网络地址
        public String url = "";
        // 中文名
        public String name = "";
        // 时间
        public String time = "";

        // 图片本地地址
        String mFilePath = "";
        // 图片是否下载到本地标记
        boolean mIsDownloadFlag = false;
    }

    /**
     * Stops playback and drops pending ticks, so the handler does not keep advancing after the
     * host stops.
     */
    public void onStop() {
        stopPlay();
    }

    /**
     * 播放各种状态接口
     */
    public interface OnPlayStateListener {
        // 播放中的指示为第几张
        void onDoWhich(int currentPage, int totalNum);

        // 播放开始
        void onStartPlay();

        // 播放停止
        void onStopPlay();
    }

}
