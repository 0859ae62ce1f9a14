package com.norvivia;

/**
 * Error listener that carries a caller-set tag in mTag.
 */
public abstract class ErrorListenerTag<T> implements Response.ErrorListener {
	public String mTag;

}
