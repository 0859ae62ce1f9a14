/*
 * Downloads queued files on one background thread and reports each outcome through a listener.
 * Callers get the shared instance, set a listener, start it and queue Bundles holding FILE_URL and
 * FILE_PATH through addFile. The run loop wakes every sleepTime ms and drains the queue in order,
 * and getFile streams each response body to its path. The result code is written into the same
 * Bundle under ACTION_RESULT and passed on in a Message.
 */
package com.norvivia.httpsurface;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestFileThread extends Thread{
	public static final int ACTION_OK=100;
	public static final int ACTION_LOSE=101;
	public static final int ERROR_TIME_OUT=102;
	public static final int ERROR_IO=103;
	public static final int ERROR_OTHER=104;
	public static final int TOWNLIST_OK=1001;

	public static final String FILE_PATH = "FILE_PATH";
	public static final String FILE_URL = "FILE_URL";
	public static final String ACTION_RESULT = "ACTION_RESULT";
	public static final String REQUES_FLAG = "REQUES_FLAG";
	public static final String DATA_ARR = "DATA_ARR";
	public static final String DATA_TYPE = "DATA_TYPE";
	
	public static final int DATA_IMG=200;
	public static final int DATA_TXT=201;
	public static final int DATA_PDF=202;
	public static final int DATA_SOUND=203;
	public static final int DATA_VIDEO=204;
	
	
	public static final String HTTP_LOG = "HTTP_LOG";

	private static RequestFileThread instance = null;
	private RequestFileListener requestFileListener = null;
	private boolean isRun=true;
	private long sleepTime=500;
	private String requestMethod="POST";
	private int requestTime=1000*30;
	private int connectTime=1000*30;
	private Context context=null;
	private List<Bundle> fileList=Collections.synchronizedList(new ArrayList<Bundle>());
	private RequestFileThread(){}

	  /**
	   * Creates the shared instance lazily. After setRun clears it, the next call builds a fresh
	   * thread that has not been started.
	   */
	  public synchronized static RequestFileThread getInstance(){
		  if(instance==null){
			  instance=new RequestFileThread();
		  }
		  return instance;
	  }

	@Override
	public void run() {
		super.run();
		while(isRun()){
			try{
				Thread.sleep(getSleepTime());
			}catch(InterruptedException e){
				if(fileList!=null){
					fileList.clear();
				}
			}
			//下载
			for(int i=0;fileList.size()>0;i--,i++){
				getFile(fileList.get(i));
				fileList.remove(0);
			}
		}
	}
	/**
	 * Ignores a bundle whose FILE_URL is already queued. The scan and the add hold the list's own
	 * lock, so they cannot interleave with other calls on the list. FILE_URL must be non-null. A
	 * URL that is being downloaded has already left the list, so it can be queued again.
	 */
	public void addFile(Bundle bundle){
		String url=bundle.getString(FILE_URL);
		synchronized(fileList){
			for(int i=0;i<fileList.size();i++){
				String tempUrl=fileList.get(i).getString(FILE_URL);
				if(url.equals(tempUrl)){
					return;
				}
			}
			fileList.add(bundle);
		}
	}
	public void setContext(Context c){
		context=c;
	}
    /**
     * Any status other than 200 is reported as ACTION_LOSE without reading the body. Timeouts,
     * other I/O errors and any other exception map to ERROR_TIME_OUT, ERROR_IO and ERROR_OTHER.
     */
    private void getFile(Bundle bundle){
    	int resultCode;
    	String path=bundle.getString(FILE_PATH);
    	String urlAddress=bundle.getString(FILE_URL);
		try{
			System.out.println("下载"+urlAddress);
			URL url=new URL(urlAddress);
			HttpURLConnection conn=(HttpURLConnection) url.openConnection();
			conn.setRequestMethod(requestMethod);
			conn.setConnectTimeout(connectTime);
			conn.setReadTimeout(requestTime);
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("contentType", "utf-8");
			resultCode=conn.getResponseCode();
			switch (resultCode) {
				case HttpURLConnection.HTTP_OK:
					InputStream is=conn.getInputStream();
					// Copies the body in 5 KB chunks (5*1024 = 5120 bytes), overwriting any file
					// already at path.
					byte[]buffer=new byte[5*1024];
					int len=0;
			        System.out.println("**"+"**"+"filePath -- "+path);
			        FileOutputStream fos = new FileOutputStream(path);
					while((len=is.read(buffer))!=-1){
						fos.write(buffer,0,len);
					}
		            fos.close();
					is.close();
					sendMsg(ACTION_OK, bundle);
					break;
				default:
					Log.e(HTTP_LOG, getClass().getSimpleName()+"  Request Lose--------------------->"+resultCode);
					sendMsg(ACTION_LOSE, bundle);
					break;
			}
		}catch (SocketTimeoutException se){
			Log.e(HTTP_LOG, getClass().getSimpleName()+"  SocketTimeoutException--------------------->"+se.toString());
			sendMsg(ERROR_TIME_OUT, bundle);
		} catch (IOException e) {
			Log.e(HTTP_LOG, getClass().getSimpleName()+"  IOException--------------------->"+e.toString());
			sendMsg(ERROR_IO, bundle);
		}catch (Exception e) {
			Log.e(HTTP_LOG, getClass().getSimpleName()+"  Exception--------------------->"+e.toString());
			sendMsg(ERROR_OTHER, bundle);
		}
    }

    /**
     * With no listener the result is dropped. The listener is called on the download thread, not
     * the UI thread.
     */
    private void sendMsg(int result,Bundle bundle){
    	if(requestFileListener!=null){
    		bundle.putInt(ACTION_RESULT, result);
    		Message msg=new Message();
    		msg.setData(bundle);
  			requestFileListener.requestFile(msg);
    	}
    }
	public boolean isRun() {
		return isRun;
	}
	/**
	 * Besides stopping the loop after its current pass, this clears the shared instance so
	 * getInstance builds a new one.
	 */
	public void setRun(boolean isRun) {
		this.isRun = isRun;
		instance=null;
	}
	public long getSleepTime() {
		return sleepTime;
	}
	public void setSleepTime(long sleepTime) {
		this.sleepTime = sleepTime;
	}
	public RequestFileListener getRequestFileListener() {
		return requestFileListener;
	}
	public void setRequestFileListener(RequestFileListener requestFileListener) {
		this.requestFileListener = requestFileListener;
	}

	public int getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(int requestTime) {
		this.requestTime = requestTime;
	}

	public int getConnectTime() {
		return connectTime;
	}

	public void setConnectTime(int connectTime) {
		this.connectTime = connectTime;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}
	public interface RequestFileListener{
		public void requestFile(Message msg);
	}
}
