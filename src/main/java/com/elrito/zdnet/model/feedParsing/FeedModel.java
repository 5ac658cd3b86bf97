/*
 * Supplies the database and, per feed key, its URL, parser and type.
 */
package com.elrito.zdnet.model.feedParsing;

public interface FeedModel {
	public DataBaseHelper getDB();
	public String getURLfromFeedKey(String fk);
	public FeedParser getParserFromFeedKey(String fk);
	public String getTypeFromFeedKey(String fk);
}
