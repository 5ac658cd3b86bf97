/*
 * Parses items into value objects from data given first through setData.
 */
package com.elrito.zdnet.model.feedParsing;

import java.util.ArrayList;

public interface FeedParser {
	public ArrayList<ValueObject> parseItems();
	public void setData(Object data);
}
