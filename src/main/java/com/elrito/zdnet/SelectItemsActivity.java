/*
 * Shows a swipeable set of item lists, either topics or authors, so the user can pick what to
 * follow, optionally as one step of the tutorial. onCreate reads the list kind from the intent
 * before building the pager, because the adapter's page count, titles and feed keys all branch on
 * itemType. Each page is an ItemSelectorView tagged 1000 plus its position, which is how
 * getViewAtPos finds pages again to tell the outgoing one it disappeared and the incoming one to
 * refresh. In tutorial mode a tip dialog opens on start, its dismissal scrolls to the second page,
 * and a Continue button closes the activity.
 */
package com.elrito.zdnet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.elrito.zdnet.baseactivity.ZDNetBaseActivity;
import com.elrito.zdnet.fragments.itemSelector.ItemSelectorView;
import com.elrito.zdnet.utils.TitlePageIndicatorFade;

import org.holoeverywhere.app.AlertDialog;

public class SelectItemsActivity extends ZDNetBaseActivity {

    private ViewPager mPager;
    private TitlePageIndicatorFade mTitlePager;
    private SectionsPagerAdapter mAdapter;

    private Button mContinue;

    private boolean isTutorial;

    public static int ITEM_TYPE_AUTHORS = 0;
    public static int ITEM_TYPE_TOPICS = 1;
    private int itemType;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Builds and shows a one-button message dialog; the OK handler is empty because any dismissal,
     * by OK or back, runs the dismiss listener, which smooth-scrolls to page 1 (all authors or
     * latest topics).
     */
    private void showDialogMessage(int stringId){

        AlertDialog ad = new AlertDialog.Builder(this).setMessage(getResources().getString(stringId))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener(){

            public void onDismiss(DialogInterface dialog) {

                mPager.setCurrentItem(1, true);

            }
        })
                .create();
        ad.show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        //Tell the activity if we are in tutorial mode from an intent
        isTutorial = getIntent().getBooleanExtra("isTutorial", false);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_background));
        actionBar.setIcon(R.drawable.ic_logo);
        actionBar.setDisplayShowTitleEnabled(false);

        setContentView(R.layout.activity_select_item);

        // Only the exact value "authors_sel" selects authors; any other string, such as the
        // "topic_sel" sent by the tutorial, falls through to topics. This must run before
        // setAdapter below, since getCount reads itemType.
        if(getIntent().getStringExtra("item_list_type").equals("authors_sel")){
            itemType = this.ITEM_TYPE_AUTHORS;
        }else{
            itemType = this.ITEM_TYPE_TOPICS;
        }

        //Retrieve and prepare protected/global controlles
        mContinue = (Button)findViewById(R.id.continue_button_activity);
        mContinue.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // No result is set, so the caller receives the default result; the tutorial
                // advances on request code alone.
                finish();//Finishing here the Activity
            }
        });

        //The view pager is used to contain the ListViews.
        mTitlePager = (TitlePageIndicatorFade)findViewById(R.id.titles_select_items);
        mPager = (ViewPager)findViewById(R.id.pager_select_items);

        mAdapter = new SectionsPagerAdapter();
        mPager.setAdapter(mAdapter);
        // With at most three pages, a limit of 3 keeps every instantiated page alive, so
        // getViewAtPos can find any page by tag.
        mPager.setOffscreenPageLimit(3);

        // The listener goes on the indicator, which is bound to mPager at the end of this setup.
        mTitlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Uses currentPage before overwriting it to reach the page being left; either lookup
            // can be null if that page isn't instantiated, hence the checks. Example: moving from
            // 0 to 1 calls viewDidDisappear on tag 1000 and updateDetail on tag 1001.
            public void onPageSelected(int pos) {
                ItemSelectorView oldPage = getViewAtPos(currentPage);
                if(oldPage!=null){
                    oldPage.viewDidDisappear();
                }
                ItemSelectorView newPage = getViewAtPos(pos);
                if(newPage!=null){
                    newPage.updateDetail();
                }
                currentPage = pos;
            }
        });
        mTitlePager.setViewPager(mPager);

        if(isTutorial){
            mContinue.setVisibility(View.VISIBLE);
        }else{
            mContinue.setVisibility(View.GONE);
        }


        //Show some messages or tips on the action selected if we are in tutorial mode
        if(isTutorial){
            if(itemType==SelectItemsActivity.ITEM_TYPE_AUTHORS){
                //Show tips for Authors
                showDialogMessage(R.string.author_first);
            }else{
                //Show tips for Topics
                showDialogMessage(R.string.topics_first);
            }
        }

    }

    /**
     * Mirrors the pager's selected position; starts at 0, the pager's initial page, and is updated
     * only in onPageSelected.
     */
    int currentPage = 0;

    /**
     * Rebuilds the tag used in instantiateItem; the boxed Integer compares by equals in
     * findViewWithTag, so position 2 finds the view tagged 1002.
     */
    public ItemSelectorView getViewAtPos(int pos){
        int tag = 1000 + pos;
        return (ItemSelectorView)mPager.findViewWithTag(tag);
    }


    private class SectionsPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {

            // Topics have three pages (selected, latest, all); authors have two (selected, all).
            return itemType==ITEM_TYPE_TOPICS ? 3 : 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {

            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view==obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView( (View) object);
        }



        /**
         * Maps a page index to the feed key given to that page's ItemSelectorView; an index past
         * the type's page count yields null.
         */
        private String getFeedKeyForIndex(int index){
            String feedKey = null;
            if(itemType==ITEM_TYPE_TOPICS){
                switch (index) {
                    case 0:
                        feedKey = "t_sel";
                        break;
                    case 1:
                        feedKey = "t_lat_";
                        break;
                    case 2:
                        feedKey = "t_all_";
                        break;
                    default:
                        break;
                }
            }else{//Authors list
                switch (index) {
                    case 0:
                        feedKey = "a_sel";
                        break;
                    case 1:
                        feedKey = "t_auth_";
                        break;
                    default:
                        break;
                }
            }
            return feedKey;
        }

        /**
         * Returns null for positions outside the page range of the current type.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if(itemType==ITEM_TYPE_AUTHORS){
                switch (position) {
                    case 0:
                        return getString(R.string.sel_auth);
                    case 1:
                        return getString(R.string.all_auth);
                    default:
                        break;
                }
            }else{
                switch (position) {
                    case 0:
                        return getString(R.string.sel_top);
                    case 1:
                        return getString(R.string.lat_top);
                    case 2:
                        return getString(R.string.all_top);
                    default:
                        break;
                }
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            //Create and initialize the List view
            ItemSelectorView lv = new ItemSelectorView(SelectItemsActivity.this);
            //Set the Tag
            int tag = 1000 + position;
            lv.setTag(tag);

            // The feed key is set before initView, so initialization already sees which feed the
            // page shows.
            lv.setFeedKey(getFeedKeyForIndex(position));
            //And initialize the view
            lv.initView();

            //The view pager is used to swipe the List views.
            ((ViewPager) container).addView(lv);

            return lv;
        }

    }
}
