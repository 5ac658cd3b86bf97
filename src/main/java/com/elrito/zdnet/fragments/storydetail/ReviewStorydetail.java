/*
 * Shows a review story as a title web view above a segmented tab group. The tabs switch the body
 * between the editor rating, the review text, the specs and a paged photo carousel. initView
 * inflates the layout, wires the tabs and arrow buttons, builds the carousel only if the story has
 * an image list, and opens on the rating tab. currentPhotoPage is shared by the arrows, the page
 * listener, the label and the gallery launch. The carousel arbitrates touches with the enclosing
 * pager set by setParentPager, keeping horizontal drags and handing vertical ones back.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;
import com.elrito.zdnet.model.UserDataService;
import com.elrito.zdnet.utils.SegmentedRadioGroup;
import com.elrito.zdnet.utils.Utils;
import com.elrito.zdnet.utils.VerticalScrollView;

import java.util.ArrayList;

public class ReviewStorydetail extends SingleStoryView{


	/**
	 * Zero-based index of the shown photo, kept in step with the carousel by the arrows and by
	 * onPageSelected.
	 */
	private int currentPhotoPage;
	/**
	 * Number of image URLs, read once in initView; it is both the adapter's page count and the
	 * total shown in the label.
	 */
	private int countElement;

	private WebView mainContentWebView;
	private WebView titleWebView;
	private ViewPager photoCarousel;
	private VerticalScrollView mainScrollView;
	private SegmentedRadioGroup radioGroup;
	private TextView pageTextView;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private ViewPager parentPager;
	private PhotoCarouselAdapter mAdapgter;
	/**
	 * Touch-down coordinates, compared against later move and up events.
	 */
	private float startX;
	private float startY;
	private MainActivity mActivity;

	public ReviewStorydetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReviewStorydetail(Context context) {
		super(context);
	}

	@Override
	public void setFontSize() {
		// Font size is the stored value plus 13, and line height is 4 more. A stored size of 3
		// gives changeFontSize('16px') and changeLineHeight('20px'), run as JavaScript in both
		// loaded pages.
		int f = UserDataService.getInstance().getFontSize();
		int fInt = f + 13;
		String fs = "javascript:changeFontSize('"+fInt+"px')";
		fInt = fInt+4;
		String fl = "javascript:changeLineHeight('"+fInt+"px')";
		titleWebView.loadUrl(fs);
		titleWebView.loadUrl(fl);
		mainContentWebView.loadUrl(fs);
		mainContentWebView.loadUrl(fl);
	}

	@Override
	public void initView() {

		((MainActivity)getContext()).getLayoutInflater().inflate(R.layout.layout_single_story_review, this);
		mActivity = ((MainActivity)getContext());
		titleWebView = (WebView) findViewById(R.id.photo_title_webView);
		mainContentWebView = (WebView) findViewById(R.id.photo_content_webView);
		photoCarousel = (ViewPager) findViewById(R.id.photo_carousel);
		mainScrollView = (VerticalScrollView) findViewById(R.id.photo_story_scrollview);
		radioGroup = (SegmentedRadioGroup) findViewById(R.id.radio_group_review);
		// Any tab change redraws the body for the newly checked tab.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				updateContentView();
			}
		});
		mainScrollView.setScrollViewListener(this);

		pageTextView = (TextView) findViewById(R.id.page_textview);
		leftButton = (ImageButton) findViewById(R.id.photo_left_button);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both arrows clamp the index to 0 through count minus 1, so taps at either end
				// are ignored.
				if(currentPhotoPage>0){
					currentPhotoPage--;
					showPhotoAtPage(currentPhotoPage);
				}

			}
		});
		rightButton = (ImageButton) findViewById(R.id.photo_right_button);
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(currentPhotoPage<mAdapgter.getCount()-1){
					currentPhotoPage++;
					showPhotoAtPage(currentPhotoPage);
				}

			}
		});

		// story must be set before initView. With no image list, the carousel gets no adapter and
		// the group's second child is disabled.
		if(story.getImages()!=null){
			countElement = 0;
			ArrayList<String> images = story.getImages();
			if(images!=null){
				countElement = images.size();
			}
			mAdapgter = new PhotoCarouselAdapter();
			photoCarousel.setAdapter(mAdapgter);
			photoCarousel.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// parentPager must be set before touches arrive. A drag that moves more
					// vertically than horizontally lets the parent intercept; otherwise the
					// carousel keeps it.
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						float currentX = event.getX();
						float currentY = event.getY();

						float diffX = Math.abs(currentX-startX);
						float diffY = Math.abs(currentY-startY);

						if(diffY>diffX){
							parentPager.requestDisallowInterceptTouchEvent(false);
						}
						else{

							parentPager.requestDisallowInterceptTouchEvent(true);
						}
						break;   
					case MotionEvent.ACTION_DOWN:
						startX = event.getX();
						startY = event.getY();
						parentPager.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_POINTER_UP:
						parentPager.requestDisallowInterceptTouchEvent(false);
						break;
					case MotionEvent.ACTION_UP:
						float currentX1 = event.getX();
						float currentY1 = event.getY();

						float diffX1 = Math.abs(currentX1-startX);
						float diffY1 = Math.abs(currentY1-startY);

						// Movement under 2 px on both axes between down and up counts as a tap and
						// opens the gallery at the current photo.
						if(diffY1<2 && diffX1<2){
							mActivity.showGalleryActivity(story, currentPhotoPage);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					case MotionEvent.ACTION_OUTSIDE:
						parentPager.requestDisallowInterceptTouchEvent(false);
						break;
					default:
						break;
					}

					// Returning false lets the ViewPager still handle the events for swiping.
					return false;
				}
			});
			photoCarousel.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int page) {
					// Skips the label update when showPhotoAtPage already set the index, as the
					// arrows do.
					if(currentPhotoPage!=page){
						currentPhotoPage = page;
						updateCarouselView();
					}
				}

				@Override
				public void onPageScrolled(int position,
						float positionOffset, int positionOffsetPixels) {
					// Keeps the parent from taking over while the carousel is scrolling.
					parentPager.requestDisallowInterceptTouchEvent(true);

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			// Shows the first page, since currentPhotoPage starts at 0.
			showPhotoAtPage(currentPhotoPage);
		}
		else{
			radioGroup.getChildAt(1).setEnabled(false);
		}

		titleWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mainContentWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		titleWebView.loadDataWithBaseURL("file:///android_asset/",
				Utils.ApplyTitleCssFromFile("titlePage.htm", story, getContext()), "text/html", "utf-8", null);
			
		// The rating is the opening tab.
		updateView();


	}


	private void updateCarouselView() {
		// The label is one-based: index 2 of 7 images shows 3, then the R.string.of text, then 7.
		pageTextView.setText((currentPhotoPage+1)+" "+getResources().getString(R.string.of)+" "+countElement);
	}
	@Override
	public void setCurrentPhotoItem(int item) {
		// Moves the carousel if it exists, then reloads the title and the current tab's body.
		if(photoCarousel!=null){
			photoCarousel.setCurrentItem(item);
		}
		titleWebView.clearView();
		titleWebView.loadDataWithBaseURL("file:///android_asset/",
				Utils.ApplyTitleCssFromFile("titlePage.htm", story, getContext()), "text/html", "utf-8", null);

		mainContentWebView.clearView();
		updateContentView();
	}
	@Override
	public void updateDetail() {
		// The title is reloaded only if it has not rendered any content yet; the body is always
		// refreshed.
		if(titleWebView.getContentHeight()<=0){
			titleWebView.loadDataWithBaseURL("file:///android_asset/",
					Utils.ApplyTitleCssFromFile("titlePage.htm", story, getContext()), "text/html", "utf-8", null);
		}
		updateContentView();
		super.updateDetail();
	}

	@Override
	public void changeFontSize() {
		titleWebView.clearView();
		titleWebView.loadDataWithBaseURL("file:///android_asset/",
				Utils.ApplyTitleCssFromFile("titlePage.htm", story, getContext()), "text/html", "utf-8", null);

		mainContentWebView.clearView();
		updateContentView();	
	}


	private void updateContentView() {
		// If no id matches, such as -1 when nothing is checked, the body is left unchanged.
		int buttonId = radioGroup.getCheckedRadioButtonId();

		switch (buttonId) {
		case R.id.radio_rating:
			showRating();
			break;
		case R.id.radio_images:
			showImageCarousel();
			break;
		case R.id.radio_review:
			showReviewText();
			break;
		case R.id.radio_specs:
			showSpecsText();
			break;
		}

	}

	private void showSpecsText() {

		mainContentWebView.setVisibility(VISIBLE);
		leftButton.setVisibility(GONE);
		rightButton.setVisibility(GONE);
		pageTextView.setVisibility(GONE);
		photoCarousel.setVisibility(GONE);

		mainContentWebView.loadDataWithBaseURL("file:///android_asset/",
				Utils.ApplyStoryStringCssFromFile("storyPageNoTitle.htm", story.getSpecs(), getContext()), "text/html", "utf-8", null);

	}

	private void showReviewText() {
		mainContentWebView.setVisibility(VISIBLE);
		leftButton.setVisibility(GONE);
		rightButton.setVisibility(GONE);
		pageTextView.setVisibility(GONE);
		photoCarousel.setVisibility(GONE);
		mainContentWebView.loadDataWithBaseURL("file:///android_asset/",
				Utils.ApplyStoryStringCssFromFile("storyPageNoTitle.htm", story.getFullText(), getContext()), "text/html", "utf-8", null);

	}

	private void showImageCarousel() {
		// An empty page replaces the previous tab's text before the web view is hidden. The
		// arrows, label and carousel are then shown.
		mainContentWebView.loadDataWithBaseURL("file:///android_asset/",
				Utils.ApplyEmptyPage(getContext()), "text/html", "utf-8", null);
		leftButton.setVisibility(VISIBLE);
		rightButton.setVisibility(VISIBLE);
		pageTextView.setVisibility(VISIBLE);
		photoCarousel.setVisibility(VISIBLE);
		mainContentWebView.setVisibility(GONE);

		
	}

	private void showRating() {
		mainContentWebView.setVisibility(VISIBLE);
		leftButton.setVisibility(GONE);
		rightButton.setVisibility(GONE);
		pageTextView.setVisibility(GONE);
		photoCarousel.setVisibility(GONE);
		mainContentWebView.loadDataWithBaseURL("file:///android_asset/",
				Utils.ApplyStoryStringCssFromFile("storyPageNoTitle.htm", story.getEditor_rating(), getContext()), "text/html", "utf-8", null);

	}

	/**
	 * Loads the rating directly, then checks its tab. check calls the change listener only if the
	 * selection changes, and in that case the rating loads again.
	 */
	private void updateView() {
		
		showRating();
		radioGroup.check(R.id.radio_rating);
	}

	public void showPhotoAtPage(int page) {

		// Scrolls smoothly. If onPageSelected fires, it sees the same index and does not update
		// the label again.
		photoCarousel.setCurrentItem(page, true);
		updateCarouselView();

	}

	/**
	 * Creates one PhotoCarouselItem per image URL. The item view itself is the page key, so
	 * isViewFromObject compares by identity and destroyItem removes that view.
	 */
	private class PhotoCarouselAdapter extends PagerAdapter{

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
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoCarouselItem item = new PhotoCarouselItem(getContext());

			// position is below countElement, which is the size of the same image list read in
			// initView.
			String url = story.getImages().get(position);
			
			item.setImageURL(url);
			item.initView();
			((ViewPager) container).addView(item);
			return item;

		}

	}

	/**
	 * Must be called before the carousel receives touches or scrolls, since those handlers call
	 * this pager.
	 */
	public void setParentPager(ViewPager parentPager) {
		this.parentPager = parentPager;
	}




}
