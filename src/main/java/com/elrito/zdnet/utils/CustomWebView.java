/*
 * A WebView that switches itself to a software layer on API levels 11 through 13, meaning
 * Honeycomb up to but not including Ice Cream Sandwich (API 14). All four constructors run the
 * same version check right after the superclass constructor, so the setting applies however the
 * view is built, whether from XML attributes or from code. The lower bound also keeps
 * setLayerType, added in API 11, from being called on older devices; the runtime check is why the
 * NewApi lint warning is suppressed.
 */
package com.elrito.zdnet.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

@SuppressLint("NewApi")
public class CustomWebView extends WebView {

	public CustomWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		// This overload also forwards the privateBrowsing flag to the WebView constructor.
		super(context, attrs, defStyle, privateBrowsing);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public CustomWebView(Context context) {
		super(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
}
