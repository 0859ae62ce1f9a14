/*
 * Decides on construction whether to offer an app update, based on an "update" flag and a "url"
 * stored in the "update" SharedPreferences, and drives the resulting dialogs and download. The
 * constructor reads the stored values, fixes action to "unforce" and posts a code to handler,
 * which shows a toast or a dialog on the thread that created this object. Choosing to update does
 * one of two things. For an .apk url it downloads the file into MainApplication.AppPath on a
 * DownLoadThread, which reports progress through getNewVersionHandler and finally hands the file
 * to Tools.installAPK. For any other url it opens the url in another app and finishes the
 * Activity. Construct it on a thread with a Looper, passing an Activity as the context.
 */
package com.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.ixtavo.wuhan.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class IsUpdataOrNot{
	
	/**
	 * Because action is always "unforce" here, initUpdata posts 1002 when the stored url is
	 * non-empty and update is true. Otherwise it posts 1000, and only when canShowNew is true.
	 */
	public IsUpdataOrNot(Context mContext, Boolean canShowNew) {
		this.mContext = mContext;
		this.canShowNew = canShowNew;
		sp = mContext.getSharedPreferences("update", 0);
		update = sp.getBoolean("update", false);
		url = sp.getString("url", "");
		action = "unforce";
		initUpdata();
	}

    private SharedPreferences sp;
    private Context mContext;
    private Boolean canShowNew;
    boolean update;
    String url;
    String action;
    String explan;
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                	new MyToast(mContext, "缓存数据已成功清除", 500);
                	break;
                case 1000:
                	new MyToast(mContext, "已经是最新版本了呢~" ,500);
                	break;
                case 1001:
                    showForceUpdateDialog(url,explan);
                    break;
                case 1002:
                    showUpdateDialog(url);
                    break;
            }
        }
    };

	/**
	 * An action of "force" would post 1001 for the prompt whose cancel button closes every tracked
	 * Activity. A non-empty action other than "force" or "unforce" posts nothing.
	 */
	private void initUpdata() { // 根据保存的更新信息决定显示哪种提示
        
        if (url != null && !url.equals("") && update) {
            if (action != null && !action.equals("")) {
                if (action.equals("force")) {
                    // 进入强制更新状态
                    Message msgs = new Message();
                    msgs.what = 1001;
                    handler.sendMessage(msgs);
                } else if (action.equals("unforce")) {
                    // 进入推荐更新状态
                    Message msgs = new Message();
                    msgs.what = 1002;
                    handler.sendMessage(msgs);
                }
            }
        } else {
        	if (canShowNew) {
        		Message msgs = new Message();
        		msgs.what = 1000;
        		handler.sendMessage(msgs);
        	}
        }
        
	}

    private void showForceUpdateDialog(final String url, String messinfo) {
		// 强制手动更新
		AlertDialog updateDialog = new AlertDialog.Builder(mContext).create();
		updateDialog.setTitle("发现新版本");
		updateDialog.setMessage(messinfo);
		updateDialog.setButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                // The last four characters must be ".apk". For example, a url ending in
                // "/dir/app.apk" gives downloadFileName "app.apk" and is downloaded, while any
                // other url is opened with ACTION_VIEW.
                if (url != null && url.length() > 4 && url.substring(url.length() - 4).contains(".apk")) {
                    // 如果不是链接地址的话，就是直接在本地进行下载与更新

                    int splitIndex = url.lastIndexOf("/");
                    downloadFileName = url.substring(splitIndex + 1);
                    // 下载之前进行删除操作
                    File file = new File(MainApplication.AppPath + "/" + downloadFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadFileWithProgress(mContext, url, MainApplication.AppPath, downloadFileName);

                    dialog.cancel();
                } else {
                    // 如果是链接地址则进行链接调用，进行应用商店外部连接下载更新
                    dialog.cancel();
                    // The cast requires mContext to be an Activity, and the current screen closes
                    // after the url is handed to the viewer.
                    Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                }

			}
		});
		updateDialog.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining a forced update shuts the app down: every non-null Activity in the
				// shared list is finished, the list is emptied and isOpen is cleared.
				if (MainApplication.listAcitivity != null) {
					for (int i = 0; i < MainApplication.listAcitivity
                            .size(); i++) {
						if (MainApplication.listAcitivity.get(i) != null)
							MainApplication.listAcitivity.get(i)
                                    .finish();

					}
					MainApplication.listAcitivity.clear();
				}
				MainApplication.isOpen = false; // 标志程序未打开，全局变量设置
			}
		});
		updateDialog.show();
	}

    /**
	 * 显示更新提示对话框
	 */
	private void showUpdateDialog(final String url) {
		AlertDialog updateDialog = new AlertDialog.Builder(mContext).create();
		updateDialog.setMessage("是否更新软件?");
		updateDialog.setButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same branching as the forced dialog: an .apk url is downloaded in place, and
				// anything else is opened externally.
				if (url != null && url.length() > 4 && url.substring(url.length() - 4).contains(".apk")) {
                    // 如果不是链接地址的话，就是直接在本地进行下载与更新

                    int splitIndex = url.lastIndexOf("/");
                    downloadFileName = url.substring(splitIndex + 1);
                    // 下载之前进行删除操作
                    File file = new File(MainApplication.AppPath + "/" + downloadFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadFileWithProgress(mContext, url, MainApplication.AppPath, downloadFileName);

                    dialog.cancel();
                } else {
                    // 如果是链接地址则进行链接调用，进行应用商店外部连接下载更新
                    dialog.cancel();
                    Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                }
			}
		});
		updateDialog.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		updateDialog.show();
	}

	/**
     * 下载更新 *
     */
    // 存储更新的文件

    private String downloadFileName = "";
    private ProgressDialog progressDialog = null;
    private DownLoadThread downLoadThread = null;
    /**
     * Shared between DownLoadThread, which opens and writes it, and the cancel button, which
     * closes it from the UI thread. After that close the thread's next write fails, so it exits
     * through its catch block, deletes the file and posts 427.
     */
    private FileOutputStream fileOutputStream = null;

    private void downloadFileWithProgress(Context parentContext, final String url, final String filePathStr, final String fileNameStr) {
        // 功能 -- 下载apk文件同时显示进度条

        File filePath = new File(filePathStr);
        // mkdir creates only the last directory level, so the parent of filePathStr must already
        // exist.
        if (!filePath.exists()) {
            filePath.mkdir();
        }
        File file = new File(filePathStr + "/" + fileNameStr);
        // An existing file is not installed again; the user only sees a toast, followed by the
        // 1000 message on handler.
        if (file.exists()) {
            new MyToast(mContext, "文件已下载", 1000);
            Message msgs = new Message();
            msgs.what = 1000;
            handler.sendMessage(msgs);
        } else {
            // 进度条
            progressDialog = new ProgressDialog(parentContext);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("下载中...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Interrupting the thread does not by itself stop a blocking stream read. Closing
            // fileOutputStream and deleting the partial file are what end the download.
            progressDialog.setButton("取消下载", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (downLoadThread != null) {
                        downLoadThread.interrupt();
                        downLoadThread = null;
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    File file = new File(filePathStr + "/" + fileNameStr);
                    if (file.exists()) {
                        file.delete();
                    }
                    progressDialog.cancel();
                    new MyToast(mContext, "已取消下载", 1000);
                }
            });
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Returning false leaves key handling to the dialog's default, so Back still
                    // cancels it as setCancelable(true) allows.
                    return false;
                }
            });
            progressDialog.setMax(100);
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            downLoadThread = new DownLoadThread(url, filePathStr, fileNameStr);
            downLoadThread.start();
        }
    }


    private class DownLoadThread extends Thread {
        private String url = "";
        private String saveDirPath = "";
        private String fileName = "";

        public DownLoadThread(String url, String saveDirPath, String fileName) {
            this.url = url;
            this.saveDirPath = saveDirPath;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            super.run();
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            // 地址不符合、没网、网站打不开
            try {
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                // The content length is kept as a float so the progress division below is
                // fractional.
                float length = entity.getContentLength();
                // Requires the reported free space to exceed the file size in MiB plus 5. For
                // example, a 20 MiB package needs more than 25.
                if (Tools.getAvailaleSize() > length / 1024 / 1024 + 5) {
                    // 当存储空间足够时，进行下载

                    InputStream is = entity.getContent();
                    if (is != null) {
                        File file = new File(saveDirPath + "/"
                                + fileName);
                        if (file.canWrite()) {
                            // 说明可以写，这是首选条件。
                        }

                        fileOutputStream = new FileOutputStream(
                                file);
                        byte[] buf = new byte[1024];
                        float count = 0;
                        int len = -1;
                        while ((len = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, len);
                            count += len;
                            // Posts a 0-100 percentage after each chunk of up to 1024 bytes. For
                            // example, 512 KiB written of 2 MiB gives 524288*100/2097152 = 25.
                            sendMsg(425, (int) ((count * 100) / length));
                        }
                    }
                    // 426 closes the progress dialog and hands the file to Tools.installAPK.
                    sendMsg(426, 0);
                    fileOutputStream.flush();
                } else {
                    sendMsg(428, 0);
                }
            } catch (Exception e) {
                File file = new File(saveDirPath + "/"
                        + fileName);
                if (file.exists()) {
                    file.delete();
                }
                sendMsg(427, 0);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Uses a pooled Message so the frequent progress posts from the worker thread stay cheap, and
     * arg1 carries the percentage.
     */
    private void sendMsg(int what, int progress) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = progress;
        getNewVersionHandler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private Handler getNewVersionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 425:
                    progressDialog.setProgress(msg.arg1);
                    break;
                case 426:
                    progressDialog.cancel();
                    Tools.installAPK(mContext, MainApplication.AppPath + "/" + downloadFileName);
                    break;
                case 427:
                    progressDialog.cancel();
                    new MyToast(mContext, "下载失败", 1000);
                    break;
                case 428:
                    progressDialog.cancel();
                    new MyToast(mContext, "存储空间不足", 1000);
                    break;
            }
        }
    };

    /**
     * Clears only handler's queue, which drops a pending prompt or toast if called before it is
     * handled. Download messages on getNewVersionHandler are unaffected.
     */
    public void stopIt() {
        handler.removeCallbacksAndMessages(null);
    }
}
