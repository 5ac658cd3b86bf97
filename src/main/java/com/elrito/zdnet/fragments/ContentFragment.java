/*
 * Lets a content view take an arbitrary data object and redraw its details.
 */
package com.elrito.zdnet.fragments;

public interface ContentFragment {
	public void updateDetail();
	public void setData(Object data);
}
