/*
 * Shows five article lists in a ViewPager titled by a TitlePageIndicator, one ArticleListView per
 * section: popular, latest, saved, topics and authors. Each page carries the tag position + 1000,
 * and getViewAtPos finds a page by that tag, so the listeners and refreshCurrentItem reach only
 * pages the pager has instantiated. The selected index lives in currentPage, is saved to shared
 * preferences in onPause and read back in onCreateView, and onResume moves the pager to it. Pages
 * 3 and 4 enable the list icon, and onListPressed then opens the topic or author selector.
 */
package com.elrito.zdnet.fragments.articlelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;
import com.elrito.zdnet.ZDNetApp;
import com.elrito.zdnet.model.UserDataService;
import com.elrito.zdnet.utils.BaseFragment;
import com.viewpagerindicator.TitlePageIndicator;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;

public class ArticleListFragment extends BaseFragment {
	private ViewPager mViewPager;
	private MainActivity mContext;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private TitlePageIndicator mTitlePageIndicator;
	/**
	 * Page index from 0 to 4: the page currently shown and the value stored under "kCurPage".
	 */
	int currentPage = 0;
	private boolean isPause = false;

	@Override
	public void onAttach(Activity activity) {
		mContext = (MainActivity) activity;
		
		super.onAttach(activity);
	}

	@Override
	public void onListPressed() {
		if (currentPage == 3) {
			mContext.showTopicSelector();
		}

		if (currentPage == 4) {
			mContext.showAuthorSelector();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		SharedPreferences mPref = ZDNetApp.getContext().getSharedPreferences(
				"zdnet_sharedprefs", Context.MODE_PRIVATE);
		
		// A saved page wins; on first run, with nothing stored, the user's chosen home page index
		// is used.
		currentPage = mPref.getInt("kCurPage",
				UserDataService.getInstance().getSelectHomePageIndex());

		final View view = inflater.inflate(R.layout.fragment_list, container, false);

		// Adapter that supplies one article list view per section
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mSectionsPagerAdapter = new SectionsPagerAdapter();
		mViewPager.setAdapter(mSectionsPagerAdapter);

		mTitlePageIndicator = (TitlePageIndicator) view.findViewById(R.id.titles);
		mTitlePageIndicator.setViewPager(mViewPager);

		// Set on the indicator, not the pager, because setViewPager made the indicator the pager's
		// listener and it forwards page events here.
		mTitlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				ArticleListView alv = getViewAtPos(position);
				if (alv != null)
					alv.updateDetail();

				// currentPage still holds the old index here; e.g. a swipe from 1 to 3 updates
				// page 3, tells page 1 it disappeared, shows the list icon since 3 > 2, then
				// stores 3.
				alv = getViewAtPos(currentPage);
				if (alv != null)
					alv.viewDidDisappear();

				if (position > 2)
					mContext.showListIcon(true);
				else
					mContext.showListIcon(false);

				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						ArticleListView alv = getViewAtPos(currentPage);
						if (alv != null) {
							// Runs once: the listener removes itself below, even when the page is
							// not found yet.
							alv.updateDetail();
						}
						// removeOnGlobalLayoutListener exists only from API 16; older versions
						// need the deprecated name.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							view.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				});

		// Load interstitial at start
		mContext.loadInterstitial();
		
		setHasOptionsMenu(true);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Restores the page held in currentPage, which may have come from preferences.
		mViewPager.setCurrentItem(currentPage);
		mTitlePageIndicator.setCurrentItem(currentPage);
		
		mContext.showMessageIcon(false);
		mContext.showWriteIcon(false);
		mContext.showSendIcon(false);
		mContext.showSettingsIcon(true);
	}

	@Override
	public void onPause() {
		SharedPreferences mPref = ZDNetApp.getContext()
				.getSharedPreferences(
						"zdnet_sharedprefs",
						Context.MODE_PRIVATE);
		// commit writes synchronously, so the index is stored before the fragment finishes
		// pausing.
		mPref.edit().putInt("kCurPage", currentPage).commit();
		isPause = true;
		super.onPause();
	}

	private class SectionsPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Must match the cases in getPageTitle and getSectionForIndex, which return null
			// outside 0 to 4.
			return 5;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ArticleListView view = (ArticleListView) object;
			((ViewPager) container).removeView(view);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String output = null;

			switch (position) {
			case 0:
				output = getString(R.string.popular_tab_name);
				break;
			case 1:
				output = getString(R.string.latest_tab_name);
				break;
			case 2:
				output = getString(R.string.fav_tab_name);
				break;
			case 3:
				output = getString(R.string.topics_tab_name);
				break;
			case 4:
				output = getString(R.string.auth_tab_name);
				break;
			}
			return output;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ArticleListView lv = new ArticleListView(mContext);
			lv.setFeedKey(getSectionForIndex(position));

			// Tag offset lets getViewAtPos find the page view again
			int tag = position + 1000;
			lv.setTag(Integer.valueOf(tag));

			lv.initView();
			((ViewPager) container).addView(lv);

			return lv;
		}

	}

	private String getSectionForIndex(int index) {
		String selection = null;
		switch (index) {
		case 0:
			selection = "popular";
			break;
		case 1:
			selection = "latest";
			break;
		case 2:
			selection = "saved";
			break;
		case 3:
			selection = "topics";
			break;
		case 4:
			selection = "authors";
			break;
		}

		return selection;
	}

	public void refreshCurrentItem() {
		ArticleListView view = getViewAtPos(currentPage);
		view.updateDetail();
	}

	public ArticleListView getViewAtPos(int pos) {
		int tag = pos + 1000;
		// The int autoboxes to an Integer and findViewWithTag compares tags with equals, so it
		// matches the Integer set in instantiateItem; it returns null when that page is not
		// instantiated.
		return (ArticleListView) mViewPager.findViewWithTag(tag);
	}
}
