/*
 * Shows a swipeable run of stories, one full page per story, with a sliding "more stories"
 * carousel of thumbnails kept in step with the main pager, plus font, share and save buttons. Data
 * arrives through setData as either a list of value objects or a Cursor. Both pager adapters read
 * that same source, chosen by useCursor, and tag each page with its position plus 1000 so
 * getViewAtPos and getMoreItemAtPosition can find live pages again. The carousel moves between
 * hidden, bar and shown states through translate animations that commit a bottom margin when they
 * end. currentNews is the selected index that the save, share and message actions read, so it
 * should be set before onCreateView for the first page to match.
 */
package com.elrito.zdnet.fragments.storydetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;
import com.elrito.zdnet.dialogs.AlertDialogListener;
import com.elrito.zdnet.fragments.ContentFragment;
import com.elrito.zdnet.model.VOs.StoryDetailVO;
import com.elrito.zdnet.model.feedParsing.FeedDataService;
import com.elrito.zdnet.model.feedParsing.ValueObject;
import com.elrito.zdnet.model.utils.Message;
import com.elrito.zdnet.model.utils.MessageObserver;
import com.elrito.zdnet.utils.BaseFragment;
import com.elrito.zdnet.utils.TrackingHelper;
import com.elrito.zdnet.utils.Utils;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Random;
import java.util.UUID;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.Toast;

/**
 * Registers itself with a GestureDetector, so a vertical fling on the carousel container opens the
 * carousel or collapses it to the bar.
 */
public class StoryDetailFragment extends BaseFragment implements
        ContentFragment, MoreStoriesItemListener,
        GestureDetector.OnGestureListener {

    /**
     * Values of moreCarouselStatus. BAR leaves only a bar_height strip visible (margin -(car_h -
     * bar_h)), FULL_HIDE pushes the whole carousel below the edge (margin -car_h), and SHOW
     * reveals it fully (margin 0).
     */
    public final static int BAR_STATUS = 1;
    public final static int FULL_HIDE_STATUS = 0;
    public final static int SHOW_STATUS = 2;
    /**
     * Builds one page per story and picks the view class from the article type. Each page gets
     * feedKey, the position-plus-1000 tag, and a listener whose methods forward carousel requests
     * and linked-story requests back to this fragment.
     */
    public class SingleStoryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Follows the same source rule as MoreStoriesAdapter so both pagers report equal
            // counts. A null cursor or null list yields zero pages instead of an exception.
            if (useCursor) {
                return dataCursor != null ? dataCursor.getCount() : 0;
            }
            return mData != null ? mData.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The object returned by instantiateItem is the page view itself, so identity is
            // enough to match them.
            return view == obj;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            StoryDetailVO stvo = null;

            // In list mode the element is cast to StoryDetailVO, so the list passed to setData
            // must hold only that type.
            if (useCursor)
                stvo = StoryDetailVO.generateFromCursorAtPosition(dataCursor,
                        position);
            else
                stvo = (StoryDetailVO) mData.get(position);

            SingleStoryView view = null;

            // The comparisons are exact and case-sensitive. Any type that is not "podcast",
            // "review" or "gallery" falls through to the text view.
            if (stvo.getArticle_type().equals("podcast")) {
                PodcastStoryDetail detail = new PodcastStoryDetail(mContext);
                view = detail;

                detail.setFeedKey(feedKey);

                // Uses the same tag offset as getViewAtPos, which is how onPageSelected, onResume
                // and updatePhotoStory locate this page later.
                final int tag = position + 1000;
                detail.setTag(tag);
                // This listener lets the story view slide the carousel, read its current state,
                // and open a linked story through doShowStory.
                detail.setListener(new StoryDetailListener() {

                    @Override
                    public void showBar() {
                        showBarMoreCarousel();
                    }

                    @Override
                    public void fullHide() {
                        fullHideMoreCarousel();
                    }

                    @Override
                    public void showCarousel() {
                        showFullMoreCarousel();
                    }

                    @Override
                    public int getBarStatus() {
                        return moreCarouselStatus;
                    }

                    @Override
                    public void showStory(String url, String id) {
                        doShowStory(url, id);
                    }
                });
                // In every branch the story is assigned before initView is called.
                detail.setStory(stvo);
                detail.initView();

                ((ViewPager) container).addView(view);
            }
            else if (stvo.getArticle_type()
                    .equals("review")) {
                ReviewStorydetail storydetail = new ReviewStorydetail(mContext);
                view = storydetail;

                final int tag = position + 1000;
                storydetail.setTag(tag);

                storydetail.setFeedKey(feedKey);

                // Only the review and gallery views receive the main pager as their parent pager.
                // The podcast and text views do not.
                storydetail.setParentPager(mPager);

                storydetail.setListener(new StoryDetailListener() {

                    @Override
                    public void showBar() {
                        showBarMoreCarousel();
                    }

                    @Override
                    public void fullHide() {
                        fullHideMoreCarousel();
                    }

                    @Override
                    public void showCarousel() {
                        showFullMoreCarousel();
                    }

                    @Override
                    public int getBarStatus() {
                        return moreCarouselStatus;
                    }

                    @Override
                    public void showStory(String url, String id) {
                        doShowStory(url, id);
                    }
                });
                storydetail.setStory(stvo);
                storydetail.initView();

                ((ViewPager) container).addView(view);
            }
            else if (stvo.getArticle_type().equals(
                    "gallery")) {
                PhotoStoryDetail detail = new PhotoStoryDetail(mContext);
                view = detail;

                final int tag = position + 1000;
                detail.setTag(tag);

                detail.setFeedKey(feedKey);

                detail.setParentPager(mPager);

                detail.setListener(new StoryDetailListener() {

                    @Override
                    public void showBar() {
                        showBarMoreCarousel();
                    }

                    @Override
                    public void fullHide() {
                        fullHideMoreCarousel();
                    }

                    @Override
                    public void showCarousel() {
                        showFullMoreCarousel();
                    }

                    @Override
                    public int getBarStatus() {
                        return moreCarouselStatus;
                    }

                    @Override
                    public void showStory(String url, String id) {
                        doShowStory(url, id);
                    }
                });
                detail.setStory(stvo);
                detail.initView();

                ((ViewPager) container).addView(view);
            }
            else {
                // Default branch for all other article types. It wires the same listener as the
                // other branches.
                TextStoryDetail detail = new TextStoryDetail(mContext);
                view = detail;

                detail.setFeedKey(feedKey);

                detail.setListener(new StoryDetailListener() {

                    @Override
                    public void showBar() {
                        showBarMoreCarousel();
                    }

                    @Override
                    public void fullHide() {
                        fullHideMoreCarousel();
                    }

                    @Override
                    public void showCarousel() {
                        showFullMoreCarousel();
                    }

                    @Override
                    public int getBarStatus() {
                        return moreCarouselStatus;
                    }

                    @Override
                    public void showStory(String url, String id) {
                        doShowStory(url, id);
                    }
                });

                // The text view is tagged after its listener is set. The tag value still follows
                // the same position-plus-1000 scheme.
                final int tag = position + 1000;
                detail.setTag(tag);
                detail.setStory(stvo);
                detail.initView();

                ((ViewPager) container).addView(view);
            }
            // This returned view becomes the key that isViewFromObject and destroyItem receive.
            return view;
        }
    }

    /**
     * Feeds the thumbnail carousel from the same data source as the main pager, so carousel
     * position N always shows story N.
     */
    public class MoreStoriesAdapter extends PagerAdapter {
        private View currentView = null;

        public View getCurrentView() {
            return currentView;
        }

        public void setCurrentView(View currentView) {
            this.currentView = currentView;
        }

        @Override
        public int getCount() {
            if (useCursor)
                return dataCursor != null ? dataCursor.getCount() : 0;
            return mData != null ? mData.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Thumbnails are built fresh on each instantiation, so selection state must be
            // reapplied here rather than remembered.
            MoreStoriesItem item = new MoreStoriesItem(mContext);
            StoryDetailVO stvo = null;
            if (useCursor)
                stvo = StoryDetailVO.generateFromCursorAtPosition(dataCursor,
                        position);
            else
                stvo = (StoryDetailVO) mData.get(position);

            // Same offset as getMoreItemAtPosition, which selectetItemonMoreCarousel and
            // deselectItemMoreCarousel use to restyle live thumbnails.
            final int tag = position + 1000;
            item.setTag(tag);

            item.setStory(stvo);
            item.initView();
            // A tap only moves the main pager. The highlight swap then happens in the main pager's
            // onPageSelected.
            item.setListener(new MoreStoriesItemListener() {

                @Override
                public void itemTapped(int position) {
                    moreCaouselItemTapped(position);
                }

            });
            // Highlights a thumbnail created for the already selected story. Later changes go
            // through the select and deselect helpers.
            if (position == currentNews)
                item.setSelected(true);

            ((ViewPager) container).addView(item);
            return item;
        }

        /**
         * Sets each thumbnail's share of the pager width so a whole number of items fits across
         * the screen. Example: fullWidth 1080 px, itemWidth 280 px, itemPadding 40 px gives 1080 /
         * 360 = 3, so each page is 1/3 of the width. fullWidth is zero before the first layout
         * pass, which would make n zero, so this adapter is only attached from global-layout
         * callbacks.
         */
        @Override
        public float getPageWidth(int position) {

            float n = Math.round(fullWidth
                    / (itemWidth + 2 * itemPadding));

            return 1 / n;

        }
    }

    /**
     * Main story pager. It is null until onCreateView, which is why several methods check it
     * first.
     */
    private ViewPager mPager;

    /**
     * Passed to every story view and used for tracking, ad refreshes, the message list, and
     * stories opened from links.
     */
    private String feedKey;

    private GestureDetector gesture;

    /**
     * Index of the selected story in the data source. onPageSelected updates it only after it has
     * handled the previous page.
     */
    private int currentNews = 0;

    /**
     * Host activity, set in onAttach. The cast means this fragment can only be attached to a
     * MainActivity.
     */
    private MainActivity mContext;

    /**
     * Set to true once setData receives a Cursor. No code here sets it back to false.
     */
    private boolean useCursor = false;

    private Cursor dataCursor;

    /**
     * Starts as BAR to match the margin set in onCreateView. Each transition updates it as the
     * animation is started, not when it ends.
     */
    private int moreCarouselStatus = BAR_STATUS;

    /**
     * Width of the main container in pixels, read after layout and used by getPageWidth.
     */
    private int fullWidth;

    /**
     * Thumbnail width and padding in pixels, converted from 140 dp and 20 dp in onCreateView.
     */
    private float itemWidth;

    private float itemPadding;

    private FrameLayout mainContainer;

    private SingleStoryAdapter mAdapter;

    private MoreStoriesAdapter mMoreAdapter;

    public String getFeedKey() {
        return feedKey;
    }

    public void setFeedKey(String feedId) {
        this.feedKey = feedId;
    }

    private RelativeLayout moreContainer;

    private ViewPager moreCarouselPager;

    /**
     * True from an animation's start callback until its end callback. Transition requests arriving
     * during that time are dropped.
     */
    private boolean isAnimatingCarousel = false;

    private ArrayList<ValueObject> mData;

    private ImageButton carouselButton;

    private ImageButton shareButton;

    private ImageButton saveButton;

    private ImageButton fontButton;

    /**
     * When true, removing a favourite also removes the story from mData and rebuilds both pagers.
     * When false, only the save icon changes.
     */
    private boolean isFavourite;

    /**
     * Random per instance, so two fragments get the same id only by chance.
     */
    private long itemId = (new Random()).nextLong();

    public boolean isFavourite() {
		return isFavourite;
	}

	public void setFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}

	public long getItemId() {
        return itemId;
    }

    public StoryDetailFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        // mContext is assigned before the superclass runs, so it is already set for anything the
        // superclass triggers during attach.
        mContext = (MainActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Animated jump to a story. Before onCreateView the pager is null and the call is ignored, so
     * setCurrentNews is the way to choose the first page.
     */
    public void showStoryAtIndex(int index) {
        if (mPager != null)
            mPager.setCurrentItem(index, true);
    }

    @Override
    public void itemTapped(int position) {

    }

    /**
     * Opens the message list for the selected story, read from whichever source is active.
     */
    @Override
    public void onMessagePressed() {
        StoryDetailVO stvo = null;

        if (useCursor)
            stvo = StoryDetailVO.generateFromCursorAtPosition(dataCursor,
                    currentNews);
        else
            stvo = (StoryDetailVO) mData.get(currentNews);

        if (stvo != null)
            mContext.showMessageList(stvo, feedKey);
    }

    /**
     * Slides the carousel to the bar state on the UI thread. It does nothing if the carousel is
     * already there or still animating.
     */
    public void showBarMoreCarousel() {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (moreCarouselStatus == BAR_STATUS) {
                    return;
                }
                if (isAnimatingCarousel) {
                    return;
                }
                carouselButton.setSelected(false);
                int[] position = new int[2];
                moreContainer.getLocationOnScreen(position);
                float car_h = getResources().getDimension(
                        R.dimen.more_carousel_height);

                final float bar_h = getResources().getDimension(
                        R.dimen.bar_height);

                // h is the offset from the current position, where a positive value moves down.
                // Example with car_h 200 and bar_h 50: from SHOW it moves down 150 to margin -150;
                // from FULL_HIDE it moves up 50, from margin -200 to -150.
                float h = 0;
                if (moreCarouselStatus == FULL_HIDE_STATUS)
                    h = -bar_h;

                if (moreCarouselStatus == SHOW_STATUS)
                    h = car_h - bar_h;

                // Final bottom margin for the bar state, the same value onCreateView sets
                // initially.
                final int value = (int) -(car_h - bar_h);

                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, h);
                anim.setDuration(250);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimatingCarousel = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clears the translation before applying the new margin, so the view does
                        // not jump by the offset twice.
                        moreContainer.clearAnimation();

                        android.widget.FrameLayout.LayoutParams par = (android.widget.FrameLayout.LayoutParams) moreContainer
                                .getLayoutParams();
                        par.bottomMargin = value;
                        moreContainer.setLayoutParams(par);
                        moreContainer.requestLayout();
                        isAnimatingCarousel = false;
                    }
                });
                // Setting the status before the start callback fires makes an immediate repeat
                // call return early at the status check.
                moreCarouselStatus = BAR_STATUS;
                moreContainer.startAnimation(anim);
            }
        });
    }

    /**
     * Slides the carousel fully into view with the same guards. Example with car_h 200 and bar_h
     * 50: from BAR it moves up 150, from FULL_HIDE up 200, and it ends at margin 0.
     */
    public void showFullMoreCarousel() {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (moreCarouselStatus == SHOW_STATUS) {
                    return;
                }
                if (isAnimatingCarousel) {
                    return;
                }
                carouselButton.setSelected(true);
                int[] position = new int[2];
                moreContainer.getLocationOnScreen(position);
                float car_h = getResources().getDimension(
                        R.dimen.more_carousel_height);
                float bar_h = getResources().getDimension(R.dimen.bar_height);

                float h = 0;
                if (moreCarouselStatus == FULL_HIDE_STATUS)
                    h = -car_h;
                if (moreCarouselStatus == BAR_STATUS)
                    h = -(car_h - bar_h);

                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, h);
                anim.setDuration(250);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimatingCarousel = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        moreContainer.clearAnimation();

                        android.widget.FrameLayout.LayoutParams par = (android.widget.FrameLayout.LayoutParams) moreContainer
                                .getLayoutParams();
                        par.bottomMargin = 0;
                        moreContainer.setLayoutParams(par);
                        moreContainer.requestLayout();
                        isAnimatingCarousel = false;

                    }
                });
                moreCarouselStatus = SHOW_STATUS;
                moreContainer.startAnimation(anim);
            }

        });

    }

    /**
     * Pushes the whole carousel off-screen. Example with car_h 200 and bar_h 50: from SHOW it
     * moves down 200, from BAR down 50, and it ends at margin -200.
     */
    public void fullHideMoreCarousel() {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int[] position = new int[2];
                moreContainer.getLocationOnScreen(position);
                if (moreCarouselStatus == FULL_HIDE_STATUS) {
                    return;
                }
                if (isAnimatingCarousel) {
                    return;
                }
                carouselButton.setSelected(false);
                float car_h = getResources().getDimension(
                        R.dimen.more_carousel_height);
                float bar_h = getResources().getDimension(R.dimen.bar_height);

                float h = 0;
                if (moreCarouselStatus == SHOW_STATUS)
                    h = car_h;
                if (moreCarouselStatus == BAR_STATUS)
                    h = bar_h;

                final int value = (int) -car_h;

                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, h);
                anim.setDuration(250);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimatingCarousel = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        moreContainer.clearAnimation();

                        android.widget.FrameLayout.LayoutParams par = (android.widget.FrameLayout.LayoutParams) moreContainer
                                .getLayoutParams();
                        par.bottomMargin = value;
                        moreContainer.setLayoutParams(par);
                        moreContainer.requestLayout();
                        isAnimatingCarousel = false;
                    }
                });
                moreCarouselStatus = FULL_HIDE_STATUS;
                moreContainer.startAnimation(anim);
            }

        });
    }

    /**
     * After a configuration change the container width changes, so fullWidth is re-read after
     * layout. The carousel adapter is reattached so page widths are recomputed, and the previous
     * page index is restored.
     */
    @Override
    @SuppressLint("NewApi")
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        fullWidth = mainContainer.getWidth();

                        int page = moreCarouselPager.getCurrentItem();

                        moreCarouselPager.setAdapter(mMoreAdapter);

                        moreCarouselPager.setCurrentItem(page);
                        // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older
                        // versions use the earlier method name. Removing the listener makes this
                        // callback run once.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            mainContainer.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        } else {
                            mainContainer.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }

                    }
                });
    }

    /**
     * Shows the trash icon when the selected story is already a favourite and the save icon
     * otherwise. It leaves the icon unchanged when no story is available.
     */
    private void updateSaveIcon() {
        StoryDetailVO stvo = null;
        if (useCursor) {
            stvo = StoryDetailVO.generateFromCursorAtPosition(dataCursor,
                    currentNews);
        } else {
            if (mData != null)
                stvo = (StoryDetailVO) mData.get(currentNews);
        }
        if (stvo != null) {
            if (FeedDataService.getInstance().isFav(stvo.getStoryId())) {
                saveButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.trash_icon_button));
            } else {
                saveButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.save_icon_button));
            }
        }

    }
    /**
     * Inflates the layout, wires the buttons and the main pager, and puts the carousel in the bar
     * state. Width-dependent carousel setup and first-page tracking are deferred to the first
     * layout pass.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        itemWidth = Utils.dipsToPixels(140, mContext);

        itemPadding = Utils.dipsToPixels(20, mContext);
        View view = inflater.inflate(R.layout.fragment_story_detail, container,
                false);

        moreContainer = (RelativeLayout) view
                .findViewById(R.id.more_stories_carousel);

        mainContainer = (FrameLayout) view
                .findViewById(R.id.story_main_container);

        carouselButton = (ImageButton) view.findViewById(R.id.carousel_button);
        // Toggles between SHOW and BAR only. The animation methods also set the selected state, so
        // the two stay consistent.
        carouselButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (moreCarouselStatus == SHOW_STATUS) {
                    showBarMoreCarousel();
                    v.setSelected(false);
                } else {
                    showFullMoreCarousel();
                    v.setSelected(true);
                }

            }
        });

        fontButton = (ImageButton) view.findViewById(R.id.font_button);
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                fontButtonPressed();
            }
        });

        shareButton = (ImageButton) view.findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                shareButtonPressed();
            }
        });

        saveButton = (ImageButton) view.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                saveButtonPressed();
            }
        });

        mPager = (ViewPager) view.findViewById(R.id.pagerStory);
        moreCarouselPager = (ViewPager) view.findViewById(R.id.more_carousel);
        mAdapter = new SingleStoryAdapter();
        // The adapter is attached and currentNews applied before the page-change listener is
        // registered, so this initial selection fires no onPageSelected.
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(currentNews);
        // The order matters here. The new page is refreshed first, and the old page is found
        // through currentNews while it still holds the previous index. The carousel highlight is
        // then swapped, and only after that is currentNews advanced; moving it earlier would make
        // the old-page lookups hit the new page.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                SingleStoryView ssv = (SingleStoryView) getViewAtPos(position);
                if (ssv != null)
                    ssv.updateDetail();

                SingleStoryView oldssv = (SingleStoryView) getViewAtPos(currentNews);
                if (oldssv != null)
                    oldssv.viewDidDisappear();

                if (moreCarouselPager != null) {
                    moreCarouselPager.setCurrentItem(position, true);
                    selectetItemonMoreCarousel(position);
                    deselectItemMoreCarousel(currentNews);
                }

                currentNews = position;
                mContext.loadInterstitial();

                updateSaveIcon();

                if (ssv != null) {
                    // One request id ties the tracking event and the ad refresh for this page view
                    // together.
                    final String req_id = UUID.randomUUID().toString();
                    TrackingHelper.trackStoryView(ssv.getStory(), feedKey, req_id);

                    Crashlytics.setString("currentContent", ssv.getStory()
                            .toString());

                    mContext.refreshAds(feedKey, ssv.getStory()
                            .getStoryId(), true, req_id);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Starts the carousel in the bar state. Example: car_h 200 and bar_h 50 give a bottom
        // margin of -150, leaving a 50 px strip visible.
        android.widget.FrameLayout.LayoutParams par = (android.widget.FrameLayout.LayoutParams) moreContainer
                .getLayoutParams();
        float bar_h = getResources().getDimension(R.dimen.bar_height);
        float car_h = getResources().getDimension(
                R.dimen.more_carousel_height);
        par.bottomMargin = (int) -(car_h - bar_h);
        moreContainer.setLayoutParams(par);
        moreContainer.requestLayout();

        // Runs once after the first layout, when the container width is known. It creates the
        // carousel adapter and performs the first-page refresh, tracking and ad load that
        // onPageSelected does not do for the initial item.
        mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {

                        fullWidth = mainContainer.getWidth();

                        mMoreAdapter = new MoreStoriesAdapter();

                        moreCarouselPager.setAdapter(mMoreAdapter);

                        moreCarouselPager.setCurrentItem(currentNews);

                        SingleStoryView ssv = (SingleStoryView) getViewAtPos(mPager
                                .getCurrentItem());
                        if (ssv != null) {
                            ssv.updateDetail();
                            final String req_id = UUID.randomUUID().toString();

                            TrackingHelper.trackStoryView(ssv.getStory(),
                                    feedKey, req_id);

                            Crashlytics.setString("currentContent", ssv
                                    .getStory().toString());

                            mContext.refreshAds(feedKey,
                                    ssv.getStory().getStoryId(), true, req_id);
                        }

                        updateSaveIcon();

                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            mainContainer.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        } else {
                            mainContainer.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        gesture = new GestureDetector(mContext, this);

        // Always returns true so the container keeps receiving the whole touch sequence, which the
        // GestureDetector needs before it can report a fling.
        moreContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gesture.onTouchEvent(event);
                return true;
            }
        });
        mContext.loadInterstitial();

        return view;
    }

    /**
     * Requests a single story by id and url, shows a loading dialog, and loads the result as a new
     * detail. The observer can see messages for other requests, so only the one whose id matches
     * is handled. The dialog is hidden only then, even when that response holds no stories.
     */
    private void doShowStory(String url, String id) {
        String query = "id=" + id + "&url=" + url;

        final UUID req_id = UUID.randomUUID();

        mContext.showDialog(getResources().getString(R.string.loading));

        FeedDataService.getInstance().updateFeed("story",
                query, req_id, false, false, null, new MessageObserver() {

                    @Override
                    public void updateWithMessage(Observable observable,
                            Message message) {
                        if (message.getRequest_id().equals(req_id)) {
                            ArrayList<ValueObject> vos = message.getVos();
                            if (vos != null && vos.size() > 0) {
                                mContext.loadDetail(vos, 0, true, false,
                                        feedKey);
                            }
                            mContext.hideDialog();
                        }
                    }
                });
    }

    /**
     * Sets the activity's toolbar icons for this screen and refreshes the visible story, if its
     * view is still alive.
     */
    @Override
    public void onResume() {
        super.onResume();
        mContext.showMessageIcon(true);
        mContext.showListIcon(false);
        mContext.showWriteIcon(false);
        mContext.showSendIcon(false);
        mContext.showSettingsIcon(true);

        if (mPager != null) {
            SingleStoryView ssv = (SingleStoryView) getViewAtPos(mPager
                    .getCurrentItem());
            if (ssv != null)
                ssv.updateDetail();

        }
    }

    /**
     * Jumps the main pager to the tapped thumbnail; onPageSelected then syncs the carousel.
     */
    private void moreCaouselItemTapped(int position) {
        if (mPager != null)
            mPager.setCurrentItem(position, true);
    }

    public int getCurrentNews() {
        return currentNews;
    }

    /**
     * Only records the index; the pager is not moved. It takes effect when onCreateView applies it
     * to the pager.
     */
    public void setCurrentNews(int currentNews) {
        this.currentNews = currentNews;
    }

    @Override
    public void updateDetail() {

    }

    /**
     * A list replaces mData and refreshes the story pager if it exists. A Cursor switches reading
     * to cursor mode without notifying either adapter.
     */
    @Override
    public void setData(Object data) {
        if (data instanceof ArrayList) {
            mData = (ArrayList) data;
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
        if (data instanceof Cursor) {
            dataCursor = (Cursor) data;
            useCursor = true;
        }

    }

    /**
     * The touch listener ignores the detector's return values, so these gesture results change
     * nothing there.
     */
    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {

        // Compares raw screen Y of the fling's start and end. A downward fling collapses to the
        // bar; an upward or level one opens the full carousel.
        if (e1.getRawY() < e2.getRawY()) {
            showBarMoreCarousel();

        } else {
            showFullMoreCarousel();
        }

        return true;

    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    private void deselectItemMoreCarousel(int pos) {
        MoreStoriesItem item = (MoreStoriesItem) getMoreItemAtPosition(pos);
        if (item != null)
            item.setSelected(false);
    }

    private void selectetItemonMoreCarousel(int pos) {
        MoreStoriesItem item = (MoreStoriesItem) getMoreItemAtPosition(pos);
        if (item != null)
            item.setSelected(true);
    }

    /**
     * Finds only thumbnails the carousel pager currently holds. For others it returns null, and
     * the select and deselect helpers then do nothing.
     */
    private View getMoreItemAtPosition(int pos) {
        View view = null;
        if (moreCarouselPager != null) {

            final int tag = pos + 1000;
            view = moreCarouselPager.findViewWithTag(tag);
        }
        return view;
    }

    private View getViewAtPos(int pos) {
        View view = null;
        if (mPager != null) {
            // pages are tagged with their position offset by 1000
            final int tag = pos + 1000;
            view = mPager.findViewWithTag(tag);
        }
        return view;
    }

    /**
     * Passes a photo index to the selected story page. mPager is used without a check, so this
     * must only run after onCreateView.
     */
    public void updatePhotoStory(int el) {

        final int tag = currentNews + 1000;
        SingleStoryView ssv = (SingleStoryView) mPager.findViewWithTag(tag);

        if (ssv != null)
            ssv.setCurrentPhotoItem(el);

    }

    /**
     * Toggles the selected story's favourite state through the feed service. Each callback acts
     * only on a successful response carrying its own request id.
     */
    private void saveButtonPressed() {
        StoryDetailVO stvo = null;
        if (useCursor) {
            stvo = StoryDetailVO.generateFromCursorAtPosition(dataCursor,
                    currentNews);
        } else {
            stvo = (StoryDetailVO) mData.get(currentNews);
        }

        if (FeedDataService.getInstance().isFav(stvo.getStoryId())) {
            final UUID req_id = UUID.randomUUID();

            FeedDataService.getInstance().doRemoveFromFavourite(stvo, req_id,
                    new MessageObserver() {

                        @Override
                        public void updateWithMessage(Observable observable,
                                Message message) {
                            if (req_id.equals(message.getRequest_id())
                                    && message.isSuccess()) {
                                Toast.makeText(
                                        mContext,
                                        getResources().getString(
                                                R.string.article_deleted),
                                        Toast.LENGTH_SHORT).show();
                                // Drops the removed story and steps back one position. Example:
                                // with 3 stories and currentNews 2, the list becomes 2 and
                                // currentNews 1. Removing index 0 keeps 0, which now shows the
                                // next story. An empty list pops this fragment off the back stack.
                                if (isFavourite) {
                                    if (mData != null) {
                                        mData.remove(currentNews);
                                        if (mData.size() == 0)
                                            getFragmentManager()
                                                    .popBackStack();
                                        if (currentNews == 0
                                                && mData.size() > 0)
                                            currentNews = 0;
                                        else if (currentNews > 0
                                                && mData.size() > 0) {
                                            currentNews--;
                                        }

                                        if (mAdapter != null) {

                                            // Reattaching both adapters rebuilds every page from
                                            // the shortened list. The bounds check keeps
                                            // setCurrentItem within the remaining stories.
                                            mPager.setAdapter(mAdapter);
                                            moreCarouselPager
                                                    .setAdapter(mMoreAdapter);
                                            if (currentNews >= 0
                                                    && mData.size() 
                                                            > currentNews)
                                                mPager.setCurrentItem(currentNews);
                                        }

                                    }
                                } else {
                                    updateSaveIcon();
                                }
                            }
                        }
                    });
        } else {
            final UUID req_id = UUID.randomUUID();
            FeedDataService.getInstance().doAddToFavourite(stvo, req_id,
                    new MessageObserver() {

                        @Override
                        public void updateWithMessage(Observable observable,
                                Message message) {
                            if (req_id.equals(message.getRequest_id())
                                    && message.isSuccess()) {
                                Toast.makeText(
                                        mContext,
                                        getResources().getString(
                                                R.string.article_saved),
                                        Toast.LENGTH_SHORT).show();
                                updateSaveIcon();
                            }
                        }
                    });
        }
    }

    private void shareButtonPressed() {
        StoryDetailVO stvo = null;
        if (useCursor) {
            stvo = StoryDetailVO.generateFromCursorAtPosition(dataCursor,
                    currentNews);
        } else {
            stvo = (StoryDetailVO) mData.get(currentNews);
        }

        // Starts the send intent directly, with no chooser, for the selected story.
        getActivity().startActivity(shareIntent(stvo));
    }

    /** The intent that shares a story: its title as subject and its link as text. */
    public static Intent shareIntent(StoryDetailVO stvo) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, stvo.getTitle());
        shareIntent.putExtra(Intent.EXTRA_TEXT, stvo.getLinkURL());
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    /**
     * Opens the readability dialog. When it finishes, every story page the pager still holds
     * reapplies its font size; pages that have been removed are skipped because their lookup
     * returns null.
     */
    private void fontButtonPressed() {
        mContext.showReadabilityDialog(new AlertDialogListener() {

            @Override
            public void onFinishEditDialog(DialogFragment dialog) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    SingleStoryView ssv = (SingleStoryView) getViewAtPos(i);
                    if (ssv != null && ssv instanceof SingleStoryView) {
                        ssv.changeFontSize();
                    }
                }
            }

            @Override
            public void onCancel(DialogFragment dialog) {

            }
        });

    }

}
