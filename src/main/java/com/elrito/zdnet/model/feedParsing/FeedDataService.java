/*
 * Singleton that runs feed, favourite, login and comment requests off the main thread and reports
 * back through observers. Each request method registers the caller's observer, packs its arguments
 * and request id into a Message, and starts a new AsyncTask. The task's doInBackground does the
 * database or network work, and its onPostExecute, on the main thread, marks the service changed
 * and notifies observers with that same message. startService must run first, since it sets the
 * feed model the feed and favourite tasks read. Last-update times per feed key live in memory and
 * are written to a private file by stopService.
 */
package com.elrito.zdnet.model.feedParsing;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.elrito.zdnet.BuildConfig;
import com.elrito.zdnet.ZDNetApp;
import com.elrito.zdnet.model.UserDataService;
import com.elrito.zdnet.model.VOs.StoryDetailVO;
import com.elrito.zdnet.model.utils.Message;
import com.elrito.zdnet.model.utils.MessageObservable;
import com.elrito.zdnet.model.utils.MessageObserver;
import com.elrito.zdnet.model.zdnet.ZDNetFeedModel;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class FeedDataService extends MessageObservable {
	/**
	 * Endpoint for comment posts, built on the build's base URL; PostCommentTask sends a
	 * form-encoded POST here.
	 */
	private static final String KPOST_COMMENT = BuildConfig.BASE_URL + "/api/v1/member/comment.json/";
	private static final String KLOGIN_URL = BuildConfig.BASE_URL + "/api/v1/member/login.json/";
	private FeedModel model;
	/**
	 * Private app file holding the serialized map of last-update times.
	 */
	private static final String LASTUPDATE = "lastupdate.data";
	/**
	 * Created eagerly with no I/O; the saved file is read and the model built only in
	 * startService.
	 */
	private static final FeedDataService instance = new FeedDataService();
	/**
	 * Guards startService so the file is read and the model built only once for the instance.
	 */
	private boolean isStarted=false;
	public void setModel(FeedModel model) {
		this.model = model;
	}

	
	public static FeedDataService getInstance() {
		return instance;
	}
	
	//////////////
	//public methods
	//////////////

	public void startService(){
		// The saved times are loaded before the model is created; a second call does nothing, so
		// the model and map from the first call stay.
		if (!isStarted){
			loadLastUpdate();
			setModel(new ZDNetFeedModel());
			isStarted=true;	
		}
	}
	
	/**
	 * The in-memory times are cleared at once, before the task wipes the tables, and the message
	 * carries no feed key, which makes ResetAllFeedTask clear its whole fixed list. A null
	 * observer is allowed and simply not registered.
	 */
	public void resetAllFeed(UUID req_id, Observer obs){
		if (obs !=null) {
			addObserver(obs);
		}
		Message msg = new Message("");
		msg.setRequest_id(req_id);
		ResetAllFeedTask rtask = new ResetAllFeedTask();
		if (lastupd!=null) lastupd.clear();
		rtask.execute(msg);
		
	}
	/**
	 * Setting the feed key limits ResetAllFeedTask to that one feed, and only that feed's time is
	 * dropped from the map.
	 */
	public void resetFeed(String feedKey, UUID req_id, Observer obs){
		if (obs !=null) {
			addObserver(obs);
		}
		Message msg = new Message("");
		msg.setRequest_id(req_id);
		msg.setFeedKey(feedKey);
		ResetAllFeedTask rtask = new ResetAllFeedTask();
		if (lastupd!=null) lastupd.remove(feedKey);
		rtask.execute(msg);
	}
	
	/**
	 * Fetches and parses a feed in MainTask. query is appended to the feed URL as is. useCache
	 * chooses between a database cursor and the raw parsed items in the reply, and isRefresh
	 * empties the cached feed before new items go in. Unlike the reset methods, the observer is
	 * added without a null check.
	 */
	public void updateFeed(String feedKey, String query, UUID req_id, boolean useCache, boolean isRefresh, String orderBy, MessageObserver observer){
		Message msg = new Message("");
		msg.setFeedKey(feedKey);
		msg.setUseCache(useCache);
		msg.setRefresh(isRefresh);
		msg.setOrderBy(orderBy);
		msg.setQuery(query);
		msg.setRequest_id(req_id);
		addObserver(observer);
		MainTask task = new MainTask();
		task.execute(msg);
	}
	
	/**
	 * Reads only the cached rows through GetItemsTask; no network call is made.
	 */
	public void getFeed(String feedKey, UUID req_id, String orderBy, MessageObserver observer){
		addObserver(observer);
		Message msg = new Message("");
		msg.setFeedKey(feedKey);
		msg.setRequest_id(req_id);
		msg.setOrderBy(orderBy);
		GetItemsTask task = new GetItemsTask();
		task.execute(msg);
	}

	public Date getLastUpdateForFeed(String feedKey){
		// Null when the map was never loaded or set, when feedKey is null, or when the feed has
		// not been fetched since its last reset.
		if (lastupd!=null && feedKey!=null) {
			return lastupd.get(feedKey);
		} else 
			return null;
	}
	
	/**
	 * Maps a feed key to the time its last fetch finished. It is null until loaded from file or
	 * first set by MainTask, and it is changed on the main thread by the request methods and
	 * onPostExecute.
	 */
	private HashMap<String, Date> lastupd;
	private void loadLastUpdate(){
		try{
			// Cleared first so that any failure below leaves the map null rather than holding old
			// entries.
			lastupd=null;
			FileInputStream fStream = ZDNetApp.getContext().openFileInput( LASTUPDATE );
	        ObjectInputStream ois = new ObjectInputStream( fStream );
	        Object obj = ois.readObject();
	        // A file holding anything but a HashMap, including a saved null map, leaves lastupd
	        // null; the cast itself is unchecked.
	        if( obj instanceof HashMap ) {
	        	lastupd = (HashMap<String, Date>) obj;
	        }
	        ois.close();
        }catch( Exception e ){
            // a missing or unreadable file leaves lastupd null
        }
		
	}
	 
	private void saveLastUpdate(){	
	    try {
	        FileOutputStream fStream = ZDNetApp.getContext().openFileOutput( LASTUPDATE , Context.MODE_PRIVATE );
	        ObjectOutputStream oStream = new ObjectOutputStream( fStream );
	        // Writes the map as it is; if it is still null, a null is stored, which loadLastUpdate
	        // later reads back as no map.
	        oStream.writeObject(lastupd);
	        // Flush the stream
	        oStream.flush();
	        // Close the stream
	        oStream.close();
	    }
	    catch( Exception e ){
	    	e.printStackTrace();
	    }
	}
	
	public void resetLastUpdate(String feedKey) {
		if (lastupd!=null) {
			lastupd.remove(feedKey);	
		}
	}
	
	
	/**
	 * Closes the database before writing the times; with no model set, only the file is written.
	 */
	public void stopService(){
		if (model!=null) model.getDB().closeAndStopDB();
		saveLastUpdate();
	}
	
	
	//service for managing login
	
	public void doLogin(UUID req_id, String userName, String password, MessageObserver observer) {
		Message msg = new Message("");
		msg.setUserName(userName);
		msg.setPassword(password);
		msg.setRequest_id(req_id);
		addObserver(observer);
		LoginTask lt = new LoginTask();
		lt.execute(msg);
	}

	
	//service for managing comments
	
	public void doPostComment(UUID req_id, String title, String message,
			String storyId, String parentId, MessageObserver observer) {
		
		Message msg = new Message("");
		msg.setCommentTitle(title);
		msg.setCommentText(message);
		msg.setRequest_id(req_id);
		msg.setCommentParentId(parentId);
		msg.setCommentStoryId(storyId);
		addObserver(observer);
		PostCommentTask task = new PostCommentTask();
		task.execute(msg);		
	}

	
	//services for managing favourite items

	public void doAddToFavourite(ValueObject vo, UUID req_id, MessageObserver observer) {
		Message msg = new Message("");
		msg.setValueObject(vo);
		msg.setRequest_id(req_id);
		
		if (observer !=null) {
			addObserver(observer);
		}
		AddToFavouriteTask task = new AddToFavouriteTask();
		task.execute(msg);		

	}
	
	public void getFavouriteItems(UUID req_id, MessageObserver observer) {
		Message msg = new Message("");
		msg.setRequest_id(req_id);
		if (observer !=null) {
			addObserver(observer);
		}
		GetFavouriteItems task = new GetFavouriteItems();
		task.execute(msg);		

	}
	
	public void doRemoveFromFavourite(ValueObject vo, UUID req_id, MessageObserver observer) {
		Message msg = new Message("");
		msg.setValueObject(vo);
		msg.setRequest_id(req_id);
		
		if (observer !=null) {
			addObserver(observer);
		}
		RemoveFromFavouriteTask task = new RemoveFromFavouriteTask();
		task.execute(msg);
	}
	

	
	public boolean isFav(String storyId) {
		// Queries the database on the caller's thread and needs the model set by startService.
		return model.getDB().isItemFavourite(storyId);
	}


	
	//////////////
	//Async Tasks
	//////////////
	private class GetItemsTask extends AsyncTask < Message , Integer , Message > {

		@Override
		protected Message doInBackground(Message... params) {
			// Success is set true even if the cursor is null, and the cursor is handed to
			// observers still open.
			Message result = params[0];
			String fk = result.getFeedKey();
			DataBaseHelper db = model.getDB();
			Cursor c = db.getFeed(fk, result.getOrderBy());
			result.setSuccess(true);
			result.setCursor(c);
			return result;
		}
		@Override
		protected void onPostExecute(Message result) {
			super.onPostExecute(result);
			setChanged();
			notifyObserversWithMessage("Done", result);
		}
	}
	
	private class MainTask extends AsyncTask < Message , Integer , Message > {
		
		@Override
		protected Message doInBackground(Message... params) {
			Message result = params[0];
			String fk = result.getFeedKey();
			DataBaseHelper db;
			// With no model yet, the task returns null instead of a message.
			if (model==null) {
				return null;
			} else {
				db = model.getDB();
				String url = model.getURLfromFeedKey(fk);
				BufferedInputStream bis=null;
				// An unknown feed key gives no URL, and the message goes back unchanged, with
				// neither success nor cursor set.
				if (url!=null) {
					String query= result.getQuery();
					if (query!=null) {
						url = url.concat(query);
					}
					// FeedUtils.getIs makes up to three attempts; null means every attempt failed.
					HttpEntity entity = FeedUtils.getIs(url);
					
					if (entity!=null) { 
						try{	
							bis = new BufferedInputStream(entity.getContent());
						}catch(Exception e){
							// If the body cannot be opened, the message returns as it is, without
							// success or cursor.
							return result;
						}
						
						FeedParser parser = model.getParserFromFeedKey(fk);
						result.setFeedType(model.getTypeFromFeedKey(fk));
						parser.setData(bis);
						ArrayList<ValueObject> listofVO = parser.parseItems();
						// Success means the response was fetched and parsed, whatever the item
						// count.
						result.setSuccess(true);

						// In cache mode, parsed items, when there are any, are written to the
						// database and the reply carries a cursor over the feed; an empty or null
						// parse leaves the table alone and still returns the cached rows. Example:
						// a refresh that parses 20 items clears the feed, inserts the 20 and
						// returns a cursor over them in the requested order.
						if (result.getUseCache()) {
							if (listofVO!=null)  {
								if (!listofVO.isEmpty()) { 
									if (result.isRefresh()) db.resetFeed(result.getFeedKey());
									db.insertOrUpdateValueObject(listofVO, result.getFeedKey());
									Cursor c = db.getFeed(result.getFeedKey(), result.getOrderBy());
									result.setCursor(c);
								} else {
									Cursor c = db.getFeed(result.getFeedKey(), result.getOrderBy());
									result.setCursor(c);
								}
							} else {
								Cursor c = db.getFeed(result.getFeedKey(), result.getOrderBy());
								result.setCursor(c);
							}
						} else {
							// Without the cache, only a non-empty parse result is attached as vos,
							// no cursor is set and the database is not touched.
							if (listofVO!=null) {
								if (!listofVO.isEmpty()) 
									result.setVos(listofVO);
							}
						}
						// The stream is closed and the entity consumed only after parsing, which
						// releases the rest of the response.
						if (bis!=null){
							try {
								bis.close();
								entity.consumeContent();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					
					} else  {
						// A failed fetch falls back to the cached rows with success false, so the
						// caller still gets old data.
						result.setSuccess(false);
						Cursor c = db.getFeed(result.getFeedKey(), result.getOrderBy());
						if (c!=null) result.setCursor(c); 
					}
					
				}
			}
			
			return result;

		}
		
		public void setLastUpdateForFeed(String feedKey, Date lastupdate){
			// Creates the map on first use; it runs from onPostExecute, on the main thread.
			if (lastupd==null) lastupd = new HashMap<String, Date>(); 
			lastupd.put(feedKey, lastupdate);
		}
		
		@Override
		protected void onPostExecute(Message result) {
			super.onPostExecute(result);
			// The time is stamped after every run, even when the fetch failed or the feed key had
			// no URL.
			setLastUpdateForFeed(result.getFeedKey(), new Date());
			setChanged();
			notifyObserversWithMessage("Done", result);
		}
		
	}
	
	private class ResetAllFeedTask extends AsyncTask < Message , Integer , Message > {
		@Override
		protected Message doInBackground(Message... params) {
			Message result = params[0];
			DataBaseHelper db = model.getDB();
			// resetFeed clears only its own feed.
			if (result.getFeedKey() != null) {
				db.resetFeed(result.getFeedKey());
				return result;
			}
			// resetAllFeed clears a fixed list of keys, including "saved", so favourites are wiped
			// as well.
			db.resetFeed("saved");
			db.resetFeed("popular");
			db.resetFeed("latest");
			db.resetFeed("authors");
			db.resetFeed("topics");
			return result;
		}

		@Override
		protected void onPostExecute(Message result) {
			super.onPostExecute(result);
			// With a feed key this drops that feed's time; for a full reset the key is null, so
			// nothing is removed here, and resetAllFeed has already cleared the map.
			resetLastUpdate(result.getFeedKey());
			setChanged();
			notifyObserversWithMessage("Done", result);
		}
	}
	
	private class AddToFavouriteTask extends AsyncTask < Message , Integer , Message > {

		@Override
		protected Message doInBackground(Message... params) {
			Message result = params[0];
			ValueObject vo = result.getValueObject();
			DataBaseHelper db = model.getDB();
			// Without a database or an item, success stays as it was on the message, and observers
			// are still notified.
			if (db!=null && vo!=null) {
				db.addItemToFavourite(vo);
				result.setSuccess(true);
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Message result) {
			setChanged();
			notifyObserversWithMessage("Done", result);
			super.onPostExecute(result);
		}
	}

	private class RemoveFromFavouriteTask extends AsyncTask < Message , Integer , Message > {

		@Override
		protected Message doInBackground(Message... params) {
			Message result = params[0];
			ValueObject vo = result.getValueObject();
			DataBaseHelper db = model.getDB();
			if (db!=null && vo!=null) {
				// Same guard as adding: a missing database or item leaves success unchanged.
				db.removeFromFavourite(vo);
				result.setSuccess(true);
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Message result) {
			setChanged();
			notifyObserversWithMessage("Done", result);
			super.onPostExecute(result);
		}
	}

	
	private class GetFavouriteItems extends AsyncTask < Message , Integer , Message > {

		@Override
		protected Message doInBackground(Message... params) {
			Message result = params[0];
			DataBaseHelper db = model.getDB();
			if (db!=null) {
				// "saved" holds the favourites. Success means a cursor exists, and vos holds its
				// rows, empty when there are none, so a list that showed the last one empties.
				Cursor c = db.getFeed("saved", null);
				if (c!=null) {
					result.setSuccess(true);
					ArrayList<ValueObject> vos = new ArrayList<ValueObject>();
					// Each row becomes a StoryDetailVO by position, and the cursor is closed here,
					// so observers receive only the list.
					for (int i=0; i<c.getCount(); i++) {
						vos.add(StoryDetailVO.generateFromCursorAtPosition(c, i));
					}
					c.close();
					result.setVos(vos);
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Message result) {
			setChanged();
			notifyObserversWithMessage("Done", result);
			super.onPostExecute(result);
		}
	}

	private class LoginTask extends AsyncTask < Message , Integer , Message > {

		@Override
		protected Message doInBackground(Message... params) {
				Message result = params[0];
				// No request is sent: the task always reports failure with a fixed notice, and the
				// user name and password in the message are not read.
				result.setSuccess(false);
				result.setMessage("We no longer support app login and commenting for your currently installed version. A new, updated version of the app is coming soon! Stay Tuned!");
				return result;
		}

		@Override
		protected void onPostExecute(Message result) {
			//save Session info
			UserDataService.getInstance().saveSession();
			// The session is saved above even though this task always fails, and observers are
			// told only after that.
			setChanged();
			notifyObserversWithMessage("Done", result);
			super.onPostExecute(result);
		}
	}
	
	private class PostCommentTask extends AsyncTask < Message , Integer , Message > {

		@Override
		protected Message doInBackground(Message... params) {
			Message result = params[0];

			// Shares the HTTP client from UserDataService with the feed fetches in
			// FeedUtils.getIs.
			HttpClient httpclient = UserDataService.getInstance().getClient();

			HttpPost httppost = new HttpPost(KPOST_COMMENT);
			
			// Starts as failure. Only a "status" of "success" inside the response's "result"
			// object sets it true, and any exception leaves it false.
			result.setSuccess(false);
			try {
				// Add your data
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			      
			    nameValuePairs.add(new BasicNameValuePair("asset_id", result.getCommentStoryId()));
			    nameValuePairs.add(new BasicNameValuePair("subject", result.getCommentTitle()));
		        nameValuePairs.add(new BasicNameValuePair("comment", result.getCommentText()));

		        
		        String parentId = result.getCommentParentId();
		        // The parent field is sent only when a parent id was given.
		        if (parentId!=null) nameValuePairs.add(new BasicNameValuePair("parent_content_id", parentId));

			    nameValuePairs.add(new BasicNameValuePair("source", "androidapp"));
			    
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			    
			   // Execute HTTP Post Request
			    HttpResponse response = httpclient.execute(httppost);
			    
			    HttpEntity responseEntity = response.getEntity();
			    if (responseEntity!=null){
			    	InputStream is = responseEntity.getContent();
			    	JsonReader reader = new JsonReader(new InputStreamReader(is));

			    	// findObject leaves the reader just before the result object, so beginObject
			    	// enters it; its keys are read one level deep and other values skipped.
			    	// Example: {"result":{"status":"success","message":"ok","id":7}} sets success
			    	// true and message "ok", and skips id.
			    	if (FeedUtils.findObject( reader, "result")) {
			    		reader.beginObject();
			    		while (reader.hasNext()) {
			    			String name="";
			    			// A token that is not a name leaves name empty, so the value after it
			    			// is skipped.
			    			if (reader.peek()== JsonToken.NAME) {
			    				name = reader.nextName();
			    			}

			    			if (reader.peek() == JsonToken.STRING && name.equals("message"))
			    			{
			    				result.setMessage(reader.nextString());
			    			}else if (reader.peek() == JsonToken.STRING && name.equals("status"))
			    			{
			    				String rs = reader.nextString();

			    				if  (rs.equals("success")) result.setSuccess(true);

			    			}  else reader.skipValue();

			    		}
			    		reader.endObject();
			    	}
			    	// The reader is not closed; consuming the entity releases the response body.
			    	responseEntity.consumeContent();
			    }
			    
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
			
		}
		
		@Override
		protected void onPostExecute(Message result) {
			setChanged();
			notifyObserversWithMessage("Done", result);
			super.onPostExecute(result);	
		}
	}
}
