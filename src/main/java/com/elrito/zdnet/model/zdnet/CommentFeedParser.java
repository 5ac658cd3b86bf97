/*
 * Streams a JSON comment feed with Gson's JsonReader and builds a CommentVO for each object in its
 * "items" array. Before reading the array, it scans the cookies of the HTTP client held by
 * UserDataService for comment_votes and comment_flags. Each holds URL-decoded, comma-separated
 * comment ids, which mark the comments already voted on or flagged. setData must supply a
 * BufferedInputStream before parseItems runs. The result is null when the array is missing or an
 * IOException occurs.
 */
package com.elrito.zdnet.model.zdnet;

import com.elrito.zdnet.model.UserDataService;
import com.elrito.zdnet.model.VOs.CommentVO;
import com.elrito.zdnet.model.feedParsing.FeedParser;
import com.elrito.zdnet.model.feedParsing.FeedUtils;
import com.elrito.zdnet.model.feedParsing.ValueObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommentFeedParser implements FeedParser {

	private BufferedInputStream data;
	private final static String ALL_COMMENTS = "items";

	@Override
	public ArrayList<ValueObject> parseItems() {
		JsonReader reader = new JsonReader(new InputStreamReader(data));
		ArrayList<ValueObject> result = new ArrayList<ValueObject>();

		try {
			if (!FeedUtils.findArray(reader, ALL_COMMENTS)) {
				return null;
			}

			// Assumes getClient returns a DefaultHttpClient. The cookies are read after findArray,
			// so the reader is still at the start of the array.
			DefaultHttpClient mClient = (DefaultHttpClient) UserDataService.getInstance().getClient();
			List<Cookie> cookies = mClient.getCookieStore().getCookies();

			// These stay null when the matching cookie is absent; every later check tests for null
			// first.
			List<String> alreadyVoted = null;
			List<String> alreadyFlagged = null;
			
			if (!cookies.isEmpty()) {
				for (Cookie sessionInfo : cookies) {

					if (sessionInfo.getName().equals("comment_votes")) {

						String sl = URLDecoder.decode(sessionInfo.getValue(), "UTF-8");
						// Splits on commas and any whitespace around them, so "12, 34,56" gives
						// "12", "34" and "56".
						alreadyVoted = Arrays.asList(sl.split("\\s*,\\s*"));

					} 
					else if (sessionInfo.getName().equals("comment_flags")) {
						String sl = URLDecoder.decode(sessionInfo.getValue(), "UTF-8");
						alreadyFlagged = Arrays.asList(sl.split("\\s*,\\s*"));
					}
				}
			}

			reader.beginArray();

			while (reader.hasNext()) {

				if (reader.peek() == JsonToken.BEGIN_OBJECT) {

					CommentVO cvo = new CommentVO();
					reader.beginObject();
					while (reader.hasNext()) {

						String name = "";
						if (reader.peek() == JsonToken.NAME) {
							name = reader.nextName();
						}
						// The id must be a JSON string. It is matched against the cookie ids by
						// exact string equality through indexOf.
						if (reader.peek() == JsonToken.STRING && name.equals("id")) {
							String id = reader.nextString();
							cvo.setCommentId(id);
							// Both flags are reset to false before the cookie lists can set them.
							cvo.setAlreadyVoted(false);
							cvo.setAlreadyFlagged(false);

							// Mark comments the session cookies list as already voted up or flagged
							if (alreadyFlagged != null && alreadyFlagged.size() > 0 && alreadyFlagged.indexOf(id) >= 0) {
								cvo.setAlreadyFlagged(true);
							}							
							if (alreadyVoted != null && alreadyVoted.size() > 0 && alreadyVoted.indexOf(id) >= 0) {
								cvo.setAlreadyVoted(true);
							}
							if (alreadyFlagged != null && alreadyFlagged.size() > 0 && alreadyFlagged.indexOf(id) >= 0) {
								cvo.setAlreadyFlagged(true);
							}

						} else if (reader.peek() == JsonToken.STRING && name.equals("title")) {

							cvo.setTitle(reader.nextString());

						}

						else if (reader.peek() == JsonToken.NUMBER && name.equals("votes")) {
							cvo.setVote(reader.nextInt());
						} 

						else if (reader.peek() == JsonToken.NUMBER && name.equals("thread_depth")) {
							int td = reader.nextInt();
							// Depth is capped at 6, so a thread_depth of 9 is stored as level 6.
							if (td > 6) {
								td = 6;
							}
							
							cvo.setLevel(td);
						} 

						else if (reader.peek() == JsonToken.STRING
								&& name.equals("description")) {
							cvo.setText(reader.nextString());
						} 

						else if (reader.peek() == JsonToken.BEGIN_OBJECT && name.equals("user")) {

							reader.beginObject();

							while (reader.hasNext()) {
								String nameObj = "";
								if (reader.peek() == JsonToken.NAME) {
									nameObj = reader.nextName();
								}

								if (nameObj.equals("user_name") && JsonToken.STRING == reader.peek()) {
									cvo.setAuthor(reader.nextString());
								}

								else if (nameObj.equals("avatar") && JsonToken.STRING == reader.peek()) {
									cvo.setImgUrl(reader.nextString());
								}

								else {
									reader.skipValue();
								}

							}

							reader.endObject();
						}

						else if (reader.peek() == JsonToken.NUMBER
								&& name.equals("add_date")) {

							// add_date is taken as seconds since the epoch and multiplied by 1000
							// for Date's milliseconds, so 1700000000 becomes 1700000000000 ms.
							long l = reader.nextLong();
							Date d = new Date(l * 1000);

							cvo.setPubDate(d);

						}

						else {
							reader.skipValue();
						}

					}
					reader.endObject();

					result.add(cvo);
				} else {
					// Array entries that are not objects are skipped.
					reader.skipValue();
				}

			}

			reader.endArray();

		} catch (IOException e) {
			e.printStackTrace();
			return null;

		} finally {
			FeedUtils.closeNicely(reader);
		}

		return result;
	}

	@Override
	public void setData(Object data) {
		this.data = (BufferedInputStream) data;
	}
}
