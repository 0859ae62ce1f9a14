/*
 * Volley listener that turns any response into a String by concatenation and passes it to
 * onResponseTag.
 */
package com.norvivia;

import com.android.volley.Response;

public abstract class ListenerTag<T> implements Response.Listener {
	public String mTag;
	
	@Override
	public void onResponse(Object s) {
		onResponseTag("" + s);
	}
	
	public abstract void onResponseTag(String s);
	
}
