/*
 * Sends image and string requests through a queue and image loader shared by the app, obtained
 * from VolleyQueue.getInstance(context), and reports string-request outcomes as android.os.Message
 * objects. Each string callback puts a status constant in what and the body or error text in obj.
 * It copies httpflag into arg1 when isFlag is set, then hands the message to the registered
 * listener. Each request's retry policy reads the timeout and retry count from this instance.
 * Tagged requests record their tags in mListTag so cancelAll can cancel them later, and
 * stringRequest keeps the latest untagged request so setTag can tag it.
 */
package com.norvivia.httpsurface;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.ixtavo.wuhan.R;
import com.tools.Tools;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.norvivia.ErrorListenerTag;
import com.norvivia.ListenerTag;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.norvivia.StringRequestTag;
import com.android.volley.VolleyError;
import com.norvivia.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.norvivia.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description volley网络请求
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class VolleyTools {
	/**
	 * Status values written into Message.what. The values 200 and 500 reuse HTTP status numbers,
	 * while 800 to 802 are this class's own codes for client-side outcomes.
	 */
	public static final int HTTP_RETURN_OK = 200;
	public static final int HTTP_SERVER_ERROR = 500;//500  服务端连接错误
	public static final int HTTP_NO_NET = 800;//有网络，但不可用---处理网络连接错误
	public static final int HTTP_TIMEOUT = 801;//访问服务器超时
	public static final int HTTP_NO_DATA = 802;//返回数据为空，没有数据。
	private Context context;
	/**
	 * Receives results of the untagged getJsonDate calls and of downloadImage(String); listenerTag
	 * is used only by getJsonDate(url, tag).
	 */
	private VolleyRequestHttpListener listener = null;
	private VolleyRequestHttpListenerTag listenerTag = null;
	/**
	 * Initial timeout in milliseconds that each request's DefaultRetryPolicy reads when it is
	 * first asked for, paired with restartNumber as the retry count.
	 */
	private  int requestconnectTime = 30000;
	private  int restartNumber = 0;
	/**
	 * Holds the request built by the most recent untagged getJsonDate call; setTag works on this
	 * one, so it must follow such a call.
	 */
	private  StringRequest  stringRequest = null;
	/**
	 * Copied into Message.arg1 only while isFlag is true, which only the (Context, int)
	 * constructor sets, letting one listener tell several instances' results apart.
	 */
	private  int httpflag = 0;
	private  boolean isFlag = false;
	private  boolean canShowToast = true;
	/**
	 * Tags of queued tagged requests, created on first use by getJsonDate(url, tag).
	 */
	private  List<String> mListTag;
	public VolleyTools (Context context) {
		this.context = context;
	}

	public VolleyTools(Context context, int httpFlag){
		this.context = context;
		isFlag = true;
		httpflag = httpFlag;
	}

	/**
	 * 设置是否显示Toast
	 */
	public void setCanShowToast(boolean canShowToast) {
		this.canShowToast = canShowToast;
	}

	public VolleyTools (Context context, boolean canShowToast) {
		this.context = context;
		this.canShowToast = canShowToast;
	}
	/** 加载网络图片，失败时显示默认图片 **/
	public void downloadImage(final ImageView itemImage, String url) {
		// Volley scales the decoded bitmap to fit within 1080 by 1960. RGB_565 uses 2 bytes per
		// pixel instead of ARGB_8888's 4, so a 1080 by 1960 image takes about 4.2 MB instead of
		// 8.5 MB.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				itemImage.setImageBitmap(response);
			}
		}, 1080, 1960, Bitmap.Config.RGB_565, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any failure, whatever its cause, shows the bundled placeholder drawable instead.
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
				itemImage.setImageBitmap(bitmap);
			}
		});

		VolleyQueue.getInstance(context).getmRequestQueue().add(request);

	}

	/**
	 * 加载网络图片
	 */
	public void downloadImage(final ImageView itemImage, String url, final int res) {
		// Passing 0 for both maximum sizes makes Volley decode the image at full size, without
		// scaling.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				itemImage.setImageBitmap(response);
			}
		}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// res is the drawable resource id the caller supplies as the fallback for any load
				// error.
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res);
				itemImage.setImageBitmap(bitmap);
			}
		});

		VolleyQueue.getInstance(context).getmRequestQueue().add(request);

	}


	/**
	 * 加载网络图片
	 */
	public void downloadImage(String url) {
		// The bitmap goes to listener in Message.obj instead of into a view. Success yields
		// HTTP_RETURN_OK, or HTTP_NO_DATA if the bitmap is null.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				Message message = new Message();
				if (response == null) {
					//返回数据为空
					message.what = HTTP_NO_DATA;
				}else {
					message.what = HTTP_RETURN_OK;
				}
				message.obj=response;
				if(listener!=null){
					listener.getRequestData(message);
				}
			}
		}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The error message carries only HTTP_SERVER_ERROR, with no obj and no arg1,
				// whatever the cause of the error.
				Message message = new Message();
				message.what = HTTP_SERVER_ERROR;
				if(listener!=null){
					listener.getRequestData(message);
				}
			}
		});

		VolleyQueue.getInstance(context).getmRequestQueue().add(request);

	}

	/**
	 * 下载网络图片
	 */
	public void downloadImage(final ImageView itemImage, String url, int height, int width) {

		// The method takes height before width, but ImageRequest takes width first, so the two
		// arguments are swapped here into the order Volley expects.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				itemImage.setImageBitmap(response);
			}
		}, width, height, Bitmap.Config.RGB_565, new Response.ErrorListener() {

			// Errors are ignored, so the view keeps whatever image it already showed.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		// Unlike the string requests, this image response may be stored in Volley's cache.
		request.setShouldCache(true);
		VolleyQueue.getInstance(context).getmRequestQueue().add(request);
	}

	/**
	 * 加载网络图片
	 */
	public void asynLoadImage(final ImageView view, String imageUrl, final int default_image, final int error_image) {
		// Loading, caching and showing the default or error image are left to the shared
		// ImageLoader and the listener it builds for this view.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(view, default_image, error_image);
		VolleyQueue.getInstance(context).getmImageLoader().get(imageUrl, listener);
	}

	/**
	 * 加载网络图片
	 */
	public void asynLoadImage(final ImageView view, String imageUrl, final int default_image, final int error_image, boolean matrix) {
		// Same as the overload above, with matrix passed through to the listener factory.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(view, default_image, error_image, matrix);
		VolleyQueue.getInstance(context).getmImageLoader().get(imageUrl, listener);
	}


	/**
	 * 加载网络图片
	 */
	public void asynLoadImage(final View view, String imageUrl, final int default_image, final int error_image) {
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(view, default_image, error_image);
		VolleyQueue.getInstance(context).getmImageLoader().get(imageUrl, listener);
	}

	/**
	 * 设置网络图片
	 */
	public void networkImageView(final NetworkImageView networkImageView, String imageUrl, final int default_image, final int error_image) {
		// 设置加载中的图片(在加载网络时显示的图片)
		networkImageView.setDefaultImageResId(default_image);
		// 设置错误时候的图片
		networkImageView.setErrorImageResId(error_image);

		// 显示图片
		networkImageView.setImageUrl(imageUrl, VolleyQueue.getInstance(context).getmImageLoader());
	}
		
	/**
	 * 网络请求，通过GET或者POST 
	 * @param url 路径
	 * @param mapKey_Value 参数 
	 * @param method GET/POST
	 */
	public void getJsonDate(String url, final Map<String, String> mapKey_Value, int method) {  
		 List<String> mListTag = new ArrayList<String>(); 

		 // For POST or PUT, Volley builds the request body from getParams as form-encoded pairs.
		 // For GET the map is not sent.
		 stringRequest = new StringRequest(method, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Message message = new Message();
								// A null or zero-length body is reported as HTTP_NO_DATA. Only
								// non-empty bodies count as HTTP_RETURN_OK and get logged.
								if (response == null || response.length() == 0) {
									//返回数据为空
									message.what = HTTP_NO_DATA;
								}else {
									message.what = HTTP_RETURN_OK;
									Tools.showLog(response);
								}
								if(canShowToast){
								}
								if(isFlag){
				                    message.arg1=httpflag;
				                }
								message.obj=response;
								if(listener!=null){
									listener.getRequestData(message);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Message message = new Message();
								// The error is classified by searching its toString() text, and
								// the first match wins. For example, a timeout's text contains
								// "TimeoutError" and gives 801, while any unmatched error, such as
								// an auth failure, falls through to HTTP_NO_NET.
								message.obj = error.toString();
								if (error.toString().contains("No route to host")|| error.toString().contains("com.android.volley.ServerError")) {
									//500  服务端连接错误
									message.what = HTTP_SERVER_ERROR;
								}else if (error.toString().contains("Network is unreachable")) {//有网络，但不可用---处理网络连接错误
									message.what = HTTP_NO_NET;
								}else if (error.toString().contains("TimeoutError")) {//访问服务器超时
									message.what = HTTP_TIMEOUT;
								}else {
									message.what = HTTP_NO_NET;
								}
								if(canShowToast){
								}
								if(isFlag){
				                    message.arg1=httpflag;
				                }
								if(listener!=null){
									listener.getRequestData(message);
								}
							}
						}) {
					@Override
				    protected Map <String, String> getParams() throws AuthFailureError {
				        // Returns the caller's map itself. A null map gives Volley no parameters
				        // to encode.
				        return mapKey_Value;
				    }

				    @Override
				    public Map<String, String> getHeaders() throws AuthFailureError {
				           return super.getHeaders();
				    }

				    // Each request instance caches its own policy here, so repeated getRetryPolicy
				    // calls share one retry counter.
				    RetryPolicy mRetryPolicy;

				    @Override
					public RetryPolicy getRetryPolicy() {
						// The timeout and retry count are read from this VolleyTools when the
						// request is first sent, so setter calls made after it is queued still
						// affect it; that one policy then counts the retries. With the defaults
						// (30000 ms, 0 retries) the request is tried once.
						if (mRetryPolicy == null) {
							// DefaultRetryPolicy grows the timeout by timeout times the multiplier
							// on each retry, so 1.0 doubles it. With 30000 ms and 2 retries, the
							// attempts get 30, 60 and 120 seconds.
							mRetryPolicy = new DefaultRetryPolicy(getRequestconnectTime(), 
								getRestartNumber(), 1.0F);
						}
						return mRetryPolicy; 
					}
				};
				// 设置不使用缓存
				stringRequest.setShouldCache(false);
			VolleyQueue.getInstance(context).getmRequestQueue().add(stringRequest);
	 }
	  
	/**
	 * 网络请求，表单提交接口 
	 * @param url 路径
	 * @param mapKey_Value 参数 
	 * @param isRefresh 是否重新获取新的
	 */
	public void getJsonDate(String url, final Map<String, String> mapKey_Value, Boolean isRefresh) {
		 List<String> mListTag = new ArrayList<String>(); 
		// Always sends a POST form built from mapKey_Value, no matter what the caller intends.
		stringRequest = new  StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Message message = new Message();
				if (response == null || response.length() == 0) {
					//返回数据为空
					message.what = HTTP_NO_DATA;
				}else {
					message.what = HTTP_RETURN_OK;
				}
				if(canShowToast){
				}
				if(isFlag){
                    message.arg1=httpflag;
                }
				message.obj=response;
				if(listener!=null){
					listener.getRequestData(message);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message message = new Message();
				message.obj = error.toString();
				// Unlike the other request methods, this branch does not check for
				// "com.android.volley.ServerError", so such an error falls through to HTTP_NO_NET
				// (800).
				if (error.toString().contains("No route to host")) {
					message.what = HTTP_SERVER_ERROR;
				}else if (error.toString().contains("Network is unreachable")) {//有网络，但不可用---处理网络连接错误
					message.what = HTTP_NO_NET;
				}else if (error.toString().contains("TimeoutError")) {//访问服务器超时
					message.what = HTTP_TIMEOUT;
				}else {
					message.what = HTTP_NO_NET;
				}
				if(canShowToast){
				}
				if(isFlag){
                    message.arg1=httpflag;
                }
				if(listener!=null){
					listener.getRequestData(message);
				}
			}
		} ){
			@Override
		    protected Map <String, String> getParams() throws AuthFailureError {
				return mapKey_Value;
		    }

		    @Override
		    public Map<String, String> getHeaders() throws AuthFailureError {
		           return super.getHeaders();
		    }
		    
		    RetryPolicy mRetryPolicy;

		    @Override
			public RetryPolicy getRetryPolicy() {
				if (mRetryPolicy == null) {
					mRetryPolicy = new DefaultRetryPolicy(getRequestconnectTime(), 
						getRestartNumber(), 1.0F);
				}
				return mRetryPolicy; 
			}
		};
		// 设置不使用缓存
		stringRequest.setShouldCache(false);
		// isRefresh is passed to the StringRequest subclass as it stands; this class never reads
		// it back.
		stringRequest.setRefresh(isRefresh);
	    VolleyQueue.getInstance(context).getmRequestQueue().add(stringRequest);
	}

	/**
	 * 取消请求队列中的某个请求
	 */
	public void cancleAll(String tag){
		// Cancels every request in the shared queue that carries this tag, including requests
		// queued by other VolleyTools instances.
		VolleyQueue.getInstance(context).getmRequestQueue().cancelAll(tag);
	}

	/**
	 * 请求加TAG标记
	 */
	public void setTag(String tag){
		// Tags only the latest request from an untagged getJsonDate call. The request is already
		// queued, so the tag matters only for later cancellation by tag.
		stringRequest.setTag(tag);
	}

	public VolleyRequestHttpListener getListener() {
		return listener;
	}

	public void setListener(VolleyRequestHttpListener listener) {
		// A null listener is allowed: every callback checks for null and then drops its message.
		this.listener = listener;
	}

	/**
	 * The argument's type picks this overload, which sets only listenerTag and leaves listener
	 * unchanged.
	 */
	public void setListener(VolleyRequestHttpListenerTag listenerTag) {
		this.listenerTag = listenerTag;
	}

	public int getRequestconnectTime() { return requestconnectTime;}

	public void setRequestconnectTime(int requestconnectTime) { this.requestconnectTime = requestconnectTime;}

	public int getRestartNumber() { return restartNumber; }

	public void setRestartNumber(int restartNumber) { this.restartNumber = restartNumber;}

	/**
	 * 发送GET请求，
	 * @param url 路径
	 */
	public void getJsonDate(String url) {
		 stringRequest = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Message message = new Message();
				if (response == null || response.length() == 0) {
					//返回数据为空
					message.what = HTTP_NO_DATA;
				}else {
					message.what = HTTP_RETURN_OK;
				}
				if(canShowToast){
				}
				if(isFlag){
                    message.arg1=httpflag;
                }
				message.obj=response;
                
				// The string concatenation logs "null" rather than failing when obj is null.
				Tools.showLog(""+message.obj);
				if(listener!=null){
					listener.getRequestData(message);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message message = new Message();
				message.obj = error.toString();
				if (error.toString().contains("No route to host")|| error.toString().contains("com.android.volley.ServerError")) {
					//500  服务端连接错误
					message.what = HTTP_SERVER_ERROR;
				}else if (error.toString().contains("Network is unreachable")) {//有网络，但不可用---处理网络连接错误
					message.what = HTTP_NO_NET;
				}else if (error.toString().contains("TimeoutError")) {//访问服务器超时
					message.what = HTTP_TIMEOUT;
				}else {
					message.what = HTTP_NO_NET;
				}
				if(canShowToast){
				}
				if(isFlag){
                    message.arg1=httpflag;
                }
				if(listener!=null){
					listener.getRequestData(message);
				}
			}
		}){
			@Override
		    public Map<String, String> getHeaders() throws AuthFailureError {
		           return super.getHeaders();
		    }

		    RetryPolicy mRetryPolicy;

		    @Override
			public RetryPolicy getRetryPolicy() {
				if (mRetryPolicy == null) {
					mRetryPolicy = new DefaultRetryPolicy(getRequestconnectTime(), 
						getRestartNumber(), 1.0F);
				}
				return mRetryPolicy; 
			}
		};
		// 设置不使用缓存
		stringRequest.setShouldCache(false);
		VolleyQueue.getInstance(context).getmRequestQueue().add(stringRequest);
	}


	/**
	 * 发送GET请求，
	 * @param url 路径
	 */
	public void getJsonDate(String url, String tag) {
		if(mListTag == null) {
			mListTag = new ArrayList<String>();
		}
		// Results from this request reach listenerTag together with a tag, and never reach
		// listener.
		StringRequestTag stringRequestTag = new StringRequestTag(url, new ListenerTag<String>() {
			@Override
			public void onResponse(Object response) {
				super.onResponse(response);
			}

			@Override
			public void onResponseTag(String response) {
				String json = response.toString();
				Message message = new Message();
				if (json == null || json.length() == 0) {
					//返回数据为空
					message.what = HTTP_NO_DATA;
				} else {
					message.what = HTTP_RETURN_OK;
				}
				if (canShowToast) {
				}
				if (isFlag) {
					message.arg1 = httpflag;
				}
				message.obj = json;
				// The tag is dropped from mListTag only on success. After an error it stays
				// listed, so a later cancelAll still issues a cancel for it.
				mListTag.remove(mTag);
				if (listenerTag != null) {
					listenerTag.getRequestData(message, mTag);
				}
			}
		}, new ErrorListenerTag() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message message = new Message();
				message.obj = error.toString();
				// The error is classified the same way as in the untagged requests: the first
				// substring match decides the code, and anything unmatched becomes HTTP_NO_NET.
				if (error.toString().contains("No route to host") || error.toString().contains("com.android.volley.ServerError")) {
					//500  服务端连接错误
					message.what = HTTP_SERVER_ERROR;
				} else if (error.toString().contains("Network is unreachable")) {//有网络，但不可用---处理网络连接错误
					message.what = HTTP_NO_NET;
				} else if (error.toString().contains("TimeoutError")) {//访问服务器超时
					message.what = HTTP_TIMEOUT;
				} else {
					message.what = HTTP_NO_NET;
				}
				if (canShowToast && context != null) {
				}
				if (isFlag) {
					message.arg1 = httpflag;
				}
				if (listenerTag != null) {
					listenerTag.getRequestData(message, mTag);
				}
			}
		}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return super.getHeaders();
				}

				RetryPolicy mRetryPolicy;

				@Override
				public RetryPolicy getRetryPolicy() {
					if (mRetryPolicy == null) {
						mRetryPolicy = new DefaultRetryPolicy(getRequestconnectTime(),
							getRestartNumber(), 1.0F);
					}
					return mRetryPolicy;
				}
			};
		// 设置不使用缓存
		stringRequestTag.setShouldCache(false);
		// The tag is set before queueing so that cancelAll(tag) on the shared queue can find this
		// request.
		stringRequestTag.setTag(tag);
		// A duplicate tag is stored once. One cancel by that tag still reaches every queued
		// request that shares it.
		if(!mListTag.contains(tag)){
			mListTag.add(tag);
		}
		// Queued last, after the tag is set and recorded, so the request is already listed before
		// any callback can remove its tag.
		VolleyQueue.getInstance(context).getmRequestQueue().add(stringRequestTag);
	}

	/**
	 * 分发请求结果
	 */
	public interface VolleyRequestHttpListener {
		/**
		 * Called with what set to a status constant, obj holding the body, bitmap or error text
		 * (the bitmap error path sets none), and arg1 set only when isFlag is set.
		 */
		public void getRequestData(Message msg);
	}

	/**
	 * 分发请求结果
	 */
	public interface VolleyRequestHttpListenerTag {
		/**
		 * tag is the value the callback passes along with the message; the message is filled in
		 * the same way as for VolleyRequestHttpListener.
		 */
		public void getRequestData(Message msg, String tag);
	}

	/**
	 * 取消所有请求
	 */
	public void cancelAll(){
		// Cancels each tag still recorded, through the shared queue. The list itself is not
		// cleared, so tags of finished or failed requests stay until a success removes them.
		if(mListTag !=null && mListTag.size() > 0) {
			for (int i = 0; i < mListTag.size(); i++) {
				cancleAll(mListTag.get(i));
			}
		}
	}
}
