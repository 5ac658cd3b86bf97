/*
 * Callback that receives the index of a tapped more-stories tile.
 */
package com.elrito.zdnet.fragments.storydetail;

public interface MoreStoriesItemListener {
	public void itemTapped(int pos);
}
