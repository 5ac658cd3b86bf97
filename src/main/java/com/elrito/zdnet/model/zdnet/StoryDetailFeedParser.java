/*
 * Turns a JSON story feed, read as a stream, into a list of StoryDetailVO objects. setData
 * supplies the stream and parseItems walks it once. With the single-story flag it first looks for
 * one story object under "result"; otherwise, or if none is found, it finds the story array
 * ("items", or "result" for search) and hands each element to readSingleEntry. readSingleEntry
 * maps known keys onto the value object and passes nested parts to readReview, readPage and the
 * two rating readers. readReview gathers HTML fragments from readEditorReview and readUserReview
 * in a shared three-slot array and joins them. Errors make parseItems return null, and the reader
 * is closed on every exit path.
 */
package com.elrito.zdnet.model.zdnet;

import android.util.Log;

import com.elrito.zdnet.R;
import com.elrito.zdnet.ZDNetApp;
import com.elrito.zdnet.model.VOs.PageVO;
import com.elrito.zdnet.model.VOs.StoryDetailVO;
import com.elrito.zdnet.model.feedParsing.FeedParser;
import com.elrito.zdnet.model.feedParsing.FeedUtils;
import com.elrito.zdnet.model.feedParsing.ValueObject;
import com.crashlytics.android.Crashlytics;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class StoryDetailFeedParser implements FeedParser{

    /**
     * If the story is passed from another app this is going to be set to true and the item path will change.
     */
    private boolean isSingleStory = false;
    /**
     * When true, the story list is looked up under "result" instead of "items"; the single-story
     * pass searches "result" whatever this flag says.
     */
    private boolean isSearch = false;
    /**
     * Stream set by setData and read forward only by parseItems, so each parse needs a fresh
     * stream.
     */
    private BufferedInputStream data;

    public StoryDetailFeedParser(){
        super();
    }

    /**
     * Must be set before parseItems; it only adds a first search pass, and the list search still
     * runs when that pass finds no story.
     */
    public void setSingleStory(boolean isSingle){
        isSingleStory = isSingle;
    }
    public void setSearch(boolean isSearch){
        this.isSearch = isSearch;
    }

    /**
     * Returns the stories, an empty list when the array exists but holds none, or null when the
     * array can't be found or parsing throws; callers must tell null (failure) apart from empty
     * (no stories).
     */
    @Override
    public ArrayList<ValueObject> parseItems(){
        JsonReader reader = new JsonReader(new InputStreamReader(data));
        ArrayList<ValueObject> result = new ArrayList<ValueObject>();
        String term = "items";
        if(isSearch)
            term = "result";

        /**
         * If the single story parameter is set, then check if the item we want is there
         */
        if(isSingleStory) {
            try {
                // Moves from name to name through the document looking for a "result" key whose
                // value is an object; a "result" holding anything else is passed over and the scan
                // goes on.
                while (FeedUtils.findNextTokenType(reader, JsonToken.NAME)) {
                    if(reader.nextName().equals("result")){
                        JsonToken token = reader.peek();
                        if (token == JsonToken.BEGIN_OBJECT) {
                            ValueObject stvo = readSingleEntry(reader);
                            // An object without a guid comes back null and the scan continues; the
                            // first one with a guid is returned alone, and the reader is closed
                            // before returning.
                            if(stvo != null){
                                result.add(stvo);
                                FeedUtils.closeNicely(reader);
                                return result;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                FeedUtils.closeNicely(reader);
                // An error in this pass ends the parse with null instead of falling back to the
                // list search.
                return null;
            }
        }
        /**
         * Then look for the list
         */
        JsonToken token;
        try {
            // When the single-story pass found nothing, this search goes on from wherever that
            // pass left the reader, not from the start of the stream.
            if (FeedUtils.findArray(reader, term)) {
                token = reader.peek();
                // it's an array! let's get on it!
                reader.beginArray();;

                // token still holds the value peeked before beginArray, so the body runs at least
                // once; on an empty array readSingleEntry peeks END_ARRAY, returns null without
                // consuming it, and the new peek ends the loop. Elements are expected to be
                // objects, since readSingleEntry moves the reader only past an object.
                while (token != JsonToken.END_ARRAY) {
                    ValueObject stvo = readSingleEntry(reader);
                    if(stvo != null)
                        result.add(stvo);
                    token = reader.peek();
                }
                reader.endArray();
            } else {
                // Returning here still runs the finally block, so the reader is closed.
                return null; // couldn't find it yo
            }
        } catch (Exception e) {
            // Also a value of the wrong form, such as a rating that is no number.
            e.printStackTrace();

            Crashlytics.logException(e);
            return null;
        }
        finally {
            // Runs after success, after the not-found return and after the catch, so the list
            // search closes the reader however it ends.
            FeedUtils.closeNicely(reader);
        }
        return result;
    }

    /**
     * Reads one story object into a StoryDetailVO, or returns null without moving the reader when
     * the next token isn't an object. A key is taken only when its value has the expected token
     * type; anything else, including a known key with an unexpected type, goes to skipValue so the
     * reader stays aligned on the next name.
     */
    private ValueObject readSingleEntry(JsonReader reader) throws IOException {
        StoryDetailVO stvo = null;
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();;
            stvo = new StoryDetailVO();
            Log.d("zdnet_app","init Parsing!!");
            String name;
            while (reader.hasNext()) {
                name = reader.nextName();
                // Stores the current key and its value's token type as a Crashlytics custom key;
                // each call overwrites the previous one, so a crash report shows where in the
                // entry parsing stood.
                Crashlytics.setString("JSONReader_peek",name + " | " + reader.peek().toString());

                if (name.equals("guid") && reader.peek() == JsonToken.STRING) {
                    stvo.setStoryId(reader.nextString());

                } else if (name.equals("title") && reader.peek() == JsonToken.STRING) {
                    stvo.setTitle(reader.nextString());

                } else if (name.equals("link") && reader.peek() == JsonToken.STRING) {
                    stvo.setLinkURL(reader.nextString());

                } else if (name.equals("description") && reader.peek() == JsonToken.STRING) {
                    stvo.setDescription(reader.nextString());

                } else if (name.equals("category") && reader.peek() == JsonToken.STRING) {
                    stvo.setCategory(reader.nextString());
                } else if (name.equals("pubDate") && reader.peek() == JsonToken.NUMBER) {
                    // pubDate is given in seconds
                    stvo.setPubDate(new Date(reader.nextLong() * 1000));

                } else if (name.equals("media:credit") && reader.peek() == JsonToken.STRING) {
                    stvo.setAuthor(reader.nextString());
                }
                else if (name.equals("shortUrl") && reader.peek() == JsonToken.STRING) {
                    stvo.setShortUrl(reader.nextString());
                }
                else if (name.equals("authors") && reader.peek() == JsonToken.BEGIN_ARRAY) {
                    // Each author is expected to be an object; only author_twitter is kept, and
                    // with several authors the last one that has it wins.
                    reader.beginArray();
                    String n = "";
                    while (reader.hasNext()) {
                        reader.beginObject();
                        while (reader.hasNext()) {

                            n = reader.nextName();

                            if (n.equals("author_twitter") && reader.peek() == JsonToken.STRING) {
                                stvo.setAuthorTwitter(reader.nextString());
                            }
                            else
                                reader.skipValue();
                        }
                        reader.endObject();
                    }
                    reader.endArray();
                }
                else if (name.equals("media:thumbnail") && reader.peek() == JsonToken.STRING) {
                    stvo.setThumbnailURL(reader.nextString());

                } else if (name.equals("media:video") && reader.peek() == JsonToken.STRING) {
                    stvo.setVideo(reader.nextString());
                }
                else if (name.equals("comment_count") && reader.peek() == JsonToken.NUMBER) {
                    // nextInt throws NumberFormatException for a fractional or out-of-range
                    // number, which fails the whole parse in parseItems.
                    stvo.setCommentCount(reader.nextInt());
                }
                else if (name.equals("buyingCycle") && reader.peek() == JsonToken.STRING) {
                    stvo.setBuyingCycle(reader.nextString());
                }
                else if (name.equals("review") && reader.peek() == JsonToken.BEGIN_OBJECT) {
                    readReview(reader, stvo);
                }
                else if (name.equals("podcast_mp3") && reader.peek() == JsonToken.BEGIN_OBJECT) {
                    // Takes the podcast address from podcast_mp3, then @attributes, then url;
                    // every other key at either level is skipped.
                    reader.beginObject();
                    String n = "";
                    while (reader.hasNext()) {
                        if (reader.peek() == JsonToken.NAME) {
                            n = reader.nextName();
                        }
                        if (n.equals("@attributes") && reader.peek() == JsonToken.BEGIN_OBJECT) {
                            reader.beginObject();
                            String nb = "";
                            while (reader.hasNext()) {
                                 if (reader.peek() == JsonToken.NAME) {
                                    nb = reader.nextName();
                                }
                                if (nb.equals("url") && reader.peek() == JsonToken.STRING) {
                                    stvo.setPodcast(reader.nextString());
                                }
                                else{
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                        }
                        else{
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }

                else if (name.equals("article_type") && reader.peek() == JsonToken.STRING) {
                    stvo.setArticle_type(reader.nextString());
                }
                else if (name.equals("stat") && reader.peek() == JsonToken.NUMBER) {
                    stvo.setStats(reader.nextInt());
                }
                else if (name.equals("blog_title") && reader.peek() == JsonToken.STRING) {
                    stvo.setBlog_title(reader.nextString());
                } else if(name.equals("pages") && reader.peek() != JsonToken.NULL){
                    // Any non-null pages value is opened as an array; an empty array gives an
                    // empty page list, and each element goes to readPage, which requires an
                    // object.
                    reader.beginArray();
                    ArrayList<PageVO> pages = new ArrayList<PageVO>();
                    JsonToken mToken = reader.peek();
                    while(mToken != JsonToken.END_ARRAY){
                        PageVO pgv = readPage(reader);
                        if(pgv != null)
                            pages.add(pgv);
                        mToken = reader.peek();
                    }
                    reader.endArray();
                    stvo.setPages(pages);
                }
                else if(name.equals("topicId") && reader.peek() == JsonToken.STRING){
                    stvo.setTopicId(reader.nextString());
                }
                else if(name.equals("topicName") && reader.peek() == JsonToken.STRING){
                    stvo.setTopicName(reader.nextString());
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            // The guid is the one required field: without it the entry, already consumed, is
            // dropped.
            if(stvo.getStoryId() == null)
                stvo = null;


        }

        return stvo;
    }

    /**
     * Builds the user-rating list item and stores it in slot 1 of the array shared with
     * readReview. The rating arrives as a string and is parsed as a float; the score is shown to
     * one decimal and the bar width is the score times ten as a percent, so "7.5" gives score 7.5
     * and width 75, and a score of 10 fills the bar. When there is no string rating, or the value
     * isn't an object, the item reads not rated instead.
     */
    private void readUserReview(JsonReader reader,String[] sReviewArray) throws IOException {
        String name;
        String su = "<li><div class=\"field\"><strong>" + com.elrito.zdnet.ZDNetApp.getContext().getResources().getString(R.string.user_rating) + "</strong></div>";

        boolean isReview = false;
        if(reader.peek() == JsonToken.BEGIN_OBJECT){
            reader.beginObject();
            while (reader.hasNext()) {
                name = "";
                if(reader.peek() == JsonToken.NAME)
                    name = reader.nextName();

                if(name.equals("rating") && JsonToken.STRING == reader.peek()){
                    isReview = true;
                    Float averageRating = Float.parseFloat(reader.nextString());
                    String averageRating1Decimal = new DecimalFormat("#.#").format(averageRating);
                    String averageRatingWidth = new DecimalFormat("#.#").format(averageRating * 10);
                    su += "<div class=\"value\"><span class=\"rating userRating\"><span class=\"ratingsBar\"><span style=\"width:" + averageRatingWidth + "%\"></span></span> <span class=\"score\">" + averageRating1Decimal + "</span></span></div></li>";;
                }
                else
                    reader.skipValue();
            }
            reader.endObject();
        }
        if(!isReview)
            su += "<div class=\"value\">" + com.elrito.zdnet.ZDNetApp.getContext().getResources().getString(R.string.not_rated) + "</div></li>";
        sReviewArray[1] = su;
    }

    /**
     * Stores the opening of the review overview block, with the editor rating item, in slot 0, and
     * the pros, cons and verdict markup in slot 2. The overall rating is rendered like the user
     * rating, score to one decimal and width as score times ten percent. A NaN result, which the
     * string "NaN" parses to, reads not rated, as does a value that isn't an object.
     */
    private void readEditorReview(JsonReader reader,String[] sReviewArray) throws IOException {
        String name;
        String ps = "",cs = "",vt = "";
        String se = "<div class=\"reviewOverview\"><ul><li><div class=\"field\"><strong>" + com.elrito.zdnet.ZDNetApp.getContext().getResources().getString(R.string.editor_rating)+ "</strong></div>";
        if(reader.peek() == JsonToken.BEGIN_OBJECT){
            reader.beginObject();
            while (reader.hasNext()) {
                name = "";
                if(reader.peek() == JsonToken.NAME)
                    name = reader.nextName();

                if(name.equals("cons") && JsonToken.STRING == reader.peek()) {
                    cs = reader.nextString();
                }
                else if(name.equals("pros") && JsonToken.STRING == reader.peek()) {
                    ps = reader.nextString();
                }
                else if(name.equals("verdict") && JsonToken.STRING == reader.peek()) {
                    vt = reader.nextString();
                }
                else if(name.equals("overall") && JsonToken.STRING == reader.peek()){
                    Float averageRating = Float.parseFloat(reader.nextString());
                    if(!averageRating.isNaN()) {
                        String averageRating1Decimal = new DecimalFormat("#.#").format(averageRating);
                        String averageRatingWidth = new DecimalFormat("#.#").format(averageRating * 10);
                        se += "<div class=\"value\"><span class=\"rating\"><span class=\"ratingsBar\"><span style=\"width:" + averageRatingWidth + "%\"></span></span> <span class=\"score\">" + averageRating1Decimal + "</span></span></div></li>";
                    } else {
                        se += "<div class=\"value\">" + com.elrito.zdnet.ZDNetApp.getContext().getResources().getString(R.string.not_rated) + "</div></li>";
                    }
                }
                else
                    reader.skipValue();
            }
            reader.endObject();
        }
        else
            se += "<div class=\"value\">" + com.elrito.zdnet.ZDNetApp.getContext().getResources().getString(R.string.not_rated) + "</div></li>";

        // Pros, cons and verdict are inserted verbatim, and any that were absent leave empty
        // sections; the block is built in every case, so slot 2 is always filled once this method
        // runs.
        String reviewProsCons = "<h2 class=\"heading\"><span class=\"int\">Pros</span></h2><ul class=\"pros\">" + ps + "</ul> <h2 class=\"heading\"><span class=\"int\">Cons</span></h2><ul class=\"cons\">" + cs + "</ul><p>" + vt + "</p>";
        sReviewArray[2] = reviewProsCons;
        sReviewArray[0] = se;

    }

    /**
     * Reads the review object: product name and price go straight onto stvo, the two rating
     * objects are handed to their readers, and images and specs are collected here. Afterwards it
     * joins the rating slots, a price item and the pros/cons block into the editor rating HTML.
     */
    private void readReview(JsonReader reader,StoryDetailVO stvo) throws IOException {
        // Slot 0 holds the editor rating, slot 1 the user rating, slot 2 pros/cons/verdict; slots
        // the JSON never fills stay null and become empty strings in the join below.
        String[] sReviewArray = new String[3];
        String specs = "<div class=\"tableContainer\"><table class=\"table\" cellspacing=\"0\" cellpadding=\"0\"><tbody>";

        String n = "";
        reader.beginObject();
        while (reader.hasNext()) {
            n=reader.nextName();

            if(n.equals("product_name") && reader.peek() == JsonToken.STRING) {
                stvo.setProduct_name(reader.nextString());
            } else if(n.equals("editors_ratings") && reader.peek() == JsonToken.BEGIN_OBJECT) {
                readEditorReview(reader,sReviewArray);
            }
            else if(n.equals("user_rating") && reader.peek() == JsonToken.BEGIN_OBJECT){
                readUserReview(reader, sReviewArray);
            }
            else if(n.equals("images") && reader.peek() == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
                String a = "";
                while (reader.hasNext()) {
                    a = "";
                    if(reader.peek() == JsonToken.NAME)
                        a = reader.nextName();

                    // Only the object under images.url is used; its string values are collected in
                    // order and their keys ignored.
                    if(reader.peek() == JsonToken.BEGIN_OBJECT && a.equals("url")) {
                        reader.beginObject();
                        ArrayList<String> al = new ArrayList<String>();
                        while(reader.hasNext()){
                            if(JsonToken.STRING == reader.peek()) {
                                al.add(reader.nextString());
                            }
                            else
                                reader.skipValue();
                        }
                        // If several url objects appear, each replaces the list set by the one
                        // before.
                        stvo.setImages(al);
                        reader.endObject();

                    }
                    else{
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
            else if(n.equals("product_price") && reader.peek() == JsonToken.STRING){
                stvo.setProduct_price(reader.nextString());
            }
            else if(n.equals("specs") && reader.peek() == JsonToken.BEGIN_OBJECT){
                reader.beginObject();
                String k = "";
                while (reader.hasNext()) {
                    k = reader.nextName();
                    if(k.equals("list") && reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        String s = "";
                        while(reader.hasNext()){
                            if(reader.peek() == JsonToken.BEGIN_OBJECT) {
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    if(reader.peek() == JsonToken.NAME) {
                                        s = reader.nextName();
                                        specs +=  "<tr><th colspan=\"2\" class=\"head\">" + s + "</th></tr>";
                                    }
                                    if(reader.peek() == JsonToken.BEGIN_OBJECT) {
                                        reader.beginObject();
                                        String v = "";
                                        while(reader.hasNext()) {
                                            v = "";
                                            if (reader.peek() == JsonToken.NAME) {
                                                v = reader.nextName();
                                            }
                                            if(v.equals("attributes") && reader.peek() == JsonToken.BEGIN_ARRAY){
                                                reader.beginArray();
                                                while(reader.hasNext()){
                                                    if(reader.peek() == JsonToken.BEGIN_OBJECT) {
                                                        reader.beginObject();
                                                        while(reader.hasNext()) {
                                                            String attrname = reader.nextName();
                                                            if(reader.peek() == JsonToken.BEGIN_OBJECT) {
                                                                reader.beginObject();
                                                                while(reader.hasNext()){
                                                                    String valuename = reader.nextName();
                                                                    if(reader.peek() == JsonToken.STRING && valuename.equals("value")) {
                                                                        specs+= "<tr><th>" + attrname + " </th><td>" + reader.nextString() + "</td></tr>";
                                                                    }
                                                                    else
                                                                        reader.skipValue();
                                                                }
                                                                reader.endObject();
                                                            }
                                                            else {
                                                                reader.skipValue();
                                                            }
                                                        }
                                                        reader.endObject();
                                                    }
                                                    else
                                                        reader.skipValue();
                                                }
                                                reader.endArray();
                                            }
                                            else
                                                reader.skipValue();
                                        }
                                        reader.endObject();
                                    }
                                    else
                                        reader.skipValue();
                                }
                                reader.endObject();
                            }

                            else
                                reader.skipValue();
                        }
                        reader.endArray();
                    }
                    else
                        reader.skipValue();
                }
                reader.endObject();
            }
            else{
                reader.skipValue();
            }
        }
        reader.endObject();

        // The table is closed and stored even when no specs were read, leaving an empty table.
        specs += "</tbody></table></div>";
        stvo.setSpecs(specs);
        String editorReview = "";
        String spr = stvo.getProduct_price();
        if(spr == null)
            spr = "";

        String e = sReviewArray[0];
        if(e == null)
            e = "";

        String u = sReviewArray[1];
        if(u == null)
            u = "";

        String r = sReviewArray[2];
        if(r == null)
            r = "";

        // Order: editor rating (which opens the overview div and list), user rating, the price
        // item and the div close, then the pros/cons block after the overview.
        editorReview = e + u + "<li><div class=\"field\"><strong>" + com.elrito.zdnet.ZDNetApp.getContext().getResources().getString(R.string.review_price) + "</strong></div><div class=\"value\">" + spr + "</div></li></div>" + r;

        stvo.setEditor_rating(editorReview);
    }

    /**
     * Reads one page object; the next token must be an object, or beginObject throws. The number
     * is read as its literal text and parsed as an int, so a value such as 2.0 throws
     * NumberFormatException and fails the whole parse in parseItems. Unknown keys, and known keys
     * with values of another type, are skipped.
     */
    private PageVO readPage(JsonReader reader) throws IOException {
        reader.beginObject();
        PageVO pvo = new PageVO();

        String name = "";

        while (reader.hasNext()) {
            name = reader.nextName();
            if (name.equals("number") && reader.peek() == JsonToken.NUMBER) {
                pvo.setNumber(Integer.parseInt(reader.nextString()));
            } else if(name.equals("subtitle") && reader.peek() == JsonToken.STRING) {
                pvo.setSubtitle(reader.nextString());
            } else if(name.equals("caption") && reader.peek() == JsonToken.STRING) {
                pvo.setCaption(reader.nextString());
            } else if(name.equals("image") && reader.peek() == JsonToken.STRING) {
                pvo.setImage(reader.nextString());
            }
            else if(name.equals("position") && reader.peek() == JsonToken.STRING){
                pvo.setPosition(reader.nextString());
            }
            else if(name.equals("story_body") && reader.peek() == JsonToken.STRING){
                pvo.setStory_body(reader.nextString());
            }
            else
                reader.skipValue();
        }

        reader.endObject();
        return pvo;
    }

    /**
     * Must be called before parseItems; any non-null object other than a BufferedInputStream fails
     * here with ClassCastException.
     */
    @Override
    public void setData(Object data) {
        this.data = (BufferedInputStream)data;
    }
}
