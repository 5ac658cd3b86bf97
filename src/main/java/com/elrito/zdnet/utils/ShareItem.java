package com.elrito.zdnet.utils;

/**
 * Content handed to the share dialogs, the comment composer and share tracking.
 */
public interface ShareItem {

	public String getTitle();

	public String getDescription();

	public String getUrl();

	/**
	 * Short link, when the content has one.
	 */
	public String getShortURL();

	/**
	 * Address of the thumbnail image.
	 */
	public String getImage();

	/**
	 * Twitter name of the author, or null.
	 */
	public String getAuthorTwitter();

	public String getFeedKey();

	public String getArticleType();

	public String getArticleId();
}
