/*
 * Stores feed stories in one SQLite table. Each row carries a comma-separated list of the feed
 * keys it belongs to, so one story can sit in several feeds and in the saved list at once. Writes
 * turn each StoryDetailVO into ContentValues, storing page and image lists as Java-serialized
 * BLOBs, then either extend an existing row's key list or insert a new row. Reads return cursors
 * filtered by a substring LIKE on that key list. Removing a key rewrites the list, or deletes the
 * row once no key is left. A single static connection is shared, and each public method pairs
 * getDB with closeDb so that a close requested through closeAndStopDB waits until no call is using
 * the connection.
 */
package com.elrito.zdnet.model.zdnet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.elrito.zdnet.model.VOs.PageVO;
import com.elrito.zdnet.model.VOs.StoryDetailVO;
import com.elrito.zdnet.model.feedParsing.DataBaseHelper;
import com.elrito.zdnet.model.feedParsing.ValueObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ZDNetDatabase extends DataBaseHelper {

    private static final String DB_NAME = "zdfeedDB.db";
    private static final int DB_VERSION = 4;
    /**
     * Static, so every instance shares it; getDB opens it lazily and checkDB clears it so that the
     * next getDB reopens it.
     */
    private static SQLiteDatabase _db;
    /**
     * Counts getDB calls not yet matched by closeDb. Nested calls raise it past one, e.g.
     * resetFeed (count 1) calling removeStory (count 2), so the connection stays open until the
     * outer call finishes.
     */
    private static int db_req_count = 0;
    /**
     * Each call must be matched by one closeDb, or the count never returns to zero and a requested
     * close never runs.
     */
    private synchronized SQLiteDatabase getDB(){

        db_req_count++;
        if(_db == null){
            _db = getWritableDatabase();
        }
        return _db;
    }
    /**
     * Closes only when no request is outstanding and a close was asked for; otherwise the request
     * stays pending and the closeDb that brings the count to zero carries it out.
     */
    private synchronized void checkDB(){
        if(db_req_count == 0 && needToClose){
            needToClose = false;
            if(_db != null) {
                _db.close();
                _db = null;
            }
        }
    }
    private synchronized void closeDb(){
        db_req_count--;
        checkDB();
    }
	public static final String TABLE_FEED_ITEMS = "feed_items";


	public static final class FeedItem implements BaseColumns {

		/* ↓↓↓ DATABASE TABLE COLUMS ↓↓↓ */
		public static final String FEEDITEM_GUID = "figuid";
		public static final String FEEDITEM_AUTHOR = "fiauthor";
		public static final String FEEDITEM_AUTHORTWITTER = "fiauthortwitter";
        public static final String FEEDITEM_SHORTURL = "fishorturl";
        public static final String FEEDITEM_COMMENT_COUNT = "ficomment_count";
        public static final String FEEDITEM_ARTICLE_TYPE = "fiarticletype";
        public static final String FEEDITEM_BLOG_TITLE = "fiblogtitle";
		public static final String FEEDITEM_CATEGORY = "ficategory";
        public static final String FEEDITEM_EDITOR_RATING = "fieditorrating";
        /**
         * Holds a Java-serialized ArrayList of strings, so readers must deserialize it with
         * ObjectInputStream.
         */
        public static final String FEEDITEM_IMAGES = "fiimages";
		public static final String FEEDITEM_ITEM_DESCRIPTION = "fiitemdescription";
        public static final String FEEDITEM_LINK_URL = "filinkurl";
        /**
         * Holds a Java-serialized ArrayList of PageVO, so PageVO must stay Serializable and
         * compatible for stored rows to be read back.
         */
        public static final String FEEDITEM_PAGES = "fipages";
        public static final String FEEDITEM_PODCAST_URL = "fipodcasturl";
        public static final String FEEDITEM_PRODUCT_NAME = "fiproductname";
        public static final String FEEDITEM_PRODUCT_PRICE = "fiproductprice";
		/**
		 * Receives Date.getTime() milliseconds; getFeed sorts on this column when no sort column
		 * is given.
		 */
		public static final String FEEDITEM_PUBLICATION_DATE = "fipubdate";
        public static final String FEEDITEM_SPECS = "fispecs";
        public static final String FEEDITEM_STATS = "fistats";
		public static final String FEEDITEM_THUMB_URL = "fithumburl";
		public static final String FEEDITEM_TITLE = "fititle";
        public static final String FEEDITEM_VIDEO = "fivideo";
        public static final String FEEDITEM_VIDEO_LONGDES = "fivideolongdes";
        public static final String FEEDITEM_VIDEO_SHORTDES = "fivideoshortdes";
        public static final String FEEDITEM_BUYING_CYCLE = "fibuyingCycle";
		/**
		 * Comma-separated feed keys, e.g. "latest,saved"; feed membership is tested by substring
		 * LIKE or by splitting on commas.
		 */
		public static final String FEEDITEM_FEEDKEY = "fifeedKey";
		public static final String FEEDITEM_TOPICID = "fitopicid";
		public static final String FEEDITEM_TOPICNAME = "fitopicname";

        /**
         * For saved stories
         */
        public static final String FEEDITEM_IS_FAVOURITE = "fiisfavourite";
	}

    /**
     * Run only by onCreate for new installs; a column added later also needs an ALTER in
     * onUpgrade, as the topic id and name columns have.
     */
    private static final String CREATE_FEED_ITEMS_TABLE =
            "CREATE TABLE " + TABLE_FEED_ITEMS + "("
                    + FeedItem._ID + " INTEGER PRIMARY KEY autoincrement,"
                    + FeedItem.FEEDITEM_GUID + " TEXT,"
                    + FeedItem.FEEDITEM_AUTHOR + " TEXT,"
                    + FeedItem.FEEDITEM_AUTHORTWITTER + " TEXT,"
                    + FeedItem.FEEDITEM_SHORTURL + " TEXT,"
                    + FeedItem.FEEDITEM_COMMENT_COUNT + " INTEGER,"
                    + FeedItem.FEEDITEM_ARTICLE_TYPE + " TEXT,"
                    + FeedItem.FEEDITEM_BLOG_TITLE + " TEXT,"
					+ FeedItem.FEEDITEM_CATEGORY + " TEXT,"
					+ FeedItem.FEEDITEM_EDITOR_RATING + " TEXT,"
                    + FeedItem.FEEDITEM_IMAGES + " BLOB,"
                    + FeedItem.FEEDITEM_IS_FAVOURITE + " INTEGER,"
					+ FeedItem.FEEDITEM_ITEM_DESCRIPTION + " TEXT,"
                    + FeedItem.FEEDITEM_LINK_URL + " TEXT,"
                    + FeedItem.FEEDITEM_PAGES + " BLOB,"
                    + FeedItem.FEEDITEM_PODCAST_URL + " TEXT,"
                    + FeedItem.FEEDITEM_PRODUCT_NAME + " TEXT,"
                    + FeedItem.FEEDITEM_PRODUCT_PRICE + " TEXT,"
                    + FeedItem.FEEDITEM_PUBLICATION_DATE + " TEXT,"
                    + FeedItem.FEEDITEM_SPECS + " TEXT,"
                    + FeedItem.FEEDITEM_STATS + " INTEGER,"
                    + FeedItem.FEEDITEM_THUMB_URL + " TEXT,"
                    + FeedItem.FEEDITEM_TITLE + " TEXT,"
                    + FeedItem.FEEDITEM_VIDEO + " TEXT,"
                    + FeedItem.FEEDITEM_VIDEO_LONGDES + " TEXT,"
                    + FeedItem.FEEDITEM_VIDEO_SHORTDES + " TEXT,"
                    + FeedItem.FEEDITEM_BUYING_CYCLE + " TEXT,"
                    + FeedItem.FEEDITEM_FEEDKEY + " TEXT,"
					+ FeedItem.FEEDITEM_TOPICID + " TEXT,"
					+ FeedItem.FEEDITEM_TOPICNAME + " TEXT"
                    + ");";


    public ZDNetDatabase(final Context context,
                                   final String name,
                                   final SQLiteDatabase.CursorFactory factory,
                                   final int version) {
        // The name, factory and version arguments are ignored; the helper always opens DB_NAME at
        // DB_VERSION.
        super(context, DB_NAME, null, DB_VERSION);
    }
/* .insertOrUpdateValueObject() starts here*/

	/* Inserts or updates any ValueObject into de DB according to the ValueObject type */
    @Override
    public void
    insertOrUpdateValueObject (ArrayList<ValueObject> listvo, String feedKey) {
        SQLiteDatabase db = getDB();
		// Every row written in this call gets the favourite column set to this value, so rewriting
		// a saved story from another feed sets it to false while the key list still contains the
		// saved key.
		boolean isAddTofav = feedKey.equals(ZDNetFeedModel.SAVED_FEED_KEY);
		boolean updated;

		// Objects that are not StoryDetailVO are skipped without any write.
		for (Object vo : listvo) {
            if (vo instanceof StoryDetailVO) {
                updated = false;

                StoryDetailVO stvo = (StoryDetailVO) vo;

                ContentValues cv = new ContentValues();
					String guid = stvo.getStoryId();
					String author = stvo.getAuthor();
					String authorTwitter = stvo.getAuthorTwitter();
					String shortUrl = stvo.getShortUrl();
                    int comment_count = stvo.getCommentCount();
					String article_type = stvo.getArticle_type();
					String blog_title = stvo.getBlog_title();
					String category = stvo.getCategory();
					String editorRating = stvo.getEditor_rating();
                    ArrayList<String> images = stvo.getImages();
                    boolean isFavourite = isAddTofav;
					String item_description = stvo.getDescription();
					String linkURL = stvo.getLinkURL();
                    ArrayList<PageVO> pages = stvo.getPages();
					String podcastURL = stvo.getPodcast();
					String product_name = stvo.getProduct_name();
					String product_price = stvo.getProduct_price();
					Date pub_date = stvo.getPubDate();
					String specs = stvo.getSpecs();
                    int stats = stvo.getStats();
					String thumbURL = stvo.getThumbnailURL();
					String title = stvo.getTitle();
                    String video = stvo.getVideo();
					String video_long_des = stvo.getVideo_long_description();
					String video_short_des = stvo.getVideo_short_description();
					String buyingCycle = stvo.getBuyingCycle();
					String topicId = stvo.getTopicId();
					String topicName = stvo.getTopicName();


                // ARRAYS
                if(pages != null && pages.size() > 0){
                    ByteArrayOutputStream bos = null;
                    try{
                        bos = new ByteArrayOutputStream() ;
                         ObjectOutput out = null;
                         out = new ObjectOutputStream(bos) ;
                        out.writeObject(pages);
                        out.close();
                        byte buf[] = bos.toByteArray();
                        cv.put(FeedItem.FEEDITEM_PAGES, buf);
                    }catch(IOException ioe){
                        Log.e("serializeObject", "error", ioe);
                    }
                }

                if(images != null && images.size() > 0){
                    ByteArrayOutputStream bos = null;
                    try{
                        bos = new ByteArrayOutputStream() ;
                        ObjectOutput out = null;
                        out = new ObjectOutputStream(bos) ;
                        out.writeObject(images);
                        out.close();
                        byte buf[] = bos.toByteArray();
                        cv.put(FeedItem.FEEDITEM_IMAGES, buf);
                    }catch(IOException ioe){
                        Log.e("serializeObject", "error", ioe);
                    }
                }
					
				// STRINGS 
                    if (buyingCycle != null) cv.put(FeedItem.FEEDITEM_BUYING_CYCLE, buyingCycle);
                    if (guid != null) cv.put(FeedItem.FEEDITEM_GUID, guid);
                    if (author != null) cv.put(FeedItem.FEEDITEM_AUTHOR, author);
					if (authorTwitter != null) cv.put(FeedItem.FEEDITEM_AUTHORTWITTER, authorTwitter);
					if (shortUrl != null) cv.put(FeedItem.FEEDITEM_SHORTURL, shortUrl);
                    cv.put(FeedItem.FEEDITEM_COMMENT_COUNT, comment_count);
					if (article_type != null) cv.put(FeedItem.FEEDITEM_ARTICLE_TYPE, article_type);
					if (blog_title != null) cv.put(FeedItem.FEEDITEM_BLOG_TITLE, blog_title);
					if (category != null) cv.put(FeedItem.FEEDITEM_CATEGORY, category);
					if (editorRating != null) cv.put(FeedItem.FEEDITEM_EDITOR_RATING, editorRating);
                    // SQLite stores the Boolean as 1 or 0 in the INTEGER column.
                    cv.put(FeedItem.FEEDITEM_IS_FAVOURITE, isFavourite);
					if (item_description != null) cv.put(FeedItem.FEEDITEM_ITEM_DESCRIPTION, item_description);
					if (linkURL != null) cv.put(FeedItem.FEEDITEM_LINK_URL, linkURL);
					if (podcastURL != null) cv.put(FeedItem.FEEDITEM_PODCAST_URL, podcastURL);
					if (product_name != null) cv.put(FeedItem.FEEDITEM_PRODUCT_NAME, product_name);
					if (product_price != null) cv.put(FeedItem.FEEDITEM_PRODUCT_PRICE, product_price);
					if (pub_date != null) cv.put(FeedItem.FEEDITEM_PUBLICATION_DATE, pub_date.getTime());
					if (specs != null) cv.put(FeedItem.FEEDITEM_SPECS, specs);
                    cv.put(FeedItem.FEEDITEM_STATS, stats);
					if (thumbURL != null) cv.put(FeedItem.FEEDITEM_THUMB_URL, thumbURL);
					if (title != null) cv.put(FeedItem.FEEDITEM_TITLE, title);
					if (video != null) cv.put(FeedItem.FEEDITEM_VIDEO, video);
					if (video_long_des != null) cv.put(FeedItem.FEEDITEM_VIDEO_LONGDES, video_long_des);
					if (video_short_des != null) cv.put(FeedItem.FEEDITEM_VIDEO_SHORTDES, video_short_des);

					if (topicId != null) cv.put(FeedItem.FEEDITEM_TOPICID, topicId);
					if (topicName != null) cv.put(FeedItem.FEEDITEM_TOPICNAME, topicName);


                // The guid lookup is a LIKE without wildcards, so only the story's own row matches.
                // Zero matches or more than one match fall through to inserting a new row.
                Cursor c = db.rawQuery("SELECT * from " + TABLE_FEED_ITEMS
                        + " WHERE " + FeedItem.FEEDITEM_GUID + " LIKE ?",
                        new String[]{stvo.getStoryId()});
                if (c != null && c.getCount() == 1) {
                    c.moveToFirst();
                    int cindex = c.getColumnIndex(FeedItem.FEEDITEM_FEEDKEY);
                    String currentFeedValue =  c.getString(cindex);
                    if(currentFeedValue != null) {
                        // Whole keys are compared after splitting, so the key is appended only
                        // when truly absent. E.g. "latest,popular" with feedKey "saved" becomes
                        // "latest,popular,saved", while feedKey "latest" leaves it unchanged.
                        String[] feedKeys = currentFeedValue.split(",");

                        boolean needToAdd = true;
                        for (int k = 0; k < feedKeys.length; k++) {
                            if (feedKeys[k].equals(feedKey)) {
                                needToAdd = false;
                                break;
                            }
                        }
                        if(needToAdd){
                            currentFeedValue = currentFeedValue.concat("," + feedKey);
                        }
                    }
                    // The full cv, including the merged key list, overwrites the existing row.
                    cv.put(FeedItem.FEEDITEM_FEEDKEY, currentFeedValue);
                    // This uses LIKE without wildcards, so it works as a case-insensitive exact
                    // match on the guid, as the lookup above does.
                    db.update(ZDNetDatabase.TABLE_FEED_ITEMS, cv, FeedItem.FEEDITEM_GUID + " LIKE ?", new String[]{String.valueOf(stvo.getStoryId())});
                    updated = true;
                    c.close();
                }

                    if (!updated) {
                        if (c != null) c.close();
                        // A new row's key list is just the current feed key.
                        cv.put(FeedItem.FEEDITEM_FEEDKEY, feedKey);
                        db.insert(ZDNetDatabase.TABLE_FEED_ITEMS, null, cv);
                    }


            } //end stvo

        } //END FOR EACH VALUE OBJECT

        closeDb();

    }// .insertOrUpdateValueObject() ends here



    @Override
    public boolean isItemFavourite(String id){
        SQLiteDatabase db = getDB();

        Cursor c = db.rawQuery("SELECT 1  from " + ZDNetDatabase.TABLE_FEED_ITEMS
                + " WHERE " + FeedItem.FEEDITEM_FEEDKEY + " LIKE '%" + ZDNetFeedModel.SAVED_FEED_KEY + "%' " +
                "AND " + FeedItem.FEEDITEM_GUID + " LIKE ?", new String[]{id});

        // Any matching row counts, so duplicate rows for one guid still give true.
        boolean isFavourite =  c.getCount() > 0;
        c.close();
        closeDb();

        return isFavourite;
    }


    /* ↓↓↓ START GETFEED */
    /**
     * null sortBy returns the articles sorted descending by pub. date
     * @param feedKey feed identified
     * @param sortBy Data base value to be sorted by
     */
    @Override
    public Cursor getFeed(String feedKey, String sortBy)  {

        SQLiteDatabase db = getDB();
        Cursor c;

        // With no sort column the newest publication date comes first.
        if (sortBy == null) {
            c = db.rawQuery("SELECT * from " + ZDNetDatabase.TABLE_FEED_ITEMS
                    + " WHERE " + FeedItem.FEEDITEM_FEEDKEY + " LIKE ? ORDER BY "
                    + FeedItem.FEEDITEM_PUBLICATION_DATE + " DESC", new String[]{"%" + feedKey + "%"});

        } else {
            // sortBy is put into the SQL text as-is, so it must be a column name such as
            // FeedItem.FEEDITEM_TITLE.
            c = db.rawQuery("SELECT * from " + ZDNetDatabase.TABLE_FEED_ITEMS
                    + " WHERE " + FeedItem.FEEDITEM_FEEDKEY + " LIKE ? ORDER BY "
                    + sortBy + " DESC", new String[]{"%" + feedKey + "%"});
        }


        // The cursor is returned open and on its first row, or past the end when empty; the caller
        // has to close it.
        c.moveToFirst();
        // Only lowers the request count; the connection stays open unless a close was requested.
        closeDb();

        return c;
    }


    /* ↓↓↓ START GETITEM */
    @Override
    public Cursor getItem(String itemId) {

        SQLiteDatabase db = getDB();
        // Uses = instead of LIKE, so the guid must match exactly, case included; the cursor is
        // returned unpositioned and open for the caller to close.
        Cursor c = db.rawQuery("SELECT * from " + ZDNetDatabase.TABLE_FEED_ITEMS + " WHERE "
                + FeedItem.FEEDITEM_GUID + " = ? " , new String[] {itemId});
        closeDb();
        return c;
    }


    @Override
    public void removeStory(String storyId, String currentFeedValue, String feedKey) {

        SQLiteDatabase db = getDB();
        // A null or empty list leaves the row untouched.
        if (currentFeedValue != null && currentFeedValue.length() > 0) {
            String[] arr = currentFeedValue.split(",");
            int index = -1;
            // Only the first occurrence of feedKey is found and removed.
            for (int k = 0; k < arr.length; k++) {
                if (arr[k].equals(feedKey)) {
                    index = k;
                    break;
                }
            }

            ArrayList<String> list = new ArrayList<>(Arrays.asList(arr));

            if (index >= 0) list.remove(index);

            // E.g. "latest,saved" with feedKey "saved" leaves ["latest"] and writes "latest"; a
            // list of just "saved" ends empty and the row is deleted. When the key is absent, the
            // list is written back unchanged.
            if (list.size() > 0) {
                String res = "";
                for (int i = 0; i < list.size(); i++) {
                    res += list.get(i) + ",";
                }
                // Drops the trailing comma added by the loop.
                res = res.substring(0, res.length() - 1);
                ContentValues cv = new ContentValues();
                cv.put(FeedItem.FEEDITEM_FEEDKEY, res);
                // Matches the guid with LIKE, as insertOrUpdateValueObject does, while the delete
                // below uses =.
                db.update(ZDNetDatabase.TABLE_FEED_ITEMS, cv, FeedItem.FEEDITEM_GUID + " LIKE ?", new String[]{String.valueOf(storyId)});
            } else {
                String deleteQuery = "delete from " + ZDNetDatabase.TABLE_FEED_ITEMS + " WHERE " + FeedItem.FEEDITEM_GUID + " = ?";
                db.execSQL(deleteQuery, new Object[]{String.valueOf(storyId)});
            }

        }

        closeDb();
    }


    @Override
    public void addItemToFavourite(ValueObject vo) {
        // Reuses the insert-or-update path with the saved key, which appends it to an existing
        // row's list or inserts a new row holding only that key.
        ArrayList<ValueObject> list = new ArrayList<>();
        list.add(vo);
        insertOrUpdateValueObject(list, ZDNetFeedModel.SAVED_FEED_KEY);
    }


    /**
     * This method is called to remove any existing articles for a feed
     * Note: this does not remove articles from Favorite
     */
    @Override
    public void resetFeed(String feedKey) {

        // Each matching row loses only this key, so a row also listed under saved or another feed
        // survives with its remaining keys.
        SQLiteDatabase db = getDB();
        Cursor c = db.rawQuery("SELECT * from " + ZDNetDatabase.TABLE_FEED_ITEMS + " WHERE "
                + FeedItem.FEEDITEM_FEEDKEY + " LIKE ?", new String[]{"%" + feedKey + "%"});
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                int indID = c.getColumnIndex(FeedItem.FEEDITEM_GUID);
                int indFeed = c.getColumnIndex(FeedItem.FEEDITEM_FEEDKEY);
                for (int i = 0; i < c.getCount(); i++) {
                    // removeStory calls getDB and closeDb itself, raising the count to 2 and back
                    // to 1, so the connection stays open across the loop.
                    removeStory(c.getString(indID), c.getString(indFeed), feedKey);
                    c.moveToNext();
                }
            }
            c.close();
        }
        closeDb();
    }

    @Override
    public void closeAndStopDB(){

        // If another call still holds the connection, the close runs when that call's closeDb
        // brings the count back to zero.
        needToClose = true;
        checkDB();
    }

   /*
    * Create the initial tables for this
    *
    * @see
    * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
    * .SQLiteDatabase)
    */
    @Override
    public void onCreate (SQLiteDatabase db) {
        // Builds the full current schema, so a new install needs no ALTER.
        db.execSQL(CREATE_FEED_ITEMS_TABLE);
    }

    /**
     * Used only by onUpgrade to add the topic columns to databases created before version 4.
     */
    private final static String DATABASE_ALTER_TOPICID =
            "ALTER TABLE " + TABLE_FEED_ITEMS
                    + " ADD COLUMN " + FeedItem.FEEDITEM_TOPICID + " TEXT;";
    private final static String DATABASE_ALTER_TOPICNAME =
            "ALTER TABLE " + TABLE_FEED_ITEMS
                    + " ADD COLUMN " + FeedItem.FEEDITEM_TOPICNAME + " TEXT;";

    /*
     * Will automatically upgrade the database if it exists on an older schema
     *
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
     * .SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade (SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // A later schema change needs DB_VERSION raised, a new branch here and the same column in
        // CREATE_FEED_ITEMS_TABLE.
        if (oldVersion < 4) { // to version 4
            db.execSQL(DATABASE_ALTER_TOPICID);
            db.execSQL(DATABASE_ALTER_TOPICNAME);
        }
    }


    @Override
    public void removeFromFavourite (ValueObject vo) {

        SQLiteDatabase db = getDB();
		// The cast is unchecked, so a ValueObject of another type throws ClassCastException.
		StoryDetailVO stvo = (StoryDetailVO)vo;

        Cursor c = db.rawQuery("SELECT * from " + ZDNetDatabase.TABLE_FEED_ITEMS + " WHERE "
                + FeedItem.FEEDITEM_GUID + " LIKE ?",
                new String[]{stvo.getStoryId()});
        if (c != null && c.getCount() > 0) {
            // Only the first matching row's key list is read; removeStory then strips the saved
            // key from every row matching the guid.
            c.moveToFirst();
            int indFeed = c.getColumnIndex(FeedItem.FEEDITEM_FEEDKEY);
            removeStory(stvo.getStoryId(), c.getString(indFeed), ZDNetFeedModel.SAVED_FEED_KEY);

        }
        if (c != null) c.close();
        closeDb();
    }

} // END OF DATABASE
