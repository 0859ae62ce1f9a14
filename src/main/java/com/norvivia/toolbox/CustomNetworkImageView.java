/*
 * Only the two-argument constructor exists, the one the layout inflater calls, so building this
 * view in code requires an AttributeSet.
 */
package com.norvivia.toolbox;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView declared in layouts (item_shi_jing); its size is set by the adapter.
 */
public class CustomNetworkImageView extends NetworkImageView {

	public CustomNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
