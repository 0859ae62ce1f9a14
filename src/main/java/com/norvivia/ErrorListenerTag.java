/*
 * Volley error listener that carries a caller-set string tag, mTag.
 */
package com.norvivia;

import com.android.volley.Response;

public abstract class ErrorListenerTag<T> implements Response.ErrorListener {
	public String mTag;

}
