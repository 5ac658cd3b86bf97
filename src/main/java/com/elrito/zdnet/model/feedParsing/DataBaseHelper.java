/*
 * Abstract SQLite helper that fixes the storage contract the feed service works against. Feed rows
 * are cached per feed key, favourites are kept as a set of items, and a single item can be read by
 * id. Feeds can be reset and the database stopped. Subclasses provide the schema and the queries,
 * and the service calls them from its background tasks and when stopping.
 */
package com.elrito.zdnet.model.feedParsing;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public abstract class DataBaseHelper extends SQLiteOpenHelper {
	

	protected boolean needToClose = false; 

	/**
	 * Passes name, factory and version straight to SQLiteOpenHelper, which opens or upgrades the
	 * database of that name.
	 */
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		
	}
	
	public abstract void insertOrUpdateValueObject(ArrayList<ValueObject> list, String feedKey);
	public abstract void addItemToFavourite(ValueObject vo);
	public abstract void removeFromFavourite(ValueObject vo);
	public abstract boolean isItemFavourite(String key);
	public abstract Cursor getFeed(String feedKey, String orderBy);
	public abstract Cursor getItem(String guid);
	public abstract void closeAndStopDB();
	public abstract void resetFeed(String feedKey);
	public abstract void removeStory(String storyId, String currentFeedValue, String feedKey);

}
