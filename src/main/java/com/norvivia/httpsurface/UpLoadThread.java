/*
 * Sends a multipart POST of pictures, videos and text fields on its own thread and reports the
 * outcome to an UpLoadInterface as a Message. The constructor only stores the inputs. The run
 * method builds the body, executes the request and sets msg.what to a VolleyTools code or to the
 * HTTP status; on a 200 reply the response body goes in msg.obj. The callback is called once per
 * run, on this thread, even when an exception occurs.
 */
package com.norvivia.httpsurface;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import com.bean.ImagePictureInfo;
import com.ixtavo.wuhan.MainApplication;
import com.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpLoadThread extends Thread{
	private UpLoadInterface upLoadInterface=null;
	private HashMap<String,String> map=null;
	private String[] key;
	private List<ImagePictureInfo> pictureList;
	private String url;
	public UpLoadThread(UpLoadInterface upLoadInterface,String url,HashMap<String,String> map,String[] key,List<ImagePictureInfo> pictureList){
		this.upLoadInterface=upLoadInterface;
		this.map=map;
		this.url=url;
		this.key=key;
		this.pictureList=pictureList;
	}
	
	@Override
	public void run() {
		super.run();
		Message msg=new Message();
		try{
		    HttpClient httpclient = new DefaultHttpClient();  
		    HttpPost httpost = new HttpPost(url);
		    MultipartEntity reqEntity = new MultipartEntity();
		    FileBody file =null;
		    for(int i=0;i<pictureList.size();i++){
			    // Videos are sent as the raw file. A cached image bitmap is re-encoded as JPEG at
			    // quality 100. An uncached image with a positive degree is decoded to window size,
			    // rotated, scaled to window width, cached under its path and then encoded. Any
			    // other image is sent as the raw file.
			    if(pictureList.get(i).isVideo()){
			    	file= new FileBody(new File(pictureList.get(i).getImagePath()));
					// Part names keep the leading slash: for the path /sdcard/dcim/a.jpg the name
					// is /a.jpg.
					reqEntity.addPart(pictureList.get(i).getImagePath().substring(pictureList.get(i).getImagePath().lastIndexOf("/")), file);
			    }else{
			    	Bitmap bitmap=LruImageCache.instance().getBitmap(pictureList.get(i).getImagePath());
			    	if(bitmap==null){
				    	if(pictureList.get(i).getDegree()>0){
				    		bitmap=Tools.getbitmapforpath(pictureList.get(i).getImagePath(),MainApplication.Windows_W, 
				    				MainApplication.Windows_H, false);
				    		bitmap=Tools.rotaingImageView(pictureList.get(i).getDegree(), bitmap);
				    		bitmap=Tools.scaleBitmapForW(bitmap, MainApplication.Windows_W);
				    		LruImageCache.instance().putBitmap(pictureList.get(i).getImagePath(), bitmap);
			    			ByteArrayOutputStream bos = new ByteArrayOutputStream();
				    		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						    byte[] data = bos.toByteArray();
						    reqEntity.addPart(pictureList.get(i).getImagePath().substring(pictureList.get(i).getImagePath().lastIndexOf("/")),
				            new ByteArrayBody(data, pictureList.get(i).getImagePath().substring(pictureList.get(i).getImagePath().lastIndexOf("/"))));
				    	}else{
						    file= new FileBody(new File(pictureList.get(i).getImagePath()));
							reqEntity.addPart(pictureList.get(i).getImagePath().substring(pictureList.get(i).getImagePath().lastIndexOf("/")), file);
				    	}
			    	}else{
		    			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			    		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					    byte[] data = bos.toByteArray();
					    reqEntity.addPart(pictureList.get(i).getImagePath().substring(pictureList.get(i).getImagePath().lastIndexOf("/")),
			            new ByteArrayBody(data, pictureList.get(i).getImagePath().substring(pictureList.get(i).getImagePath().lastIndexOf("/"))));
			    	}
			    }
		    }
		    // Only keys listed in key whose map value is non-empty become text parts; map entries
		    // not named in key are not sent.
		    for(int i=0;i<key.length;i++){
		    	if(!TextUtils.isEmpty(map.get(key[i]))){
		    		reqEntity.addPart(key[i],new StringBody(map.get(key[i])));
		    		Tools.showLog(key[i]+"="+map.get(key[i]));
		    	}
		    }
		    httpost.setEntity(reqEntity);
		    HttpResponse response=httpclient.execute(httpost);
		    if(HttpStatus.SC_OK == response.getStatusLine().getStatusCode()){
		    	HttpEntity entity=response.getEntity();
		    	String body=EntityUtils.toString(entity);
        		if (entity != null) {
        			entity.consumeContent();
        		}
		    	try{
		    		// Success needs a success field whose string form is exactly "true". A missing
		    		// field, any other value or unparsable JSON gives HTTP_NO_DATA.
		    		JSONObject replyJson=new JSONObject(body);
		    		if(replyJson!=null&&replyJson.has("success")
		    				&&replyJson.getString("success").equals("true")){
		    			msg.what=VolleyTools.HTTP_RETURN_OK;
		    		}else{
		    			msg.what=VolleyTools.HTTP_NO_DATA;
		    		}
		    	}catch(Exception e){
		    		msg.what=VolleyTools.HTTP_NO_DATA;
		    	}
		    	msg.obj=body;
		    	Tools.showLog("JsonData1"+msg.what+","+msg.obj);
		    }else{
		    	// For a reply that is not 200, what holds the raw status (for example 404) and obj
		    	// stays null.
		    	msg.what=response.getStatusLine().getStatusCode();
		    	Tools.showLog("JsonData2"+msg.what+","+msg.obj);
		    }
		} catch(Exception e) {
			// Any failure while building or sending ends here, including a missing file or a null
			// pictureList.
			msg.what=VolleyTools.HTTP_SERVER_ERROR;
			Tools.showLog("JsonDataee"+msg.what+","+msg.obj);
			e.printStackTrace();
		}
		// Called on the upload thread, not the UI thread.
		upLoadInterface.upLoadMsg(msg);
	}
	
	public interface UpLoadInterface{
		public void upLoadMsg(Message msg);
	}
}
