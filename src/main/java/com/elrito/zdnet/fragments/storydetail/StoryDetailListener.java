package com.elrito.zdnet.fragments.storydetail;

/**
 * Callbacks from a story page to the screen that hosts it: the "more stories" carousel state and
 * opening a linked story.
 */
public interface StoryDetailListener {

	/**
	 * Docks the carousel as a bar at the bottom.
	 */
	public void showBar();

	/**
	 * Hides the carousel completely.
	 */
	public void fullHide();

	/**
	 * Opens the carousel fully.
	 */
	public void showCarousel();

	/**
	 * One of StoryDetailFragment's BAR_STATUS, FULL_HIDE_STATUS or SHOW_STATUS.
	 */
	public int getBarStatus();

	/**
	 * Loads and shows another story of the site. Both values go into a query string, so they
	 * must already be encoded.
	 */
	public void showStory(String url, String id);
}
