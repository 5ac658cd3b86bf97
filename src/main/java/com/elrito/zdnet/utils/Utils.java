/*
 * Static helpers for building a story's HTML page from asset templates and for small display and
 * time-formatting tasks. The template readers each load an asset line by line into one builder,
 * then swap fixed placeholder tokens for values from the user's font setting and from a story
 * object. The title and full-story builders get their byline from getStringFromAuthorAndDate,
 * which turns a publish time into a relative age. The remaining helpers cover stream copying,
 * screen size, backgrounds and dip/pixel conversion across platform versions.
 */
package com.elrito.zdnet.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.elrito.zdnet.R;
import com.elrito.zdnet.ZDNetApp;
import com.elrito.zdnet.model.UserDataService;
import com.elrito.zdnet.model.VOs.StoryDetailVO;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Date;

public class Utils {
	
    /**
     * Copies in 1024-byte chunks until read reports end of stream with -1, writing only the count
     * actually read each pass. Neither stream is closed here, so the caller keeps ownership of
     * both; an exception stops the copy part way and is only printed.
     */
    public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
              int count=is.read(bytes, 0, buffer_size);
              if(count==-1)
                  break;
              os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    }
    
    /**
     * Returns the storyPageEmpty.htm asset as one string; readLine drops line terminators, so the
     * lines are joined with no breaks. If opening or reading fails, whatever was read so far is
     * returned, which may be empty.
     */
    public static String ApplyEmptyPage(Context context){
    	
    	StringBuilder ReturnString = new StringBuilder();
    	
    	InputStream fIn = null;
	    InputStreamReader isr = null;
	     
	    BufferedReader input = null;
        try 
        {
            AssetManager assetManager = context.getResources().getAssets();

            fIn = assetManager.open("storyPageEmpty.htm", AssetManager.ACCESS_UNKNOWN);
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            
            String line = "";

            while ((line = input.readLine()) != null) {
            	ReturnString.append(line);
            }
        } 
        catch (Exception e) {
        	e.getMessage();
        }
        finally {
            try {
                if (isr != null)
                    isr.close();        
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
           } catch (Exception e) {
                   e.getMessage();
            }
        }
        
        return ReturnString.toString();
    }
    
    /**
     * Each placeholder token must be present in the asset, because a missing one makes indexOf
     * return -1 and the replace call then throws. Only the first occurrence of each token is
     * replaced.
     */
    public static String ApplyStoryStringCssFromFile(String fileName, String content, Context context){
    	
    	StringBuilder ReturnString = new StringBuilder();
    	
    	InputStream fIn = null;
	    InputStreamReader isr = null;
	     
	    BufferedReader input = null;
        try 
        {
            AssetManager assetManager = context.getResources().getAssets();

            fIn = assetManager.open(fileName, AssetManager.ACCESS_UNKNOWN);
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            
            String line = "";

            while ((line = input.readLine()) != null) {
            	ReturnString.append(line);
            }
        } 
        catch (Exception e) {
        	e.getMessage();
        }
        finally {
            try {
                if (isr != null)
                    isr.close();        
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
           } catch (Exception e) {
                   e.getMessage();
            }
        }
        
        // font size and line height follow the user's font setting
        int startingFont = ReturnString.indexOf("##font##");
        // The font size is 13 plus the stored setting, and line height is 4 more; a setting of 2
        // gives "15px" font and "19px" line height.
        int f = UserDataService.getInstance().getFontSize();
        int fInt = 13 + f;
        String fs = ""+ fInt +"px";
        // The length 8 matches the token "##font##", so the whole token is removed; every later
        // index is searched after this replace, so the shift in length does not matter.
        ReturnString.replace(startingFont, startingFont + 8, fs);
        
        fInt = fInt + 4;
        int startingLine = ReturnString.indexOf("##lineH##");
        String fl = ""+ fInt +"px";
        ReturnString.replace(startingLine, startingLine + 9, fl);
        
    	int startingStory = ReturnString.indexOf("##Content##");
    	// The story body goes in as given, without HTML encoding, so markup in it stays live; null
    	// becomes an empty string.
    	ReturnString.replace(startingStory, startingStory + 11, content==null?"":content);
    	
    	return ReturnString.toString();
    }
    
    /**
     * Fills the font, line-height, topic, title, byline and description tokens of a template, but
     * not a content token. The story must be non-null and must have a publish date, since both are
     * dereferenced without checks.
     */
    public static String ApplyTitleCssFromFile(String fileName, StoryDetailVO content, Context context){
    	
    	StringBuilder ReturnString = new StringBuilder();
    	
    	InputStream fIn = null;
	    InputStreamReader isr = null;
	     
	    BufferedReader input = null;
        try 
        {
            AssetManager assetManager = context.getResources().getAssets();

            fIn = assetManager.open(fileName, AssetManager.ACCESS_UNKNOWN);
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            
            String line = "";

            while ((line = input.readLine()) != null) {
            	ReturnString.append(line);
            }
        } 
        catch (Exception e) {
        	e.getMessage();
        }
        finally {
            try {
                if (isr != null)
                    isr.close();        
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
           } catch (Exception e) {
                   e.getMessage();
            }
        }
        
        
        int startingFont = ReturnString.indexOf("##font##");
        int f = UserDataService.getInstance().getFontSize();
        int fInt = 13 + f;
        String fs = ""+ fInt +"px";
        ReturnString.replace(startingFont, startingFont + 8, fs);
        
        fInt = fInt + 4;
        int startingLine = ReturnString.indexOf("##lineH##");
        String fl = ""+ fInt +"px";
        ReturnString.replace(startingLine, startingLine + 9, fl);
        
        
        
        int startingTopic = ReturnString.indexOf("##Topic##");
        String top = content.getCategory();
        // The category is HTML-encoded and wrapped in the topic_title format; a null category
        // leaves the topic empty.
        top = top == null ? "" : String.format(context.getResources().getString(R.string.topic_title), TextUtils.htmlEncode(top));
        
        String buyingC = content.getBuyingCycle();
        // The buying cycle is appended even when the category is null, passing its lower-cased
        // form first and its original form second, both HTML-encoded.
        if(buyingC != null){
        	String imageName = buyingC.toLowerCase();
        	top += String.format(context.getResources().getString(R.string.buying_cycle_title),TextUtils.htmlEncode(imageName),TextUtils.htmlEncode(buyingC));
        }
        // The replaced length 9 matches "##Topic##", as it also does for "##Title##" below.
        ReturnString.replace(startingTopic, startingTopic + 9, top);
        
    	int startingTitle = ReturnString.indexOf("##Title##");
    	String title = content.getTitle();
    	title = title == null ? "" : TextUtils.htmlEncode(title);
    	ReturnString.replace(startingTitle, startingTitle + 9, title);
    	
    	int startingMeta = ReturnString.indexOf("##Metastring##");
    	// The byline is built from the author and the publish time in milliseconds, then
    	// HTML-encoded because it is inserted as text.
    	String metaString = Utils.getStringFromAuthorAndDate(content.getAuthor(), content.getPubDate().getTime());
    	metaString = metaString == null ? "" : TextUtils.htmlEncode(metaString);
    	// 14 is the length of "##Metastring##", and 15 below is the length of "##Description##".
    	ReturnString.replace(startingMeta, startingMeta + 14, metaString);
    	
    	int startingSubtitle = ReturnString.indexOf("##Description##");
    	String subititle = content.getDescription();
    	subititle = subititle == null ? "" : TextUtils.htmlEncode(subititle);
    	ReturnString.replace(startingSubtitle, startingSubtitle + 15, subititle);
    	
    	return ReturnString.toString();
    }
    
    /**
     * Fills the same tokens as ApplyTitleCssFromFile, in a different order, plus "##Content##"
     * with the story's full text. Each token is looked up again after the previous replace, so the
     * order of the steps does not affect the indexes.
     */
    public static String ApplyCssFromFile(String fileName, StoryDetailVO content, Context context){
    	
    	StringBuilder ReturnString = new StringBuilder();
    	
    	InputStream fIn = null;
	    InputStreamReader isr = null;
	     
	    BufferedReader input = null;
        try 
        {
            AssetManager assetManager = context.getResources().getAssets();

            fIn = assetManager.open(fileName, AssetManager.ACCESS_UNKNOWN);
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            
            String line = "";

            while ((line = input.readLine()) != null) {
            	ReturnString.append(line);
            }
        } 
        catch (Exception e) {
        	e.getMessage();
        }
        finally {
            try {
                if (isr != null)
                    isr.close();        
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
           } catch (Exception e) {
                   e.getMessage();
            }
        }
        
        
        int startingFont = ReturnString.indexOf("##font##");
        int f = UserDataService.getInstance().getFontSize();
        int fInt = 13 + f;
        
        String fs = ""+ fInt +"px";
        ReturnString.replace(startingFont, startingFont + 8, fs);
        
        fInt = fInt + 4;
        int startingLine = ReturnString.indexOf("##lineH##");
        String fl = ""+ fInt +"px";
        ReturnString.replace(startingLine, startingLine + 9, fl);
        
        
        int startingTitle = ReturnString.indexOf("##Title##");
        String title = content.getTitle();
        title = title == null ? "" : TextUtils.htmlEncode(title);
        ReturnString.replace(startingTitle, startingTitle + 9, title);
        
        int startingTopic = ReturnString.indexOf("##Topic##");
        String top = content.getCategory();
        top = top == null ? "" : String.format(context.getResources().getString(R.string.topic_title), TextUtils.htmlEncode(top));
        
        String buyingC = content.getBuyingCycle();
        if(buyingC != null){
        	String imageName = buyingC.toLowerCase();
        	top += String.format(context.getResources().getString(R.string.buying_cycle_title),TextUtils.htmlEncode(imageName), TextUtils.htmlEncode(buyingC));
        }
        ReturnString.replace(startingTopic, startingTopic + 9, top);
        
    	int startingMeta = ReturnString.indexOf("##Metastring##");
    	String metaString = Utils.getStringFromAuthorAndDate(content.getAuthor(), content.getPubDate().getTime());
    	metaString = metaString == null ? "" : TextUtils.htmlEncode(metaString);
    	ReturnString.replace(startingMeta, startingMeta + 14, metaString);
    	
    	int startingSubtitle = ReturnString.indexOf("##Description##");
    	String subititle = content.getDescription();
    	subititle = subititle == null ? "" : TextUtils.htmlEncode(subititle);
    	ReturnString.replace(startingSubtitle, startingSubtitle + 15, subititle);
       
    	int startingStory = ReturnString.indexOf("##Content##");
    	// The full text is inserted raw, unlike the title and description, so its HTML renders;
    	// null becomes empty.
    	String text = content.getFullText();
    	text = text == null ? "" : text;
    	
    	ReturnString.replace(startingStory, startingStory + 11, text);
    	
    	return ReturnString.toString();
    }

	/**
	 * Platforms without Display.getSize raise NoSuchMethodError on the call, and the catch then
	 * fills the point from the separate width and height getters.
	 */
	@SuppressLint({ "NewApi", "NewApi" })
	public static Point getDisplaySize(Display display) {
		Point point = new Point();
		
		// older platforms lack Display.getSize, fall back to width & height
		try
		{
			display.getSize(point);
		}
		catch (NoSuchMethodError e)
		{
			point.set(display.getWidth(), display.getHeight());
		}
		return point;
	}
	
	/**
	 * Below Jelly Bean only setBackgroundDrawable exists, so the SDK level picks which setter is
	 * called; both set the same drawable.
	 */
	@SuppressLint({"NewApi", "NewApi"})
	public static void setBackground(View view, Drawable drawable){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}
	
	/**
	 * Multiplies by the density scale and adds 0.5 so that the int cast rounds to nearest for
	 * positive values: 3 dips at scale 1.5 gives 4.5 + 0.5 = 5 pixels.
	 */
	public static int dipsToPixels( int dips, Context context ){
        float scale = context.getResources( ).getDisplayMetrics( ).density;
        return (int) ( dips * scale + 0.5f );
	}
	
	/**
	 * Divides by densityDpi over the 160 baseline and truncates: 100 pixels at 240 dpi is 100 /
	 * 1.5 = 66.67, returned as 66.
	 */
	public static int pixelsToDips( float pixels, Context context ){
        Resources resources = context.getResources( );
        DisplayMetrics metrics = resources.getDisplayMetrics( );
        return (int)( pixels / ( metrics.densityDpi / 160f ) );
	}
	
	/**
	 * Builds "by" + author + relative age, using the application context instead of a passed one.
	 * A null author is concatenated as the text "null", so the result is never null.
	 */
	public static String getStringFromAuthorAndDate(String author, long pubdate){
		
		Date today = new Date();
	    // The cast applies to the floored millisecond difference, so the division by 1000 is
	    // integer division that truncates to whole seconds. A publish time in the future gives a
	    // negative count, which falls into the seconds branch.
	    long inSeconds = (long)Math.floor((double)today.getTime() - pubdate) /1000;
	
	    String timeAgo = null;
	    // Buckets: under 60 seconds, under 3600 minutes, under 86400 hours, otherwise days; a
	    // count of exactly 1 picks the singular string resource.
	    if (inSeconds < 60)
	    {
	    	if(inSeconds == 1){
	    		timeAgo = String.format(ZDNetApp.getContext().getString(R.string.second), inSeconds);
	    	}
	    	else{
	    		timeAgo = String.format(ZDNetApp.getContext().getString(R.string.seconds), inSeconds);
	    	}
	    }
	    else if (inSeconds < 3600)
	        {
	    		int minutes = (int) Math.floor((double)inSeconds/60);
	    		if(minutes == 1){
	    			timeAgo = String.format(ZDNetApp.getContext().getString(R.string.minute), minutes);
	    		}
	    		else{
	    			timeAgo = String.format(ZDNetApp.getContext().getString(R.string.minutes), minutes);
	    		}
	        }
	        else if (inSeconds < 86400)
	        {
	        	// Counts are floored, so 5400 seconds is one hour, not one and a half, and uses
	        	// the singular hour string; 7200 seconds gives 2 hours.
	        	int hours = (int) Math.floor((double)inSeconds/3600);
	        	if(hours == 1){
	        		timeAgo = String.format(ZDNetApp.getContext().getString(R.string.hour), hours);
	        	}
	        	else{
	        		timeAgo = String.format(ZDNetApp.getContext().getString(R.string.hours), hours);
	        	}
	        }
	        else
	        {
	        	// Days have no upper bucket, so a story a year old is shown as 365 days.
	        	int days = (int) Math.floor((double)inSeconds/86400);
	        	if(days == 1){
	        		timeAgo = String.format(ZDNetApp.getContext().getString(R.string.day), days);
	        	}
	        	else{
	        		timeAgo = String.format(ZDNetApp.getContext().getString(R.string.days), days);
	        	}
	            
	         }
	    
	    return (ZDNetApp.getContext().getString(R.string.by) + " " + author +", "+ timeAgo);
	}
	
}
