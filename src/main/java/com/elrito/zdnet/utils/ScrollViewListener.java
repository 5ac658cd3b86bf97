package com.elrito.zdnet.utils;

/**
 * Listener interface used for vertical scroll view detection
 */
public interface ScrollViewListener {
	/**
	 * Reports the VerticalScrollView that scrolled, along with its x and y values.
	 */
	public void onScrollChanged(VerticalScrollView scrollView, int x, int y,
			int clampedX, int clampedY);
}
