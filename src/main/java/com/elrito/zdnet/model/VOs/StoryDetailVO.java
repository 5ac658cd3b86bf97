/*
 * Holds one article's data, filled either through setters or from a database row by
 * generateFromCursorAtPosition, which also unpacks two Java-serialized blobs (image URLs and
 * pages). The HTML body shown to the reader lives in fullText. The cursor factory builds it
 * eagerly, while getFullText builds and caches it on first call from the pages, putting a
 * clickable video thumbnail first for video articles. The private helpers jsString and htmlAttr
 * escape URLs before they are spliced into that markup. Equality and hashing use storyId alone.
 */
package com.elrito.zdnet.model.VOs;

import android.database.Cursor;
import android.text.TextUtils;

import com.elrito.zdnet.model.feedParsing.ValueObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Date;

public class StoryDetailVO implements ValueObject, Serializable {
	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 2596486206888063278L;
	private String storyId;
	private String linkURL;
	private String title;
	private String description;
	private String category;
	/**
	 * Read from the cursor as milliseconds since the epoch.
	 */
	private Date pubDate;
	private String author;
	private String authorTwitter;
	private String shortUrl;

	private String thumbnailURL;
	/**
	 * Image URLs; in the cursor factory this is null when the blob is absent or cannot be
	 * deserialized.
	 */
	private ArrayList<String> images;
	private int commentCount;
	private String article_type;
	private String blog_title;
    /**
     * Article pages in reading order; their story bodies are joined to form fullText.
     */
    private ArrayList<PageVO> pages;
    private String video;
    private String video_short_description;
    private String video_long_description;
    /**
     * Set from an integer column where 0 means false and any other value means true.
     */
    private boolean isFavourite;
    /**
     * Cached HTML body; null means it has not been built yet, and that is what makes getFullText
     * compute it.
     */
    private String fullText;
    private String product_name;
    private String product_price;
    private String editor_rating;
    private int stats;
    private String podcast;
    private String specs;
    private String feedKey;
    private String topicId;
    private String topicName;

    private String buyingCycle;

	public StoryDetailVO() {

	}






	public String getAuthorTwitter() {
		return authorTwitter;
	}






	public void setAuthorTwitter(String authorTwitter) {
		this.authorTwitter = authorTwitter;
	}






	public String getShortUrl() {
		return shortUrl;
	}






	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
	}






	public String getBuyingCycle() {
        return buyingCycle;
    }

    public void setBuyingCycle(String buyingCycle) {
        this.buyingCycle = buyingCycle;
    }

    public String getStoryId() {
		return storyId;
	}

	public void setStoryId(String storyId) {
		this.storyId = storyId;
	}






	public String getLinkURL() {
		return linkURL;
	}

	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}


	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getArticle_type() {
		return article_type;
	}

	public void setArticle_type(String article_type) {
		this.article_type = article_type;
	}

	public String getBlog_title() {
		return blog_title;
	}

	public void setBlog_title(String blog_title) {
		this.blog_title = blog_title;
	}

	public ArrayList<PageVO> getPages() {
		return pages;
	}

	public void setPages(ArrayList<PageVO> pages) {
		this.pages = pages;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getVideo_short_description() {
		return video_short_description;
	}

	public void setVideo_short_description(String video_short_description) {
		this.video_short_description = video_short_description;
	}

	public String getVideo_long_description() {
		return video_long_description;
	}

	public void setVideo_long_description(String video_long_description) {
		this.video_long_description = video_long_description;
	}

	public boolean isFavourite() {
		return isFavourite;
	}

	public void setFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}

    /**
     * Builds the body only while the field is null and stores it through setFullText, so later
     * calls return the cached value, and so does any value set earlier, including the one the
     * cursor factory stores. Until then the local fullText hides the field. Null pages are
     * skipped, so a three-page story whose second page is null yields body1 + body3.
     */
    public String getFullText() {
        if(fullText==null) {
            String fullText = "";
            // video articles start with a clickable thumbnail that opens the player
            if (this.getArticle_type().equals("video")) {
                String videoUrl = this.getVideo();
                String imgUrl = this.getThumbnailURL();
                // jsString must run before htmlAttr because the browser decodes the attribute
                // before running the script. For example, O'Neil becomes O\'Neil, then O\&#39;Neil
                // in the markup, which decodes back to O\'Neil for the script.
                fullText = "<div class=\"container_video\" onClick=\"trackVideoPlayer('"+htmlAttr(jsString(videoUrl))+"');\"><img class=\"video_thumbnail\" src='" + htmlAttr(imgUrl) + "'><div class=\"play_container\"><img src=\"zdnet_bundle_video.png\"/></div></div>";
            }
            for (int i = 0; i < this.pages.size(); i++) {
                PageVO page = this.pages.get(i);
                if (page != null) {
                    fullText = fullText + page.getStory_body();
                }
            }
            this.setFullText(fullText);
        }
        return this.fullText;
    }


    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getEditor_rating() {
        return editor_rating;
    }

    public void setEditor_rating(String editor_rating) {
        this.editor_rating = editor_rating;
    }

    public int getStats() {
        return stats;
    }

    public void setStats(int stats) {
        this.stats = stats;
    }

    public String getPodcast() {
        return podcast;
    }

    public void setPodcast(String podcast) {
        this.podcast = podcast;
    }

    public String getSpecs() {
        return specs;
    }

    public void setSpecs(String specs) {
        this.specs = specs;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }




	public String getFeedKey() {
		return feedKey;
	}






	public void setFeedKey(String feedKey) {
		this.feedKey = feedKey;
	}






	public String getTopicId() {
		return topicId;
	}






	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}






	public String getTopicName() {
		return topicName;
	}






	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}






	/**
	 * Returns null when the cursor is null or pos lies outside 0..getCount()-1; for example, pos 5
	 * on a 5-row cursor gives null. Otherwise it moves the caller's cursor to pos as a side effect
	 * and copies each column by name into a new instance. Lookups go through getColumnIndex, so
	 * every named column must be in the query's projection.
	 */
	public static StoryDetailVO generateFromCursorAtPosition(Cursor dataCursor, int pos) {
        if(dataCursor==null) {
            return null;
        } else if (pos < 0 || pos >= dataCursor.getCount()) {
            return null;
        }
        // Moving the cursor must come before the reads below, because each read takes its value
        // from the current row.
        dataCursor.moveToPosition(pos);
        StoryDetailVO stvo = new StoryDetailVO();
        stvo.setStoryId(dataCursor.getString(dataCursor.getColumnIndex("figuid")));

        stvo.setTitle(dataCursor.getString(dataCursor.getColumnIndex("fititle")));
        stvo.setArticle_type(dataCursor.getString(dataCursor.getColumnIndex("fiarticletype")));
        stvo.setLinkURL(dataCursor.getString(dataCursor.getColumnIndex("filinkurl")));
        stvo.setDescription(dataCursor.getString(dataCursor.getColumnIndex("fiitemdescription")));
        // Any nonzero stored value counts as favourite, so 1 and 2 both give true.
        int isF = dataCursor.getInt(dataCursor.getColumnIndex("fiisfavourite"));

        if(isF==0) {
            stvo.setFavourite(false);
        } else {
            stvo.setFavourite(true);
        }

        stvo.setBuyingCycle(dataCursor.getString(dataCursor.getColumnIndex("fibuyingCycle")));
        stvo.setPodcast(dataCursor.getString(dataCursor.getColumnIndex("fipodcasturl")));
        stvo.setVideo(dataCursor.getString(dataCursor.getColumnIndex("fivideo")));
        stvo.setCategory(dataCursor.getString(dataCursor.getColumnIndex("ficategory")));
        stvo.setEditor_rating(dataCursor.getString(dataCursor.getColumnIndex("fieditorrating")));
        stvo.setSpecs(dataCursor.getString(dataCursor.getColumnIndex("fispecs")));

        // The column holds epoch milliseconds, the unit that Date(long) expects.
        Long time = dataCursor.getLong(dataCursor.getColumnIndex("fipubdate"));
        stvo.setPubDate(new Date(time));

        stvo.setAuthor(dataCursor.getString(dataCursor.getColumnIndex("fiauthor")));
		stvo.setAuthorTwitter(dataCursor.getString(dataCursor.getColumnIndex("fiauthortwitter")));
		stvo.setShortUrl(dataCursor.getString(dataCursor.getColumnIndex("fishorturl")));
        stvo.setThumbnailURL(dataCursor.getString(dataCursor.getColumnIndex("fithumburl")));
        stvo.setTopicId(dataCursor.getString(dataCursor.getColumnIndex("fitopicid")));
        stvo.setTopicName(dataCursor.getString(dataCursor.getColumnIndex("fitopicname")));

        // The blob holds an ArrayList<String> written with Java serialization. A read failure only
        // prints a stack trace and leaves images null.
        byte[] imgdata=dataCursor.getBlob(dataCursor.getColumnIndex("fiimages"));
        ArrayList<String> images=null;
        if(imgdata!=null){

            ByteArrayInputStream bais=new ByteArrayInputStream(imgdata);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bais);
                images=(ArrayList<String>)ois.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if(images!=null){
                stvo.setImages(images);
            }

        }
        // Runs whether or not the blob was present, so images ends up null when the blob is
        // missing or unreadable.
        stvo.setImages(images);
        stvo.setCommentCount(dataCursor.getInt(dataCursor.getColumnIndex("ficomment_count")));
        stvo.setStats(dataCursor.getInt(dataCursor.getColumnIndex("fistats")));

        // Pages are restored the same way, and stay null when this blob is missing or fails to
        // deserialize.
        byte[] pagesdata=dataCursor.getBlob(dataCursor.getColumnIndex("fipages"));
        ArrayList<PageVO> pages=null;
        if(pagesdata!=null){

            ByteArrayInputStream bais=new ByteArrayInputStream(pagesdata);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bais);
                pages=(ArrayList<PageVO>)ois.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if(pages!=null){
                stvo.setPages(pages);
            }

        }
        // Building fullText here means getFullText returns this stored value and never runs its
        // own build for cursor-built objects. In this copy the video prefix assigns the escaped
        // URL to window.location instead of calling trackVideoPlayer.
        String fullText="";
        // video articles start with a clickable thumbnail that opens the video URL
        if (stvo.getArticle_type().equals("video")) {
            String videoUrl = stvo.getVideo();
            String imgUrl=stvo.getThumbnailURL();

            fullText="<div class=\"container_video\" onClick=\"window.location='"+htmlAttr(jsString(videoUrl))+"'\"><img class=\"video_thumbnail\" src='"+htmlAttr(imgUrl)+"'><div class=\"play_container\"><img src=\"zdnet_bundle_video.png\"/></div></div>";
        }



        // The null check on pages in the loop condition lets a story with no pages blob produce
        // just the video prefix, or an empty string for other article types.
        for (int i = 0; pages != null && i < pages.size(); i++) {
            PageVO page = pages.get(i);
            if (page != null) {
                fullText =fullText + page.getStory_body();
            }
        }
        stvo.setFullText(fullText);

        return stvo;
    }


	/**
	 * Identity is storyId only. Two objects whose storyId is null are unequal unless they are the
	 * same reference, and the classes must match exactly.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean b=true;
		if(obj==this){
			b=true;
		}else if(obj==null||obj.getClass()!=this.getClass()){
			b=false;
		}
		else{
			StoryDetailVO svo=(StoryDetailVO)obj;
			if(svo.storyId==null||storyId==null){
				b=false;
			}else if(!svo.storyId.equals(this.storyId)){
				b=false;
			}
		}


		return b;
	}






	/**
	 * Derived from storyId, matching what equals compares.
	 */
	@Override
	public int hashCode() {
		return storyId.hashCode();
	}

    /**
     * String.valueOf turns null into the text "null" before encoding. TextUtils.htmlEncode escapes
     * ampersands, angle brackets, double quotes and apostrophes, so the value cannot close the
     * quoted attribute around it; for example, a'b becomes a&#39;b.
     */
    private static String htmlAttr(String s) {
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    /**
     * Escapes the characters that would end or break a quoted JavaScript string: backslash, both
     * quote kinds, CR, LF, and U+2028/U+2029, which count as line terminators in older JavaScript
     * string literals. Angle brackets become \x3c and \x3e so that text like </script> never
     * appears literally. For example, C:\a'b becomes C:\\a\'b, and null becomes "null".
     */
    private static String jsString(String s) {
        String v = String.valueOf(s);
        StringBuilder sb = new StringBuilder(v.length());
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                case 0x2028: sb.append("\\u2028"); break;
                case 0x2029: sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns an empty string when pages is null. An index outside the list makes ArrayList.get
     * throw IndexOutOfBoundsException, so callers must pass a value from 0 to size-1.
     */
    public String getPageTextAtIndex(int index) {
        String story_body="";
        ArrayList<PageVO> pages=getPages();
        if (pages != null) {
            PageVO p = pages.get(index);
            story_body=p.getStory_body();
        }
        return story_body;
    }



	/**
	 * Includes fullText and the page list, so the output can be as long as the whole article body.
	 */
	@Override
	public String toString() {
		return "StoryDetailVO{" +
				"storyId='" + storyId + '\'' +
				", linkURL='" + linkURL + '\'' +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				", category='" + category + '\'' +
				", pubDate=" + pubDate +
				", author='" + author + '\'' +
				", authorTwitter='" + authorTwitter + '\'' +
				", shortUrl='" + shortUrl + '\'' +
				", thumbnailURL='" + thumbnailURL + '\'' +
				", images=" + images +
				", commentCount=" + commentCount +
				", article_type='" + article_type + '\'' +
				", blog_title='" + blog_title + '\'' +
				", pages=" + pages +
				", video='" + video + '\'' +
				", video_short_description='" + video_short_description + '\'' +
				", video_long_description='" + video_long_description + '\'' +
				", isFavourite=" + isFavourite +
				", fullText='" + fullText + '\'' +
				", product_name='" + product_name + '\'' +
				", product_price='" + product_price + '\'' +
				", editor_rating='" + editor_rating + '\'' +
				", stats=" + stats +
				", podcast='" + podcast + '\'' +
				", specs='" + specs + '\'' +
				", feedKey='" + feedKey + '\'' +
				", topicId='" + topicId + '\'' +
				", topicName='" + topicName + '\'' +
				", buyingCycle='" + buyingCycle + '\'' +
				'}';
	}
}
