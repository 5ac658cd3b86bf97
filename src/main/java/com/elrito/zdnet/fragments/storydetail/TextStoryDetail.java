package com.elrito.zdnet.fragments.storydetail;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;
import com.elrito.zdnet.utils.Utils;
import com.elrito.zdnet.utils.VerticalScrollView;

/**
 * Story page for a text story: title, header and body rendered together in one WebView from the
 * storyPage.htm template, with the font size stored in UserDataService.
 */
public class TextStoryDetail extends SingleStoryView {

	private WebView mainContentWebView;
	private VerticalScrollView mainScrollView;

	public TextStoryDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextStoryDetail(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		((MainActivity) getContext()).getLayoutInflater().inflate(R.layout.layout_single_story_text, this);

		mainContentWebView = (WebView) findViewById(R.id.text_content_webView);
		mainScrollView = (VerticalScrollView) findViewById(R.id.text_story_scrollview);
		mainScrollView.setScrollViewListener(this);
		mainContentWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		loadStory();
	}

	@Override
	public void changeFontSize() {
		mainContentWebView.clearView();
		loadStory();
	}

	@Override
	public void updateDetail() {
		// Reloaded only when nothing has rendered yet, so the reading position is kept.
		if (mainContentWebView.getContentHeight() <= 0)
			loadStory();
		super.updateDetail();
	}

	private void loadStory() {
		mainContentWebView.loadDataWithBaseURL("file:///android_asset/",
				Utils.ApplyCssFromFile("storyPage.htm", story, getContext()), "text/html", "utf-8", null);
	}
}
