/*
 * Streams a JSON feed with Gson's JsonReader and turns each object in its "authors" array into an
 * AuthorVO. setData must supply a BufferedInputStream before parseItems runs. parseItems finds the
 * array through FeedUtils.findArray, reads the id, name, story_count and photo string fields, and
 * skips every other value. It returns the list, or null when the array is missing or an
 * IOException occurs. The finally block closes the reader on every path.
 */
package com.elrito.zdnet.model.zdnet;

import com.elrito.zdnet.model.VOs.AuthorVO;
import com.elrito.zdnet.model.feedParsing.FeedParser;
import com.elrito.zdnet.model.feedParsing.FeedUtils;
import com.elrito.zdnet.model.feedParsing.ValueObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AuthorFeedParser implements FeedParser {

	private BufferedInputStream data;

	private static final String ALL_AUTHORS = "authors";

	@Override
	public ArrayList<ValueObject> parseItems() {

		JsonReader reader = new JsonReader(new InputStreamReader(data));
		ArrayList<ValueObject> result = new ArrayList<ValueObject>();

		try {
			if (!FeedUtils.findArray(reader, ALL_AUTHORS)) {
				return null;
			}

			reader.beginArray();

			while (reader.hasNext()) {

				if (reader.peek() == JsonToken.BEGIN_OBJECT) {

					AuthorVO avo = new AuthorVO();

					reader.beginObject();
					while (reader.hasNext()) {

						// When the next token is not a name, name stays empty, no branch matches
						// and the value is skipped.
						String name = "";
						if (reader.peek() == JsonToken.NAME) {
							name = reader.nextName();
						}

						if (reader.peek() == JsonToken.STRING
								&& name.equals("id")) {
							avo.setAuthorId(reader.nextString());
						}

						else if (reader.peek() == JsonToken.STRING
								&& name.equals("name")) {
							avo.setName(reader.nextString());
						}

						else if (reader.peek() == JsonToken.STRING
								&& name.equals("story_count")) {
							// story_count arrives as a JSON string, so "12" becomes 12. A
							// non-numeric string throws NumberFormatException, which the
							// IOException catch does not handle.
							String scount = reader.nextString();
							avo.setCount(Integer.parseInt(scount));
						}

						else if (reader.peek() == JsonToken.STRING
								&& name.equals("photo")) {
							avo.setThumbURL(reader.nextString());
						}

						else {
							reader.skipValue();
						}

					}
					reader.endObject();
					result.add(avo);
				} else {
					// Array entries that are not objects are skipped rather than added.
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
