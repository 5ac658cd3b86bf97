/*
 * Shows a photo story: a swipeable carousel of page images, a title web view, a web view with the
 * current page's text, previous and next buttons, and an "n of total" label. currentPhotoPage is
 * the shared position: the buttons and the carousel's page listener change it, and updateView
 * reloads the text view and label from it. A touch listener on the carousel decides whether the
 * outer pager may take the gesture, and a tap that barely moves opens the gallery at the current
 * page. initView must run after story is set and before the other methods, since they use the
 * views it finds.
 */
package com.elrito.zdnet.fragments.storydetail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;
import com.elrito.zdnet.model.VOs.PageVO;
import com.elrito.zdnet.utils.TrackingHelper;
import com.elrito.zdnet.utils.Utils;
import com.elrito.zdnet.utils.VerticalScrollView;

import java.util.ArrayList;

public class PhotoStoryDetail extends SingleStoryView{

	private ViewPager photoCarousel;
	private WebView titleWebView;
	private WebView mainContentWebView;
	/**
	 * Zero-based index of the shown photo, kept in step with the carousel.
	 */
	private int currentPhotoPage;
	private TextView pageTextView;
	private ImageButton leftButton;
	private ImageButton rightButton;
	/**
	 * Number of pages in the story, 0 when it has none; it is also the adapter's count.
	 */
	private int countElement;
	private VerticalScrollView mainScrollView;
	private PhotoCarouselAdapter mAdapgter;
	private ViewPager parentPager;
	private MainActivity mActivity;
	
	//touch start position, used to tell taps from swipes on the carousel
	private float startX;
	private float startY;
	
	//the outer pager whose touch interception is controlled while using the carousel
	public void setParentPager(ViewPager parentPager) {
		this.parentPager = parentPager;
	}
	
	public PhotoStoryDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PhotoStoryDetail(Context context) {
		super(context);
	}

	@Override
	public void changeFontSize() {
		// Clears both views and reloads the title and the current page text, so both are rendered
		// again through the CSS helpers.
		titleWebView.clearView();
		mainContentWebView.clearView();
		titleWebView.loadDataWithBaseURL("file:///android_asset/", Utils.ApplyTitleCssFromFile("titlePage.htm", story,getContext()),
				"text/html", "utf-8", "");
		updateView();
	}
	
	@Override
	public void updateDetail() {
		//only load the web views that have no content yet
		if(titleWebView.getContentHeight() <= 0){
			titleWebView.loadDataWithBaseURL("file:///android_asset/", Utils.ApplyTitleCssFromFile("titlePage.htm", story,getContext()),
					"text/html", "utf-8", "");
		}
			if(mainContentWebView.getContentHeight() <= 0){
			mainContentWebView.loadDataWithBaseURL("file:///android_asset/", Utils.ApplyStoryStringCssFromFile("storyPageNoTitle.htm", story.getPageTextAtIndex(currentPhotoPage),getContext()),
				"text/html", "utf-8", null);
		}
		// Label is the page number, the localized "of" string, then the total; index 2 with 10
		// pages gives 3, the "of" string, then 10.
		pageTextView.setText((currentPhotoPage + 1) + " " + getResources().getString(R.string.of) + " " + countElement);
		super.updateDetail();
	}

	@Override
	public void initView() {
		mActivity = (MainActivity) getContext();
		((MainActivity) getContext()).getLayoutInflater().inflate(R.layout.layout_single_story_photo, this);
		
		titleWebView = (WebView)findViewById(R.id.photo_title_webView);
		mainContentWebView = (WebView)findViewById(R.id.photo_content_webView);
		
		photoCarousel = (ViewPager)findViewById(R.id.photo_carousel);
		mainScrollView = (VerticalScrollView)findViewById(R.id.photo_story_scrollview);
		mainScrollView.setScrollViewListener(this);
		
		countElement = 0;
		// A story without pages yields an empty carousel.
		ArrayList<PageVO> pages = story.getPages();
		if(pages != null)
			countElement = pages.size();
			
		pageTextView = (TextView)findViewById(R.id.page_textview);
		leftButton = (ImageButton)findViewById(R.id.photo_left_button);
		leftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops at the first page.
				if(currentPhotoPage > 0){
					currentPhotoPage--;
					showPhotoAtPage(currentPhotoPage);
				}
			}
		});
		
		rightButton = (ImageButton)findViewById(R.id.photo_right_button);
		rightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops at the last page: with 5 pages, index 4 goes no further.
				if(currentPhotoPage < mAdapgter.getCount() -1){
					currentPhotoPage++;
					showPhotoAtPage(currentPhotoPage);
				}
			}
		});
		
		mAdapgter = new PhotoCarouselAdapter();
		photoCarousel.setAdapter(mAdapgter);
		
		//decide whether the parent pager may intercept touches on the photo carousel
		photoCarousel.setOnTouchListener( new OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent ev) {
		        switch (ev.getActionMasked()) {
		        case MotionEvent.ACTION_DOWN: {
		        	//here we store the position where the touch began
		        	startX = ev.getX();
		        	startY = ev.getY();
		        	if(parentPager != null)
		        		parentPager.requestDisallowInterceptTouchEvent(true);
		        }
				break;
		        case MotionEvent.ACTION_MOVE: {
		        	float moveX = ev.getX();
		        	float moveY = ev.getY();
		        	// Whichever axis moved more since ACTION_DOWN wins; 10 px across and 30 px
		        	// down, for example, lets the parent take over.
		        	float xDiff = Math.abs(moveX - startX);
		        	float yDiff = Math.abs(moveY - startY);
		        	if(parentPager != null){
		        		if(yDiff > xDiff)
		        			parentPager.requestDisallowInterceptTouchEvent(false);//vertical move: let the parent intercept
		        		else
		        			parentPager.requestDisallowInterceptTouchEvent(true);//horizontal move: keep the parent pager from intercepting
		        	}
		        }
		        break;
		        case MotionEvent.ACTION_UP:{
		        	//a touch that barely moved is a tap and opens the gallery
		        	float endX = ev.getX();
		        	float endY = ev.getY();
		        	float xDiff = Math.abs(endX - startX) ;
		        	float yDiff = Math.abs(endY - startY) ;
		        	if(yDiff < 2 && xDiff < 2)
		        		mActivity.showGalleryActivity(story, currentPhotoPage);
		        	}
		        break;
		        // Outside touches and a lifted second finger hand interception back to the parent.
		        case MotionEvent.ACTION_OUTSIDE:{
		        	if(parentPager != null)
		        		parentPager.requestDisallowInterceptTouchEvent(false);
		        }
		        break;
		        case MotionEvent.ACTION_POINTER_UP:
		        	if(parentPager != null)
		        		parentPager.requestDisallowInterceptTouchEvent(false);
		        }
		        //the event is not consumed so the carousel still handles it
		        return false;
		    }
		});
		
		photoCarousel.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// While the carousel is scrolling it keeps claiming the gesture from the parent.
				if(parentPager != null)
					parentPager.requestDisallowInterceptTouchEvent(true);
				
			}

			@Override
			public void onPageSelected(int page) {
				// Skips a page that is already current, so a move started by showPhotoAtPage,
				// which sets the index first, does not reload or track twice.
				if(currentPhotoPage != page){
					currentPhotoPage = page;
					updateView();
					TrackingHelper.trackSinglePagePhoto(page, story, feedKey);
				}
			}});		
		titleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mainContentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The asset base URL lets the HTML templates load relative files from the app's assets.
		titleWebView.loadDataWithBaseURL("file:///android_asset/", Utils.ApplyTitleCssFromFile("titlePage.htm", story,getContext()),
			"text/html", "utf-8", null);
		updateView();
		
	}
	
	/**
	 * Reloads the text web view with the current page's text through the storyPageNoTitle template
	 * and refreshes the label; the title view is left alone.
	 */
	private void updateView(){
		mainContentWebView.loadDataWithBaseURL("file:///android_asset/", Utils.ApplyStoryStringCssFromFile("storyPageNoTitle.htm", story.getPageTextAtIndex(currentPhotoPage)
					,getContext()),"text/html", "utf-8", null);
		pageTextView.setText((currentPhotoPage + 1) + " " + getResources().getString(R.string.of) + " " +countElement);
	}
	
	@Override
	public void setCurrentPhotoItem(int item) {
		// The carousel exists only after initView.
		if(photoCarousel != null)
			photoCarousel.setCurrentItem(item);
		
		titleWebView.clearView();
		mainContentWebView.clearView();
		titleWebView.loadDataWithBaseURL("file:///android_asset/", Utils.ApplyTitleCssFromFile("titlePage.htm", story,getContext()),
			"text/html", "utf-8", "");
		updateView();
	}
	
	public void showPhotoAtPage(int page){
		// Animates the carousel to the page; callers set currentPhotoPage first.
		photoCarousel.setCurrentItem(page, true);
		updateView();
	}
	
	/**
	 * Builds carousel pages on demand, one PhotoCarouselItem per story page, with each view also
	 * serving as its own key.
	 */
	private class PhotoCarouselAdapter extends PagerAdapter {
		public PhotoCarouselAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return countElement;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so an identity check is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoCarouselItem item = new PhotoCarouselItem(getContext());
			// The URL stays empty when the story has no pages or the entry is null; position is
			// always below countElement, the adapter's count.
			String url = "";
			ArrayList<PageVO> pages = story.getPages();
			if(pages != null){
				PageVO p = pages.get(position);
				if(p != null)
					url = p.getImage();
			}
			
			item.setImageURL(url);
			item.initView();
			((ViewPager) container).addView(item);
			return item;
		}
	}
	
	
}
