/*
 * Extends Volley's string request only to add setRefresh, which can turn off caching for a single
 * request; both constructors pass straight through to Volley's, one with an explicit HTTP method
 * and one without.
 */
package com.norvivia.toolbox;

import com.android.volley.Response;

/**
 * Volley's StringRequest with a refresh flag.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

	public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	/**
	 * 是否重新获取新的: true makes the reply come from the network, never from the cache.
	 */
	public void setRefresh(Boolean refresh) {
		// Boolean.TRUE.equals reads a null flag as false. False or null leaves the cache setting
		// as it was and never turns caching back on.
		if (Boolean.TRUE.equals(refresh)) {
			setShouldCache(false);
		}
	}
}
