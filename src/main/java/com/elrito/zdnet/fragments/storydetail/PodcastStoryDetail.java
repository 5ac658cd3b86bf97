/*
 * Shows a podcast story as a styled title and body in two web views inside a scroll view, with an
 * embedded PodcastPlayer. The scroll view reports its scrolling to this view. The player is given
 * the podcast URL and set up only when the story has one, and it is paused when the story leaves
 * the screen.
 */
package com.elrito.zdnet.fragments.storydetail;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;
import com.elrito.zdnet.utils.Utils;
import com.elrito.zdnet.utils.VerticalScrollView;

public class PodcastStoryDetail extends SingleStoryView{

	private WebView mainContentWebView;
	private WebView titleWebView;
	private VerticalScrollView mainScrollView;
	private PodcastPlayer mPlayer;
	public PodcastStoryDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PodcastStoryDetail(Context context) {
		super(context);
	}
	
	@Override
	public void initView() {
		((MainActivity)getContext()).getLayoutInflater().inflate(R.layout.layout_single_story_podcast, this);
		
	
		// story must already be set, since its podcast URL, title and full text are all read in
		// this method.
		titleWebView = (WebView) findViewById(R.id.photo_title_webView);
		mainContentWebView = (WebView) findViewById(R.id.photo_content_webView);
		mainScrollView = (VerticalScrollView) findViewById(R.id.photo_story_scrollview);
		mainScrollView.setScrollViewListener(this);
		mPlayer = (PodcastPlayer) findViewById(R.id.podcastPlayer);
		// Without a URL, the player's initView is skipped and it holds no MediaPlayer; its
		// viewDidDisappear checks for that case.
		if(story.getPodcast()!=null){
			mPlayer.setContentURL(story.getPodcast());
			mPlayer.initView();
		}
		titleWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mainContentWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	
		// Both pages use the asset folder as base URL, so relative references in the generated
		// HTML resolve to files in the app's assets.
		titleWebView.loadDataWithBaseURL("file:///android_asset/",
				Utils.ApplyTitleCssFromFile("titlePage.htm", story, getContext()), "text/html", "utf-8", null);
		
		mainContentWebView.loadDataWithBaseURL("file:///android_asset/",
				Utils.ApplyStoryStringCssFromFile("storyPageNoTitle.htm", story.getFullText(), getContext()), "text/html", "utf-8", null);
	}

	@Override
	public void changeFontSize() {
		// Clears both views and reloads them from freshly generated HTML, so the pages are rebuilt
		// rather than restyled in place.
		titleWebView.clearView();
		mainContentWebView.clearView();
		
		titleWebView.loadDataWithBaseURL("file:///android_asset/",
				Utils.ApplyTitleCssFromFile("titlePage.htm", story, getContext()), "text/html", "utf-8", null);
		
		mainContentWebView.loadDataWithBaseURL("file:///android_asset/",
				Utils.ApplyStoryStringCssFromFile("storyPageNoTitle.htm", story.getFullText(), getContext()), "text/html", "utf-8", null);
		
	}

	@Override
	public void updateDetail() {
		titleWebView.loadDataWithBaseURL("file:///android_asset/",
				Utils.ApplyTitleCssFromFile("titlePage.htm", story, getContext()), "text/html", "utf-8", null);
		
		mainContentWebView.loadDataWithBaseURL("file:///android_asset/",
				Utils.ApplyStoryStringCssFromFile("storyPageNoTitle.htm", story.getFullText(), getContext()), "text/html", "utf-8", null);

		// The pages are reloaded before the superclass update runs.
		super.updateDetail();
	}

	@Override
	public void viewDidDisappear(){
		// Pauses playback when the story leaves the screen; the player itself stays prepared.
		mPlayer.viewDidDisappear();
	}
}
