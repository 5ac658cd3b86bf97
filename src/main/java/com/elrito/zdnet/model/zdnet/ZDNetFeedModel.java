/*
 * Maps each feed key to its API URL and to the parser for its response, and hands out one lazily
 * created ZDNetDatabase. Keys are compared with exact equals. An unmatched key, the saved key
 * included, gets a null URL and a story parser. The saved key has no URL; ZDNetDatabase uses it as
 * an entry in each row's feed-key list.
 */
package com.elrito.zdnet.model.zdnet;

import com.elrito.zdnet.BuildConfig;
import com.elrito.zdnet.ZDNetApp;
import com.elrito.zdnet.model.feedParsing.DataBaseHelper;
import com.elrito.zdnet.model.feedParsing.FeedModel;
import com.elrito.zdnet.model.feedParsing.FeedParser;

/**
 * This class provides the information the feed swiper needs to unwrap feeds
 * for display in the app.
 */
public class ZDNetFeedModel implements FeedModel {

	public static final String LATEST_FEED_KEY = "latest";
	/**
	 * Ends with '&', so text appended to this URL becomes a further query parameter after
	 * fulltext=1.
	 */
	public static final String LATEST_FEED_URL =
			BuildConfig.BASE_URL + "/api/v1/story/latest.json/?fulltext=1&";
	public static final String AUTHORS_FEED_KEY = "authors";
	public static final String AUTHORS_FEED_URL =
			BuildConfig.BASE_URL + "/api/v1/story/author/?fulltext=1";
	public static final String POPULAR_FEED_KEY = "popular";
	public static final String POPULAR_FEED_URL =
			BuildConfig.BASE_URL + "/api/v1/story/popular.json/?fulltext=1&";
	public static final String TOPICS_FEED_KEY = "topics";
	public static final String TOPICS_FEED_URL =
			BuildConfig.BASE_URL + "/api/v1/story/topics/?fulltext=1";

    public static final String SEARCH_FEED_KEY = "search";
    public static final String SEARCH_FEED_URL =
            BuildConfig.BASE_URL + "/api/v1/story/search/?fulltext=1&";

	public static final String COMMENT_FEED_KEY = "t_comment";
	public static final String COMMENT_FEED_URL =
			BuildConfig.BASE_URL + "/api/v1/story/comments.json/?fulltext=1&";

	public static final String STORY_FEED_KEY = "story";
    public static final String STORY_FEED_URL =
            BuildConfig.BASE_URL + "/api/v1/story/story.json/?fulltext=1&";

    public static final String TOPIC_LAT_FEED_KEY = "t_lat_";
	public static final String TOPIC_LAT_FEED_URL =
			BuildConfig.BASE_URL + "/api/v1/topic/hot_topics.json/";
	public static final String TOPIC_ALL_FEED_KEY = "t_all_";
	public static final String TOPIC_ALL_FEED_URL =
			BuildConfig.BASE_URL + "/api/v1/topic/all.json/";
	/**
	 * Written into the database feed-key column; isItemFavourite finds it by substring match.
	 */
	public static final String SAVED_FEED_KEY = "saved";

	public static final String AUTHOR_TOP_FEED_KEY = "t_auth_";
	public static final String AUTHOR_TOP_FEED_URL =
			BuildConfig.BASE_URL + "/api/v1/author/all.json/";

	public static final String STORY_TYPE = "storyT";

	/**
	 * Created on the first getDB call and reused afterwards.
	 */
	private ZDNetDatabase db;
	

	/**
	 * Will return the URL to display for the requested feed
	 */	
	@Override
	public String getURLfromFeedKey(String feedkey) {

		// Stays null for any key not matched below; a null feedkey throws NullPointerException at
		// the first equals.
		String url = null;

		if (feedkey.equals(LATEST_FEED_KEY)) {
			url = LATEST_FEED_URL;

		} else if (feedkey.equals(POPULAR_FEED_KEY)) {
			url = POPULAR_FEED_URL;

		} else if (feedkey.equals(AUTHORS_FEED_KEY)) {
			url = AUTHORS_FEED_URL;

		} else if (feedkey.equals(TOPICS_FEED_KEY)) {
			url = TOPICS_FEED_URL;

        } else if (feedkey.equals(SEARCH_FEED_KEY)) {
            url = SEARCH_FEED_URL;

        } else if (feedkey.equals((STORY_FEED_KEY))) {
            url = STORY_FEED_URL;

		} else if (feedkey.equals(TOPIC_ALL_FEED_KEY)) {
			url = TOPIC_ALL_FEED_URL;

		} else if (feedkey.equals(TOPIC_LAT_FEED_KEY)) {
			url = TOPIC_LAT_FEED_URL;

		} else if (feedkey.equals(AUTHOR_TOP_FEED_KEY)) {
			url = AUTHOR_TOP_FEED_URL;

		} else if (feedkey.equals(COMMENT_FEED_KEY)) {
			url = COMMENT_FEED_URL;
		}
		return url;
	}

	/**
	 * Returns the object for the parser for the feed requested.
	 * The methods set the defaults on the parser.
	 * @param feedKey
	 * @return
	 */
	@Override
	public FeedParser getParserFromFeedKey(String feedKey) {
		FeedParser parser;

		if (feedKey.equals(TOPIC_LAT_FEED_KEY) || feedKey.equals(TOPIC_ALL_FEED_KEY)) {
			parser = new TopicFeedParser();

		} else if (feedKey.equals(AUTHOR_TOP_FEED_KEY)) {
			parser = new AuthorFeedParser();

		} else if (feedKey.equals(COMMENT_FEED_KEY)) {
			parser = new CommentFeedParser();

		} else {
			// Every other key, unknown ones included, gets a story parser; the search and story
			// keys also set flags on it.
			StoryDetailFeedParser stfp = new StoryDetailFeedParser();

			if(feedKey.equals(SEARCH_FEED_KEY)){stfp.setSearch(true);}

            if(feedKey.equals(STORY_FEED_KEY)){stfp.setSingleStory(true);}

			parser = stfp;
		}

		return parser;
	}

	@Override
	public DataBaseHelper getDB() {
		if(db == null)
		db = new ZDNetDatabase(ZDNetApp.getContext(),"zdnetDatabase", null, 1);
		return db;
	}

    /**
     * Also used for Story View loading
     * @param feedkey A feed-key
     *
     * @return Returns the type of feed line; every feed uses STORY_TYPE.
     */

	@Override
	public String getTypeFromFeedKey(String feedkey) {
		// Returns the same type for every key, null included.
		return STORY_TYPE;
	}



}
