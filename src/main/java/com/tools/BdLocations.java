/*
 * Wraps a LocationClient so callers can start and stop periodic high-accuracy location updates and
 * receive each result as a Message. Both constructors build the client and apply the options, and
 * the second also attaches the LocationInterface, which setListener can replace later.
 * startLocation reapplies the options, registers the inner listener and starts the client. Each
 * fix or POI callback is packed by sendMsg into a Bundle and handed to
 * LocationInterface.sendLocationMsg. stopLocation unregisters the listener and stops the client,
 * so the two calls must be paired.
 */
package com.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BdLocations {
	
	public BdLocations(Context context){ 
		mLocationClient = new LocationClient(context); 
		setLocationOption(); 
		} 
	public BdLocations(Context context, LocationInterface locationInterface){ 
		mLocationClient = new LocationClient(context); 
		setLocationOption(); 
		this.locationInterface = locationInterface;
		} 
	public static String TAG = "LocTestDemo"; 
	
	/**
	 * Forwards every callback to sendMsg, and a null result is reported as a failure rather than
	 * dropped.
	 */
	public class MyLocationListenner implements BDLocationListener{ 
		@Override 
		public void onReceiveLocation(BDLocation location){ 
			if (location == null) 
			{
				sendMsg(false,location);
			}
			else
			{
				sendMsg(true,location);
			} 
		} 
		public void onReceivePoi(BDLocation poiLocation){ 
			if (poiLocation == null) 
			{
				sendMsg(false,poiLocation);
			}
			else
			{
				sendMsg(true,poiLocation);
			} 
		} 
	} 
	
	private LocationInterface locationInterface = null;
	public Vibrator mVibrator;
	public void setVibrator(Vibrator vibrator){
		this.mVibrator = vibrator;
	}
	public LocationClient mLocationClient = null; 
	public MyLocationListenner myListener = new MyLocationListenner(); 
	/**
	 * Scan interval in milliseconds passed to setScanSpan. The constructors apply the default
	 * 5000, and a value from setTime only takes effect when startLocation reapplies the options on
	 * a client that is not running.
	 */
	private int time = 5000;
	public void setTime(int time){
		this.time = time;
	}
	public void setListener(LocationInterface locationInterface){
		this.locationInterface = locationInterface;
		mVibrator = mVibrator;
	}
	private void setLocationOption(){ 
		LocationClientOption option = new LocationClientOption(); 
		option.setOpenGps(true);//打开gps 
		option.setCoorType("bd09ll");         //设置坐标类型  
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息 
		option.setAddrType("all");        //返回的定位结果包含地址信息  
		option.setScanSpan(time);        //设置发起定位请求的间隔时间 
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocationClient.setLocOption(option); 
		
	} 
	public void startLocation(){
		if(!mLocationClient.isStarted()){
			setLocationOption();
			// Registered on each start, as stopLocation unregisters it.
			mLocationClient.registerLocationListener(myListener);
			mLocationClient.start();
		}
	}
	public boolean isAlive(){
		return mLocationClient!=null?mLocationClient.isStarted():false;
		
	}
	public void stopLocation(){
		if(mLocationClient.isStarted()){
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop(); 
		}
	}
	/**
	 * Does nothing when no listener is attached. On success the Bundle holds the location under
	 * "location" with isSucceed true. On failure it holds only isSucceed false, so receivers must
	 * check the flag before reading the parcel.
	 */
	private void sendMsg(boolean isGetlocation, BDLocation location){
		if(locationInterface!=null){
			Bundle bundle = new Bundle();
			if(isGetlocation){
				bundle.putParcelable("location", location);
				bundle.putBoolean("isSucceed", isGetlocation);
			}else{
				bundle.putBoolean("isSucceed", isGetlocation);
			}
			Message msg = new Message();
			msg.setData(bundle);
			locationInterface.sendLocationMsg(msg);
		}
		
	}
	public interface LocationInterface{
		public void sendLocationMsg(Message msg);
	}
}
