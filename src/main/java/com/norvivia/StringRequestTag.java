/*
 * The constructor keeps both listeners. setTag copies the tag into their mTag before Volley stores
 * it, so the tag must be set before the request is answered for the callbacks to see it.
 */
package com.norvivia;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

/**
 * GET string request whose tag is also handed to its ListenerTag and ErrorListenerTag (their mTag),
 * so the callbacks can tell which tagged request they answer.
 */
public class StringRequestTag extends StringRequest {
	private final ListenerTag<String> mListenerTag;
	private final ErrorListenerTag mErrorListenerTag;

	@SuppressWarnings("unchecked")
	public StringRequestTag(String url, ListenerTag<String> listener, ErrorListenerTag errorListener) {
		super(url, listener, errorListener);
		mListenerTag = listener;
		mErrorListenerTag = errorListener;
	}

	@Override
	public Request<?> setTag(Object tag) {
		// The tag must be a String or null; any other type throws ClassCastException here.
		mListenerTag.mTag = (String) tag;
		mErrorListenerTag.mTag = (String) tag;
		return super.setTag(tag);
	}
}
