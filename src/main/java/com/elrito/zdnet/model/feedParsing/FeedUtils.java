/*
 * Helpers for network fetches and for streaming JSON with Gson's JsonReader. getIs gets a response
 * entity through the client shared by UserDataService. The finder methods walk a reader token by
 * token, entering arrays and objects rather than skipping them whole, so they search nested
 * structure and stop just before the match.
 */
package com.elrito.zdnet.model.feedParsing;

import com.elrito.zdnet.model.UserDataService;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class FeedUtils {
	
	
	/**
	 * Caps getIs at three attempts in all, not three retries after a first try.
	 */
	private static final int DEFAULT_MAX_RETRIES = 3;
	
	
	/**
	 * Makes up to three GET attempts; an exception or a response without an entity counts as a
	 * retry. Any response with an entity ends the loop whatever its status. Returns null when all
	 * three attempts fail.
	 */
	public static HttpEntity getIs(String url){
		HttpEntity httpEntity = null;
		int numRetries = 0;
		HttpClient client = UserDataService.getInstance().getClient();
        while (numRetries < DEFAULT_MAX_RETRIES && httpEntity==null){
        	try{
        		HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse = client.execute(httpGet);
                httpEntity = httpResponse.getEntity();
                if (httpEntity == null) numRetries++;

        	} catch( Exception e ) {
            	e.printStackTrace();
               	numRetries++;
            }
        	
        }
        return httpEntity;
	}
	
	/*
	 * 
	 * UTILITIES FOR PARSING JSON IN STREAMING
	 */
	public static boolean findNextTokenType(JsonReader reader, JsonToken type)
			throws IOException {
		boolean result = false;

		// peek does not consume, so on a match the reader still sits before that token; reaching
		// END_DOCUMENT ends the search with false.
		for (JsonToken token = reader.peek(); token != JsonToken.END_DOCUMENT; token = reader
				.peek()) {
			if (token == type) {
				result = true;
				break;
			}

			FeedUtils.consume(reader, token);
		}

		return result;
	}

	/**
	 * Consume one of the tokens.
	 * 
	 * @param reader
	 *            the JSON reader
	 * @param token
	 *            to consume
	 * @throws IOException
	 */
	public static void consume(JsonReader reader, JsonToken token)
			throws IOException {
		switch (token) {

		case BEGIN_ARRAY:
			reader.beginArray();
			break;

		case END_ARRAY:
			reader.endArray();
			break;

		case BEGIN_OBJECT:
			reader.beginObject();
			break;

		case END_OBJECT:
			reader.endObject();
			break;

		default:
			reader.skipValue();
		}
	}
	
	public static boolean findArray(JsonReader reader, String array_name) throws IOException{
		boolean result = false;
		
		while (FeedUtils.findNextTokenType(reader, JsonToken.NAME)){
			String name  = reader.nextName();
			// A matching name whose value is not an array does not stop the search; the next pass
			// enters or skips that value and keeps looking.
			if (!name.equals(array_name)) continue;
			
			JsonToken nextToken = reader.peek();
			if (nextToken==JsonToken.BEGIN_ARRAY){
				result=true;
				break;
			}	
		}
		
		return result;
	}

	public static boolean findObject(JsonReader reader, String object_name) throws IOException{
		boolean result = false;
		
		while (FeedUtils.findNextTokenType(reader, JsonToken.NAME)){
			String name  = reader.nextName();
			if (!name.equals(object_name)) continue;
			
			// Example: in {"a":[1,{"result":{}}]} the search passes name a, enters the array,
			// skips 1, enters the inner object, then matches result and stops before its opening
			// brace.
			JsonToken nextToken = reader.peek();
			if (nextToken==JsonToken.BEGIN_OBJECT){
				result=true;
				break;
			}	
		}
		
		return result;
	}

	
	/**
	 * Closes the reader and only prints any IOException, so callers need no try block.
	 */
	public static void closeNicely(JsonReader reader) {
		try {
			reader.close();
		} catch( IOException e ) {
			e.printStackTrace();
		}
	}

}
