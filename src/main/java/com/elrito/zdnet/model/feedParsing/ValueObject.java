package com.elrito.zdnet.model.feedParsing;

/**
 * Marker interface for a single feed item
 */

public interface ValueObject {
	
}
