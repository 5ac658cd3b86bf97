/*
 * Reads the topic list from a JSON stream: it finds the array under "topics" and turns each object
 * element into a TopicVO holding its id and name. setData supplies the stream, and parseItems
 * returns the list, or null when the array isn't found or an IOException occurs.
 */
package com.elrito.zdnet.model.zdnet;

import com.elrito.zdnet.model.VOs.TopicVO;
import com.elrito.zdnet.model.feedParsing.FeedParser;
import com.elrito.zdnet.model.feedParsing.FeedUtils;
import com.elrito.zdnet.model.feedParsing.ValueObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TopicFeedParser implements FeedParser {

    private BufferedInputStream data;

    @Override
    public ArrayList<ValueObject> parseItems() {
        JsonReader reader = new JsonReader(new InputStreamReader(data));
        ArrayList<ValueObject> result = new ArrayList<ValueObject>();
        String term = "topics";

        try {
            if (FeedUtils.findArray(reader, term)) {
                // it's an array! let's get on it!
                reader.beginArray();

                // Non-object elements are skipped; each object yields a TopicVO even without id or
                // name, and any other key or a value of another type is skipped.
                while (reader.hasNext()) {
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        TopicVO tvo = new TopicVO();
                        reader.beginObject();
                        String n = "";
                        while (reader.hasNext()) {
                            n = "";
                            if (reader.peek() == JsonToken.NAME)
                                n = reader.nextName();

                            if (reader.peek() == JsonToken.STRING && n.equals("id")) {
                                tvo.setTopicId(reader.nextString());
                            } else if(reader.peek() == JsonToken.STRING && n.equals("name")) {
                                tvo.setTopicName(reader.nextString());
                            } else{
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        result.add(tvo);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endArray();
            } else {
                return null; // couldn't find it yo
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            FeedUtils.closeNicely(reader);
        }
        return result;
    }


    /**
     * Must be called before parseItems; any non-null object other than a BufferedInputStream fails
     * here with ClassCastException.
     */
    @Override
    public void setData(Object data) {
        this.data = (BufferedInputStream) data;
    }
}
