/*
 * Shows a story's images in a full-screen swipeable pager and sends the last viewed position back
 * to the caller. onCreate reads the story ("detail") and the starting index ("sel_items") from the
 * launching Intent's extras, installs the adapter and links the circle indicator to the pager.
 * Page changes update currentPage and refresh the caption. For "review" stories the pages are
 * getImages() and the caption is always the title; for other stories the pages are getPages(),
 * each with its own caption.
 */
package com.elrito.zdnet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrito.zdnet.baseactivity.ZDNetBaseActivity;
import com.elrito.zdnet.model.VOs.PageVO;
import com.elrito.zdnet.model.VOs.StoryDetailVO;
import com.elrito.zdnet.utils.TouchImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class GalleryActivity extends ZDNetBaseActivity {

    private StoryDetailVO story;
    private PhotoCarouselAdapter mAdapter;
    private CirclePageIndicator mIndicator;
    private ViewPager mPager;
    private TextView mCaptionTextView;
    private int startingIndex, currentPage;

    public GalleryActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagegallery);
        story = (StoryDetailVO) getIntent().getExtras().get("detail");
        mCaptionTextView = (TextView) findViewById(R.id.caption_textview);
        startingIndex = getIntent().getExtras().getInt("sel_items");
        getSupportActionBar().hide();

        mPager = (ViewPager) findViewById(R.id.photo_carousel_activity);
        mIndicator = (CirclePageIndicator) findViewById(R.id.titles_gallery);
        mCaptionTextView.setVisibility(View.GONE);
        mAdapter = new PhotoCarouselAdapter();
        mPager.setAdapter(mAdapter);
        // currentPage must be set before updateLabel, because non-review captions are looked up by
        // this index.
        currentPage = startingIndex;
        updateLabel();

        mPager.setCurrentItem(startingIndex);
        // Passing startingIndex keeps the indicator's highlighted dot in line with the page
        // selected just above.
        mIndicator.setViewPager(mPager, startingIndex);

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i1) {
            }

            public void onPageSelected(int pos) {
                currentPage = pos;
                updateLabel();
            }

            public void onPageScrollStateChanged(int i) {
            }

        });
    }

    @Override
    public void finish() {
        // Returns the last selected page under the same key used for the starting index, so
        // swiping from index 2 to 4 and closing yields 4.
        setResult(RESULT_OK, new Intent().putExtra("sel_items", currentPage));
        super.finish();
    }

    private void updateLabel() {
        String caption = null;
        // For non-review stories, currentPage must be a valid index into getPages().
        if (story.getArticle_type().equals("review")) {
            caption = story.getTitle();
        } else {
            caption = story.getPages().get(currentPage).getCaption();
        }
        // A null or empty caption hides the view. Its text is also cleared so an earlier caption
        // does not linger.
        if (caption != null && caption.length() > 0) {
            mCaptionTextView.setVisibility(View.VISIBLE);
            mCaptionTextView.setText(caption);
        } else {
            mCaptionTextView.setText("");
            mCaptionTextView.setVisibility(View.GONE);
        }
    }

    private class PhotoCarouselAdapter extends PagerAdapter {

        public PhotoCarouselAdapter() {
        }


        public int getCount() {
            // The count uses the same review check as instantiateItem, so every position it
            // reports indexes the list that instantiateItem reads.
            return story.getArticle_type().equals("review") ? story.getImages().size() : story.getPages().size();
        }


        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }


        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so a reference comparison
            // is enough.
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, final int position) {
            // A view is added for every position, even when the list or page is null; it then
            // stays blank.
            TouchImageView imgView = new TouchImageView(GalleryActivity.this);
            String imageURL = null;
            if (story.getArticle_type().equals("review")) {
                ArrayList<String> images = story.getImages();
                if (images != null) {
                    imageURL = images.get(position);
                    ZDNetApp.getImageloader().DisplayImage(imageURL, imgView);
                }
            } else {
                ArrayList<PageVO> pages = story.getPages();
                if (pages != null) {
                    PageVO page = pages.get(position);
                    if (page != null) {
                        imageURL = page.getImage();
                        ZDNetApp.getImageloader().DisplayImage(imageURL, imgView);
                    }

                }
            }
            ((ViewPager) container).addView(imgView);
            return imgView;
        }
    }

}
