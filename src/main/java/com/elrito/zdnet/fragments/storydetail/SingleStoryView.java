package com.elrito.zdnet.fragments.storydetail;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrito.zdnet.BuildConfig;
import com.elrito.zdnet.baseactivity.ZDNetBaseActivity;
import com.elrito.zdnet.model.VOs.StoryDetailVO;
import com.elrito.zdnet.utils.ScrollViewListener;
import com.elrito.zdnet.utils.VerticalScrollView;

import org.holoeverywhere.widget.FrameLayout;

/**
 * Base of the story pages. setFeedKey, setListener and setStory are called before initView, which
 * inflates the page. Scrolling the page hides or docks the "more stories" carousel, and links in
 * its web views open either another story of the site in the app or the browser.
 */
public abstract class SingleStoryView extends FrameLayout implements ScrollViewListener {

	protected StoryDetailVO story;
	protected String feedKey;
	protected StoryDetailListener listener;

	/**
	 * Set on every web view of the page once it is attached, see onAttachedToWindow.
	 */
	private final WebViewClient linkClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String siteHost = Uri.parse(BuildConfig.BASE_URL).getHost();
			// A link to the site itself is loaded through the "story" feed by url; its id is not
			// known here, so it goes empty.
			if (listener != null && siteHost != null && siteHost.equalsIgnoreCase(uri.getHost())) {
				listener.showStory(Uri.encode(url), "");
			} else {
				((ZDNetBaseActivity) getContext()).openURLInBrowser(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			setFontSize();
		}
	};

	public SingleStoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleStoryView(Context context) {
		super(context);
	}

	/**
	 * Inflates the page and shows the story. The story must be set first.
	 */
	public abstract void initView();

	/**
	 * Shows the story again with the font size stored in UserDataService.
	 */
	public abstract void changeFontSize();

	/**
	 * Called when the page becomes the current one. Subclasses refresh their content, then call
	 * this.
	 */
	public void updateDetail() {
	}

	/**
	 * Called when the page stops being the current one.
	 */
	public void viewDidDisappear() {
	}

	/**
	 * Called each time one of the page's web views has finished loading, so a page can apply the
	 * stored font size with its template's scripts. Pages whose templates carry the size do
	 * nothing.
	 */
	public void setFontSize() {
	}

	/**
	 * Shows the photo at the given zero-based index, for pages that have photos.
	 */
	public void setCurrentPhotoItem(int item) {
	}

	public StoryDetailVO getStory() {
		return story;
	}

	public void setStory(StoryDetailVO story) {
		this.story = story;
	}

	public void setFeedKey(String feedKey) {
		this.feedKey = feedKey;
	}

	public void setListener(StoryDetailListener listener) {
		this.listener = listener;
	}

	/**
	 * Scrolling down into the story hides the carousel; scrolling back up docks it as a bar again.
	 */
	@Override
	public void onScrollChanged(VerticalScrollView scrollView, int x, int y, int oldX, int oldY) {
		if (listener == null)
			return;
		int status = listener.getBarStatus();
		if (y > oldY && y > 0 && status != StoryDetailFragment.FULL_HIDE_STATUS)
			listener.fullHide();
		else if (y < oldY && status == StoryDetailFragment.FULL_HIDE_STATUS)
			listener.showBar();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setLinkClient(this);
	}

	private void setLinkClient(View view) {
		if (view instanceof WebView) {
			((WebView) view).setWebViewClient(linkClient);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				setLinkClient(group.getChildAt(i));
		}
	}
}
