/*
 * Drives the story detail screen under Robolectric: each test calls open, which launches
 * MainActivity, taps a row of the Popular list, and then reaches the StoryDetailFragment and its
 * pages. Pages are looked up by view tag. Helpers read the HTML last loaded into a web view,
 * button icons as resource ids, the latest toast and the carousel's bottom margin, and advance the
 * main looper by simulated time. The field main is shared state that each open call replaces, so
 * detail, page and swipeTo always act on the most recent launch. Most actions are followed by
 * AppDriver.settle before asserting, so queued work has run first.
 */
package com.elrito.zdnet.fragments.storydetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrito.zdnet.AppDriver;
import com.elrito.zdnet.GalleryActivity;
import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;
import com.elrito.zdnet.model.UserDataService;
import com.elrito.zdnet.model.VOs.StoryDetailVO;
import com.elrito.zdnet.utils.Utils;

import java.time.Duration;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.holoeverywhere.widget.SeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Story reading, font size, gallery and podcast, from a tapped row of the
 * Popular list of the news API stand-in: 1005, 1019, 1002, 1013, 1029 (review), 1009, 1025
 * (gallery), ..., 1032 (podcast) at 12.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryReadingTest {

    /**
     * Set by open; detail and everything built on it read the fragment through this activity, so
     * they throw NullPointerException if called before open.
     */
    private MainActivity main;

    /** Starts the app after its first run and taps the Popular row at index. */
    private StoryDetailFragment open(int index) {
        // The podcast's episode as the media player finds it: 3 minutes, prepared in 0.1 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppDriver.SERVER.baseUrl() + "/media/1032.mp3"),
                new ShadowMediaPlayer.MediaInfo(180000, 100));
        // The media info is registered before the launch so it is already in place whenever the
        // podcast page prepares its player.
        main = AppDriver.launchMain();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        int row = index + 1; // after the pull-to-refresh header
        // Scrolling the row into view first matters because getChildAt only covers visible rows
        // and would return null for a row beyond the screen.
        list.setSelection(row);
        AppDriver.settle();
        // getChildAt takes an index among visible children, so the first visible position is
        // subtracted; for example, row 13 with position 11 first on screen gives child 2. The
        // position passed on still counts the header.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        AppDriver.settle();
        return detail();
    }

    private StoryDetailFragment detail() {
        // Returns null while the container holds any other kind of fragment, and throws
        // ClassCastException if it holds a different fragment type.
        return (StoryDetailFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private SingleStoryView page(int index) {
        // Pages carry the tag 1000 plus their index, so page(6) looks for tag 1006; it returns
        // null when the pager has no view built for that index.
        return (SingleStoryView) detail().getView().findViewById(R.id.pagerStory).findViewWithTag(index + 1000);
    }

    private void swipeTo(int index) {
        ((ViewPager) detail().getView().findViewById(R.id.pagerStory)).setCurrentItem(index);
        AppDriver.settle();
    }

    private static String html(View page, int id) {
        return shadowOf((WebView) page.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    private static void shows(View page, int id, String part) {
        // A substring check, so the markup around the expected part may vary.
        assertTrue(html(page, id).contains(part));
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        // The shadow reports which drawable resource the icon was built from, so tests compare it
        // with R.drawable constants.
        return shadowOf(((ImageButton) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String toast() {
        // Only the most recent toast is read, and its view is assumed to be a single TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static int margin(View container) {
        // The bottom margin serves as the carousel's position: the more negative it is, the more
        // of the panel lies below the screen.
        return ((FrameLayout.LayoutParams) container.getLayoutParams()).bottomMargin;
    }

    private static void idle(long millis) {
        // Advances the simulated clock and runs every task that falls due, so animations and
        // delayed posts finish within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Touch events on the view at x, from y0 to y1 in even steps 10 ms apart. */
    private static void touch(View view, float x, float y0, float y1, int... actions) {
        // All events share this down time, which marks them as one gesture.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // y moves linearly; three actions from 40 to 0 give 40, 20 and 0. Math.max keeps a
            // single action from dividing by zero and places it at y0.
            float y = y0 + (y1 - y0) * i / Math.max(1, actions.length - 1);
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], x, y, 0);
            view.dispatchTouchEvent(e);
            // Each event goes back to the pool once it has been dispatched.
            e.recycle();
        }
    }

    private static void tap(View view) {
        // Down and up at the same point with no move in between, so the view reads it as a tap,
        // not a drag.
        touch(view, 100, 100, 100, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    /** Runs the looper until the pager's photos (not the plain-colour placeholders) are shown. */
    private static boolean photosArrive(ViewPager photos) {
        // Gives up after 100 rounds of settle and returns false, which makes the assertion fail
        // instead of looping forever.
        for (int tries = 0; tries < 100; tries++) {
            // Starts false when the pager has no children, so an empty pager never counts as
            // arrived.
            boolean all = photos.getChildCount() > 0;
            for (int i = 0; i < photos.getChildCount(); i++) {
                // One child still showing a non-bitmap placeholder is enough to keep the result
                // false for this round.
                all &= ((ImageView) photos.getChildAt(i)).getDrawable() instanceof BitmapDrawable;
            }
            if (all) return true;
            AppDriver.settle();
        }
        return false;
    }

    @Test
    public void tappedRowOpensPagesOfEachStoryType() {
        // Tapping list index 2 opens the pager at item 2, so list positions and pager positions
        // match.
        assertEquals(2, ((ViewPager) open(2).getView().findViewById(R.id.pagerStory)).getCurrentItem());
        shows(page(2), R.id.text_content_webView, "<h1>Patch now: print service flaw lets attackers run code</h1>");
        shows(page(2), R.id.text_content_webView, "<p>Administrators are urged to apply the update");

        swipeTo(4);
        View review = page(4);
        shows(review, R.id.photo_title_webView, "Review: a light laptop");
        shows(review, R.id.photo_content_webView, "<span class=\"score\">8.2</span>");
        // The counter is one-based while pager items are zero-based: item 0 reads "1 of 3".
        click(review, R.id.radio_images);
        assertEquals("1 of 3", text(review, R.id.page_textview));
        click(review, R.id.radio_review);
        shows(review, R.id.photo_content_webView, "A good travel laptop");
        click(review, R.id.radio_specs);
        shows(review, R.id.photo_content_webView, "1920 x 1200");

        swipeTo(6);
        View gallery = page(6);
        shows(gallery, R.id.photo_title_webView, "In pictures: the smallest computers");
        assertEquals("1 of 4", text(gallery, R.id.page_textview));
        // The right arrow moves on one photo, and the content web view switches to that photo's
        // text.
        click(gallery, R.id.photo_right_button);
        assertEquals("2 of 4", text(gallery, R.id.page_textview));
        shows(gallery, R.id.photo_content_webView, "Sold in packs of ten");

        swipeTo(12);
        shows(page(12), R.id.photo_title_webView, "Podcast: what an AI model card");
        shows(page(12), R.id.photo_content_webView, "sections that matter");
    }

    @Test
    public void swipeSaveAndShareFollowTheCurrentStory() {
        View root = open(2).getView();
        // The save button toggles: saving shows a toast and turns the icon into the trash icon.
        click(root, R.id.save_button);
        AppDriver.settle();
        assertEquals("Story saved", toast());
        assertEquals(R.drawable.trash_icon_button, icon(root, R.id.save_button));

        swipeTo(3);
        ViewPager more = (ViewPager) root.findViewById(R.id.more_carousel);
        // The lower carousel follows the story pager's index, and only the item for the current
        // story is selected.
        assertEquals(3, more.getCurrentItem());
        assertTrue(more.findViewWithTag(1003).isSelected());
        assertFalse(more.findViewWithTag(1002).isSelected());
        // The icon tracks the current story, so after swiping to the unsaved story 1013 it shows
        // save again.
        assertEquals(R.drawable.save_icon_button, icon(root, R.id.save_button));
        click(root, R.id.share_button);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(page(3).getStory().getTitle(), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the site address of the story, built from its id.
        assertEquals(AppDriver.SERVER.baseUrl() + "/article/1013/", share.getStringExtra(Intent.EXTRA_TEXT));

        // On the next start the saved story keeps its place in the list and shows it is saved.
        root = open(2).getView();
        // The saved state outlived the relaunch, and the story stayed at list index 2.
        assertEquals("1002", page(2).getStory().getStoryId());
        assertEquals(R.drawable.trash_icon_button, icon(root, R.id.save_button));
        click(root, R.id.save_button);
        AppDriver.settle();
        assertEquals("Story removed from saved stories", toast());
        assertEquals(R.drawable.save_icon_button, icon(root, R.id.save_button));
    }

    @Test
    public void carouselOpensCollapsesHidesAndShowsTappedStory() {
        View root = open(6).getView();
        View carousel = root.findViewById(R.id.more_stories_carousel);
        // Three bottom-margin positions: bar is -(180 - 48) = -132, hidden is -180 and open is 0.
        int bar = -(180 - 48), hidden = -180, open = 0;
        assertEquals(bar, margin(carousel));
        click(root, R.id.carousel_button);
        // 500 ms of looper time lets the move finish before the margin is read.
        idle(500);
        assertEquals(open, margin(carousel));
        click(root, R.id.carousel_button);
        idle(500);
        assertEquals(bar, margin(carousel));

        // An upward drag at x 5 (y from 40 to 0) opens the panel, and the downward drag that
        // follows collapses it back to the bar.
        touch(carousel, 5, 40, 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        idle(500);
        assertEquals(open, margin(carousel));
        touch(carousel, 5, 0, 40, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        idle(500);
        assertEquals(bar, margin(carousel));

        // Web views have no content height here: the page's column stands in for a long story.
        ViewGroup scroll = (ViewGroup) page(6).findViewById(R.id.photo_story_scrollview);
        // A minimum height of 3000 gives the scroll view enough content to reach a scroll offset
        // of 400.
        scroll.getChildAt(0).setMinimumHeight(3000);
        scroll.requestLayout();
        AppDriver.settle();
        scroll.scrollTo(0, 400);
        idle(500);
        // Scrolling down hides the panel completely, and scrolling back up to 200 brings back the
        // bar.
        assertEquals(hidden, margin(carousel));
        scroll.scrollTo(0, 200);
        idle(500);
        assertEquals(bar, margin(carousel));

        // The panel is opened before an item is tapped.
        click(root, R.id.carousel_button);
        idle(500);
        ((ViewPager) root.findViewById(R.id.more_carousel)).setCurrentItem(3);
        AppDriver.settle();
        // Tapping the item tagged 1003 moves the story pager to index 3.
        root.findViewById(R.id.more_carousel).findViewWithTag(1003).performClick();
        AppDriver.settle();
        assertEquals(3, ((ViewPager) root.findViewById(R.id.pagerStory)).getCurrentItem());
        assertEquals("1013", page(3).getStory().getStoryId());
    }

    @Test
    public void linkToAStoryOfTheSiteOpensThatStory() {
        open(2);
        WebView web = (WebView) page(2).findViewById(R.id.text_content_webView);
        // Takes the first href in the story's HTML.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html(page(2), R.id.text_content_webView));
        assertTrue(link.find());
        // Calls the web view client directly, as a tapped link would.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        AppDriver.settle();
        // A link within the site is fetched through the story API instead of opening in a browser.
        assertTrue(AppDriver.SERVER.requests().stream().anyMatch(r -> r.startsWith("/api/v1/story/story")));
        // The linked story 1010 then sits at pager index 0.
        assertEquals("1010", page(0).getStory().getStoryId());
        shows(page(0), R.id.text_content_webView, "How to harden the print spooler");

        // A link to another site is handed to an ACTION_VIEW intent with the same URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/other");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/other", browser.getDataString());
    }

    @Test
    public void fontDialogRendersPagesAgainAndTheSizeIsKept() {
        click(open(4).getView(), R.id.font_button);
        AppDriver.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBarFont)).setProgress(6);
        // Closing the dialog applies the slider value; progress 6 gives 19px text on 23px lines.
        dialog.dismiss();
        AppDriver.settle();
        // Across the tests, font size is 13 plus the progress and line height is 4 more: 0 gives
        // 13/17, 6 gives 19/23 and 10 gives 23/27.
        String sized = "font-size: 19px; line-height: 23px;";
        // The neighbouring page 3 is rendered again as well, not only the page in view.
        shows(page(3), R.id.text_content_webView, sized);
        shows(page(4), R.id.photo_title_webView, sized);
        shows(page(4), R.id.photo_content_webView, sized);
        // The review page also sets the size by script once a web view has loaded.
        WebView title = (WebView) page(4).findViewById(R.id.photo_title_webView);
        // Ending a page load makes the review page send its line height to the page by script.
        shadowOf(title).getWebViewClient().onPageFinished(title, "file:///android_asset/");
        assertEquals("javascript:changeLineHeight('23px')", shadowOf(title).getLastLoadedUrl());

        // On a later open the size is still applied, so it is kept between launches.
        open(2);
        shows(page(2), R.id.text_content_webView, sized);
    }

    @Test
    public void photoOpensTheGalleryWhichHandsBackThePhotoLastSeen() {
        open(6);
        View story = page(6);
        click(story, R.id.photo_right_button);
        // With the second photo showing, the tap opens the gallery activity.
        tap(story.findViewById(R.id.photo_carousel));
        Activity gallery = AppDriver.follow(main);
        View screen = gallery.getWindow().getDecorView();
        assertTrue(gallery instanceof GalleryActivity);
        assertTrue((gallery.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewPager photos = (ViewPager) gallery.findViewById(R.id.photo_carousel_activity);
        // The gallery starts on the photo the story page showed, item 1.
        assertEquals(1, photos.getCurrentItem());
        assertTrue(photosArrive(photos));
        assertEquals("A single-board computer for classrooms.", text(screen, R.id.caption_textview));
        photos.setCurrentItem(3);
        assertEquals("A microcontroller board.", text(screen, R.id.caption_textview));
        gallery.finish();
        // Returning hands the last photo back: the page moves to item 3, the counter reads "4 of
        // 4" and the caption follows.
        AppDriver.returnTo(main, gallery);
        assertEquals(3, ((ViewPager) story.findViewById(R.id.photo_carousel)).getCurrentItem());
        assertEquals("4 of 4", text(story, R.id.page_textview));
        shows(story, R.id.photo_content_webView, "Runs for a year on two batteries.");

        swipeTo(4);
        click(page(4), R.id.radio_images);
        tap(page(4).findViewById(R.id.photo_carousel));
        screen = AppDriver.follow(main).getWindow().getDecorView();
        // From a review, the gallery starts at item 0, and the caption shows the story's title.
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.photo_carousel_activity)).getCurrentItem());
        assertEquals(page(4).getStory().getTitle(), text(screen, R.id.caption_textview));
    }

    @Test
    public void podcastPlayerPreparesPlaysAndPauses() {
        open(12);
        View player = page(12).findViewById(R.id.podcastPlayer);
        View play = player.findViewById(R.id.playButton);
        // 200 ms passes the 100 ms preparation, which enables play and shows the full 180000 ms as
        // 00:03:00.
        idle(200);
        assertTrue(play.isEnabled());
        assertEquals("00:03:00", text(player, R.id.endtv));
        play.performClick();
        assertEquals(R.drawable.podcast_player_pause, icon(player, R.id.playButton));
        idle(91000);
        assertEquals("00:01:30", text(player, R.id.starttv));
        // Progress is a percentage of the episode: 90 of 180 seconds gives 50.
        assertEquals(50, ((SeekBar) player.findViewById(R.id.seekBarPodcast)).getProgress());
        play.performClick();
        assertEquals(R.drawable.podcast_player_play, icon(player, R.id.playButton));
        // Paused time does not count; 30 more seconds of play after 1:30 reads 2:00.
        idle(30000);
        play.performClick();
        idle(30000);
        assertEquals("00:02:00", text(player, R.id.starttv));
        swipeTo(13); // leaving the page pauses
        assertEquals(R.drawable.podcast_player_play, icon(player, R.id.playButton));
    }

    /** Template markers, and font and line sizes at the slider's ends (0 and 10). */
    @Test
    public void templatesFillEveryMarkerWithTheFontSizes() {
        Context context = RuntimeEnvironment.getApplication();
        StoryDetailVO story = new StoryDetailVO();
        story.setTitle("Q&A");
        story.setCategory("Cloud");
        story.setAuthor("Ann");
        story.setPubDate(new Date());
        story.setFullText("<p>##Title##</p>");
        // Slider position 0 gives 13px text on 17px lines.
        UserDataService.getInstance().setFontSize(0);
        String page = Utils.ApplyCssFromFile("storyPage.htm", story, context);
        assertTrue(page.contains("font-size: 13px; line-height: 17px;"));
        // The title is escaped into HTML, so & becomes &amp;, and the category is filled into the
        // topic span.
        assertTrue(page.contains("<span class=\"topic\">Cloud</span></div><h1>Q&amp;A</h1>"));
        // With no description set, its paragraph stays empty; the full text goes in as it is, and
        // a marker inside it is left alone.
        assertTrue(page.contains("<p class=\"description\"></p><div class=\"content\"><p>##Title##</p></div>"));
        UserDataService.getInstance().setFontSize(10);
        String title = Utils.ApplyTitleCssFromFile("titlePage.htm", story, context);
        String body = Utils.ApplyStoryStringCssFromFile("storyPageNoTitle.htm", null, context);
        // At position 10 both templates get 23px/27px, and no marker is left unfilled.
        assertTrue(title.contains("font-size: 23px; line-height: 27px;") && !title.contains("##"));
        assertTrue(body.contains("font-size: 23px; line-height: 27px;") && !body.contains("##"));
        // A null story gives an empty content div.
        assertTrue(body.contains("<div class=\"content\"></div>"));
    }

    /** The photo arrows stop at the first and the last photo. */
    @Test
    public void photoArrowsStayWithinThePhotos() {
        open(4);
        View review = page(4);
        click(review, R.id.radio_images);
        // The left arrow on the first photo stays at "1 of 3".
        click(review, R.id.photo_left_button);
        assertEquals("1 of 3", text(review, R.id.page_textview));
        // Four clicks over three photos stop at the last one, pager item 2.
        for (int i = 0; i < 4; i++) click(review, R.id.photo_right_button);
        assertEquals("3 of 3", text(review, R.id.page_textview));
        assertEquals(2, ((ViewPager) review.findViewById(R.id.photo_carousel)).getCurrentItem());

        swipeTo(6);
        View gallery = page(6);
        click(gallery, R.id.photo_left_button);
        assertEquals("1 of 4", text(gallery, R.id.page_textview));
        // Five clicks over four photos stop at item 3.
        for (int i = 0; i < 5; i++) click(gallery, R.id.photo_right_button);
        assertEquals("4 of 4", text(gallery, R.id.page_textview));
        assertEquals(3, ((ViewPager) gallery.findViewById(R.id.photo_carousel)).getCurrentItem());
    }
}
