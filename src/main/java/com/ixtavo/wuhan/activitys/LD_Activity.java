/*
 * Plays a sequence of radar echo frames. Creation builds the views, gives the image view and play
 * button to a PlayCore, and requests page 1 of 6 documents of type 5. The listener callback parses
 * the reply into documentList, then posts a message to the main-thread handler. The handler turns
 * each document into a PlayCore.PlayData and starts at the last one. PlayCore reports play start,
 * play stop and the current frame through the listener methods, which update the button icon, the
 * counter text and the seek bar.
 */
package com.ixtavo.wuhan.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.Document;
import com.config.ConfigUrl;
import com.google.gson.Gson;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.base.BaseActivity;
import com.tools.PlayCore;
import com.tools.Tools;
import com.views.PlayPointView;
import com.views.PlaySeekBar;
import com.views.images.ImageScaleView;
import com.norvivia.httpsurface.VolleyTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 雷达页面
 */

public class LD_Activity extends BaseActivity implements PlayCore.OnPlayStateListener {

    private TextView tv_time, tv_title_name;
    private ImageScaleView iV_show;
    private ImageView iV_control;
    private PlaySeekBar progress_msb;
    private TextView tV_index;
    private PlayPointView progress_bpv;

    private List<Document.DocumentData> documentDataList = new ArrayList<>();
    /**
     * pageNum and rowNum are sent as the page and row parameters; nothing in this class changes
     * them, so every request asks for page 1 with 6 rows.
     */
    private int pageNum = 1, rowNum = 6;
    private VolleyTools volleyTools;
    /**
     * Written by the network callback and read by the handler; the handler message is sent only
     * after the assignment, so the handler sees the parsed reply.
     */
    private Document documentList;

    private PlayCore mPlayCore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ld);
        // The activity stays in the shared list until onDestroy removes it.
        MainApplication.listAcitivity.add(this);
        fillView(findViewById(R.id.layout_bar));
        initView();
    }

    private void initView() {
        setBack();
        setTitleText("雷达回波图", null);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        iV_show = (ImageScaleView) findViewById(R.id.iV_show);
        iV_control = (ImageView) findViewById(R.id.iV_control);
        progress_msb = (PlaySeekBar) findViewById(R.id.progress_msb);
        tV_index = (TextView) findViewById(R.id.tV_index);
        progress_bpv = (PlayPointView) findViewById(R.id.progress_bpv);
        // All view fields are looked up before PlayCore is built and before getData runs, because
        // the PlayCore callbacks and the handler write to those views.
        mPlayCore = new PlayCore(this, iV_show, iV_control);
        mPlayCore.setOnPlayStateListener(this);
        getData();
    }

    /**
     * 获取网络数据
     */
    private void getData() {
        if (volleyTools == null) {
            volleyTools = new VolleyTools(this);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("page", pageNum + "");
        map.put("row", rowNum + "");
        map.put("type", "5");
        // The request is issued before its listener is set; the callback reads msg.what as the
        // result code and msg.obj as the JSON text.
        volleyTools.getJsonDate(ConfigUrl.getDocumentURL(), map, 1);
        volleyTools.setTag("HTTP");
        volleyTools.setListener(new VolleyTools.VolleyRequestHttpListener() {
            @Override
            public void getRequestData(Message msg) {
                Tools.showLog(msg.obj);
                switch (msg.what) {
                    case VolleyTools.HTTP_RETURN_OK:
                        // The parsed Document is stored in a field and the handler only gets an
                        // empty message, so the handler must read documentList rather than the
                        // message.
                        documentList = new Gson().fromJson(msg.obj.toString(), Document.class);
                        handler.sendEmptyMessage(VolleyTools.HTTP_RETURN_OK);
                        break;

                    default:
                        // The handler has no HTTP_NO_DATA case, so a failed request leaves the
                        // screen unchanged.
                        handler.sendEmptyMessage(VolleyTools.HTTP_NO_DATA);
                        break;
                }
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VolleyTools.HTTP_RETURN_OK:

                    // A null reply, null data or an empty list skips everything, leaving the
                    // player without data.
                    if (documentList != null && documentList.getData() != null && documentList.getData().size() != 0) {
                        ArrayList<PlayCore.PlayData> playDataList = new ArrayList<>();
                        for (int i = 0; i < documentList.getData().size(); i++) {
                            // Only the last item sets the update time, e.g. with 6 items the time
                            // of index 5 is formatted and shown.
                            if (i == documentList.getData().size() - 1)
                                tv_time.setText(Tools.getTime(documentList.getData().get(i).getTime(), "yyyy-MM-dd HH:mm:ss 更新"));
                            PlayCore.PlayData playData = new PlayCore.PlayData();
                            playData.time = documentList.getData().get(i).getTitle();
                            playData.url = documentList.getData().get(i).getUrl();
                            playDataList.add(playData);
                        }
                        // Playback and the views both start on the last frame, e.g. 6 frames start
                        // at index 5, shown as "<6/6>".
                        mPlayCore.setData(playDataList, playDataList.size() - 1);
                        initSomeViews(playDataList, playDataList.size() - 1);
                    }
                    break;
            }
        }
    };

    // 开始播放
    @Override
    public void onStartPlay() {
        iV_control.setImageDrawable(getResources().getDrawable(R.mipmap.icon_pause));
    }

    // 停止播放
    @Override
    public void onStopPlay() {
        iV_control.setImageDrawable(getResources().getDrawable(R.mipmap.icon_play));
    }

    // 系统正在操作第index张图片
    @Override
    public void onDoWhich(int index, int num) {
        // The index is zero-based and shown one-based, e.g. index 2 of 6 frames shows "<3/6>"; the
        // seek bar takes the raw index.
        tV_index.setText("<" + (index + 1) + "/" + num + ">");
        progress_msb.setProgress(index);
    }

    private void initSomeViews(List<PlayCore.PlayData> playDatas, int first) {
        int num = playDatas.size();
        progress_bpv.setVisibility(View.VISIBLE);
        progress_bpv.updateTimeArr(playDatas);     // 大图下面一组时间点
        // The maximum is num - 1 so seek bar positions equal frame indexes, e.g. 6 frames give a
        // range of 0 to 5.
        progress_msb.setMax(num - 1);              // 进度条，从0开始
        progress_msb.setProgress(first);           // 进度调到指定位置。
        tV_index.setText("<" + (first + 1) + "/" + num + ">");
    }

    @Override
    protected void onStop() {
        // Playback is stopped whenever the activity leaves the screen, not only when it is
        // destroyed.
        if (mPlayCore != null) {
            mPlayCore.onStop();
        }
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event goes to FinishActivity; repeated events from a held key go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            FinishActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iV_show != null) {
            iV_show = null;
        }
        if (volleyTools != null) {
            // A reply that comes after destroy finds no listener, so it posts nothing.
            volleyTools.setListener((VolleyTools.VolleyRequestHttpListener) null);
        }
        MainApplication.listAcitivity.remove(this);
        // Drops any handler message still queued so no UI update runs after destroy.
        handler.removeCallbacksAndMessages(null);
        System.gc();
    }
}
