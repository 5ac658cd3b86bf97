/*
 * Starts the main screen the way a launch after the first run does, and checks its story lists,
 * saved stories, search, rate prompt, ad banner and edition reset against the local news API
 * server. Before each test the server's request count is noted; requests() then compares only the
 * story API paths asked for since the last check, so probes and other traffic don't count. The
 * helpers reach into the fragment's pager and each page's list as a user's taps, pulls and scrolls
 * would, and settle the main looper after each, so background loads land before anything is read.
 */
package com.elrito.zdnet.fragments.articlelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.elrito.zdnet.AppDriver;
import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;
import com.elrito.zdnet.model.UserDataService;
import com.elrito.zdnet.model.VOs.AuthorVO;
import com.elrito.zdnet.model.VOs.StoryDetailVO;
import com.elrito.zdnet.model.VOs.TopicVO;
import com.elrito.zdnet.model.feedParsing.FeedDataService;
import com.elrito.zdnet.model.utils.Message;
import com.elrito.zdnet.model.utils.MessageObserver;
import com.elrito.zdnet.search.SearchFragment;
import com.elrito.zdnet.stubs.AdBanner;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.UUID;
import java.util.stream.Collectors;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen from the app's start (after the first run) against the news API stand-in: story
 * lists, saved stories, search, the rate prompt, ads, the edition reset, and the rules under them:
 * query building, paging stop, cache age, saved flags.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleListTest {

    private static final String API = "/api/v1/story/";
    private MainActivity main;
    private int seen;

    @Before
    public void countRequests() {
        // The server's log holds requests from earlier tests too; only those after this mark are
        // compared.
        seen = AppDriver.SERVER.requests().size();
    }

    private void launch() {
        main = AppDriver.launchMain();
    }

    private static SharedPreferences prefs() {
        return AppDriver.prefs();
    }

    /** Checks the story API requests since the last check. */
    private void requests(String... expected) {
        List<String> all = AppDriver.SERVER.requests();
        // Paths outside the story API are dropped and the prefix cut, so
        // "/api/v1/story/latest.json/?..." is compared as "latest.json/?..."; the mark then moves
        // on, so each call checks only new requests.
        assertEquals(Arrays.asList(expected), all.subList(seen, all.size()).stream()
                .filter(r -> r.startsWith(API)).map(r -> r.substring(API.length())).collect(Collectors.toList()));
        seen = all.size();
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private ArticleListView page(int index) {
        // The page view at that pager index, read as it is, without switching tabs.
        return ((ArticleListFragment) current()).getViewAtPos(index);
    }

    private ViewPager pager() {
        return (ViewPager) current().getView().findViewById(R.id.pager);
    }

    private ArticleListView tab(int index) {
        // Settled so that the page's first load, if showing it starts one, finishes before the
        // page is read.
        pager().setCurrentItem(index);
        AppDriver.settle();
        return page(index);
    }

    private static ListView rows(ArticleListView view) {
        View list = view.getChildAt(0);
        // The page's first child is either a plain list or a pull-to-refresh wrapper around one.
        return list instanceof ListView ? (ListView) list : ((PullToRefreshListView) list).getRefreshableView();
    }

    private static int stories(ArticleListView view) {
        ListView list = rows(view);
        // Header and footer rows, such as the loading footer, are not stories: with one header and
        // one footer, a count of 22 means 20 stories.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View child(ArticleListView view, int position) {
        // Only laid-out rows are children, so the list position becomes a child index by taking
        // off the first visible position.
        return rows(view).getChildAt(position - rows(view).getFirstVisiblePosition());
    }

    /** Title and "by author, time ago" line of the row at the list position. */
    private static String row(ArticleListView view, int position) {
        View row = child(view, position);
        return ((TextView) row.findViewById(R.id.cellTitle)).getText() + " | "
                + ((TextView) row.findViewById(R.id.cellSubtitle)).getText();
    }

    /** The text of the list's empty message, or null while the list shows. */
    private static String message(ArticleListView view) {
        // The page's second child is the message panel that shows in place of an empty list.
        View message = view.getChildAt(1);
        return message.getVisibility() == View.VISIBLE
                ? ((TextView) message.findViewById(R.id.textViewMessage)).getText().toString() : null;
    }

    private static void longPress(ArticleListView view, int position) {
        // The long-click listener is called directly, with the same arguments the list would pass
        // it.
        rows(view).getOnItemLongClickListener().onItemLongClick(rows(view), child(view, position), position, 0);
    }

    /** Taps the action mode's save item (remove in the Saved tab). */
    private static void saveSelected(ArticleListView view) {
        // Works only while a long press has left the action mode open.
        view.mActionMode.getMenu().performIdentifierAction(R.id.save, 0);
        AppDriver.settle();
    }

    private static void tap(ArticleListView view, int position) {
        rows(view).performItemClick(child(view, position), position, 0);
        AppDriver.settle();
    }

    /** The action bar's menu, whose items are tapped as the user does. */
    private Menu menu() {
        // Breadth-first walk from the window's decor view to the first ActionMenuView, whose menu
        // holds the action bar's items; performing one by id runs the same handler as a tap.
        ArrayDeque<View> views = new ArrayDeque<>(Arrays.asList(main.getWindow().getDecorView()));
        while (!(views.peek() instanceof ActionMenuView)) {
            View view = views.poll();
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return ((ActionMenuView) views.peek()).getMenu();
    }

    private void tapItem(int id) {
        menu().performIdentifierAction(id, 0);
        AppDriver.settle();
    }

    /** Lets animations and scrolls run for a while. */
    private static void pass(int millis) {
        // idleFor moves the main looper's clock on and runs what falls due, so delayed animation
        // and scroll steps happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppDriver.settle();
    }

    /** A finger pulling the list down from its top and letting go. */
    private static void pull(ArticleListView view) {
        View list = view.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Down at y 5, moves every 50 pixels from 30 to 580, then up at 600; each event's time is
        // offset by its y in milliseconds, so the gesture has a speed.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        for (int y = 30; y <= 600; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // The refresh animation and the reload need this time to finish.
        pass(1000);
    }

    private static void scrollTo(ArticleListView view, boolean bottom) {
        // Reaching the last position is what triggers the next page, and three seconds lets the
        // smooth scroll get there.
        rows(view).smoothScrollToPosition(bottom ? rows(view).getCount() - 1 : 0);
        pass(3000);
    }

    /** Follows the app into the selector, stores a choice as the selector does, and returns. */
    private String select(Runnable choice) {
        // The app has just started the selector; the choice is stored through UserDataService
        // rather than by tapping rows, then the selector finishes and its result goes back to the
        // main screen, which reloads the tab.
        Activity selector = AppDriver.follow(main);
        choice.run();
        selector.finish();
        AppDriver.returnTo(main, selector);
        return selector.getIntent().getStringExtra("item_list_type");
    }

    private static TopicVO topic(String id) {
        // Only the id is set, which is all the story query below is built from.
        TopicVO topic = new TopicVO();
        topic.setTopicId(id);
        return topic;
    }

    private static AuthorVO author(String id) {
        AuthorVO author = new AuthorVO();
        author.setAuthorId(id);
        return author;
    }

    private AdBanner ad() {
        // The banner keeps its targeting in fields that the tests read directly.
        return (AdBanner) main.findViewById(R.id.ad_banner);
    }

    private void connect() {
        // A connectivity broadcast without the no-connectivity extra makes the app probe the site
        // and count itself online.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void search(String term) {
        MenuItem search = menu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(term, true);
        // Submitting the query swaps in the search fragment and collapses the search field.
        pass(1000);
        assertFalse(search.isActionViewExpanded());
    }

    private ArticleListView results() {
        assertTrue(current() instanceof SearchFragment);
        // The result list sits two levels down in the search fragment's view.
        return (ArticleListView) ((ViewGroup) ((ViewGroup) current().getView()).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void tabsLoadFromApiCacheFollowSelectionsAndRememberTab() {
        // The starting-page setting picks the Latest tab, so only that list loads at start;
        // popular waits until its tab is shown.
        prefs().edit().putString("kHomePage", "Latest").commit();
        launch();
        assertEquals(1, pager().getCurrentItem());
        requests("latest.json/?fulltext=1&limit=20&skip=0");
        assertEquals(20, stories(page(1)));
        assertEquals("Regional cloud outage traced to an expired certificate | By Mara Lindqvist, 1 hour ago",
                row(page(1), 1));
        assertEquals("Language models learn to say 'I don't know' | By Lena Vos, 6 hours ago", row(tab(0), 1));
        requests("popular.json/?fulltext=1&limit=20&skip=0");
        assertEquals(20, stories(tab(1)));
        // Shown again, the latest tab keeps the stories it loaded and asks for nothing.
        requests();
        assertEquals(main.getString(R.string.no_saved_message), message(tab(2)));

        ArticleListView topics = tab(3);
        // The topics tab shows the selector item in the action bar, and its empty message offers a
        // button to the same selector.
        assertTrue(menu().findItem(R.id.menu_list).isVisible());
        assertEquals(main.getString(R.string.no_topic_message), message(topics));
        topics.getChildAt(1).findViewById(R.id.buttonAction).performClick();
        assertEquals("topic_sel", select(() -> UserDataService.getInstance().setTopics(
                new ArrayList<>(Arrays.asList(topic("t2"), topic("t8"))))));
        // The chosen ids go into the query in order, each as its own topic_ids[] parameter.
        requests("topics/?fulltext=1&topic_ids[]=t2&topic_ids[]=t8&limit=20&skip=0");
        assertNull(message(topics));
        assertEquals(8, stories(topics));
        assertEquals("Patch now: print service flaw lets attackers run code | By Tomas Okafor, 2 hours ago",
                row(topics, 1));

        assertEquals(main.getString(R.string.no_auth_message), message(tab(4)));
        // On the authors tab the action bar item is used to open the selector instead of the
        // message's button.
        tapItem(R.id.menu_list);
        assertEquals("authors_sel", select(() -> UserDataService.getInstance().setAuthors(
                new ArrayList<>(Arrays.asList(author("a1"), author("a5"))))));
        requests("author/?fulltext=1&author_ids[]=a1&author_ids[]=a5&limit=20&skip=0");
        assertEquals(12, stories(page(4)));

        // Leaving the lists (here for settings) keeps the tab, which wins over the starting page on
        // the next (cold) start.
        tapItem(R.id.menu_settings);
        // The cold start opens on tab 4 and asks for the authors list again.
        launch();
        assertEquals(4, pager().getCurrentItem());
        requests("author/?fulltext=1&author_ids[]=a1&author_ids[]=a5&limit=20&skip=0");
        assertEquals(12, stories(page(4)));
    }

    @Test
    public void pullRefreshesPageOneAndScrollingPagesUntilAShortPage() throws Exception {
        launch();
        ArticleListView latest = tab(1);
        // Popular loads at start as the default page, and latest when its tab is first shown.
        requests("popular.json/?fulltext=1&limit=20&skip=0", "latest.json/?fulltext=1&limit=20&skip=0");
        // Offline, reaching the bottom only tells of it.
        scrollTo(latest, true);
        // Each launch resets the app's network flag to off, and no connectivity broadcast has come
        // yet, so the bottom brings a toast and no request.
        assertEquals("connection error", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        requests();
        scrollTo(latest, false);
        connect();
        pull(latest);
        requests("latest.json/?fulltext=1&limit=20&skip=0");
        // A full page of 20 means more may follow, so the loading footer shows.
        assertEquals(View.VISIBLE, AppDriver.loadingFooter(rows(latest)).getVisibility());

        scrollTo(latest, true);
        requests("latest.json/?fulltext=1&limit=20&skip=20");
        // The second page brings 14 stories, 34 in all; fewer than 20 marks the end, so the footer
        // hides and later scrolls ask for nothing.
        assertEquals(34, stories(latest));
        assertEquals(View.GONE, AppDriver.loadingFooter(rows(latest)).getVisibility());
        scrollTo(latest, false);
        scrollTo(latest, true);
        requests();

        scrollTo(latest, false);
        pull(latest);
        // Pulling replaces the list with page one again and clears the end, so reaching the bottom
        // asks for skip=20 once more.
        assertEquals(20, stories(latest));
        scrollTo(latest, true);
        requests("latest.json/?fulltext=1&limit=20&skip=0", "latest.json/?fulltext=1&limit=20&skip=20");

        // A reply whose review rating is no number is not taken: the stored stories stay.
        scrollTo(latest, false);
        // From here every request goes through the proxy, which answers each one with the same
        // single item.
        AppDriver.proxy(n -> "{\"items\":[{\"guid\":\"1100\",\"title\":\"Rated\","
                + "\"review\":{\"editors_ratings\":{\"overall\":\"n/a\"}}}]}");
        pull(latest);
        // Still 34, not 1: the refused reply changed nothing.
        assertEquals(34, stories(latest));
    }

    @Test
    public void longPressSavesStoriesAndTheSavedTabListsOpensAndRemovesThem() {
        launch();
        ArticleListView latest = tab(1);
        // One selected story is shared as from its story page, and the mode ends.
        longPress(latest, 2);
        // Menu id 1001 is the share item, acting on the one selected story.
        latest.mActionMode.getMenu().performIdentifierAction(1001, 0);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " text/plain", share.getAction() + " " + share.getType());
        assertEquals("Patch now: print service flaw lets attackers run code", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the story's page address on the API server.
        assertEquals(AppDriver.SERVER.baseUrl() + "/article/1002/", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(latest.mActionMode);

        longPress(latest, 1);
        longPress(latest, 3);
        // The mode's title counts the selected rows.
        assertEquals("2 selected", latest.mActionMode.getTitle());
        assertTrue(child(latest, 3).isSelected());
        saveSelected(latest);
        // A saved story stays saved when its feed is loaded again.
        pull(latest);
        assertTrue(FeedDataService.getInstance().isFav("1001") && FeedDataService.getInstance().isFav("1003"));

        ArticleListView saved = tab(2);
        // Both saved stories are listed in the Saved tab; row 1 is 1003, which the tap below
        // opens.
        assertEquals(2, stories(saved));
        assertEquals("Budget phones get two more years of updates | By Priya Raman, 3 hours ago", row(saved, 1));
        tap(saved, 1);
        // Opening a story retargets the banner to that story's id.
        assertEquals("1003", ad().storyId);

        main.onBackPressed();
        AppDriver.settle();
        saved = page(2);
        for (int left = 1; left >= 0; left--) {
            // Each pass long-presses the top row and takes it out, so the count goes 1, then 0.
            longPress(saved, 0);
            saveSelected(saved);
            assertEquals(left, stories(saved));
        }
        assertEquals(main.getString(R.string.no_saved_message), message(saved));
        assertFalse(FeedDataService.getInstance().isFav("1001") || FeedDataService.getInstance().isFav("1003"));
        // Taking stories out of Saved leaves the feed's own stories in place.
        assertEquals(20, stories(tab(1)));
    }

    @Test
    public void savedStoriesAreFoundByTheirWholeId() {
        launch();
        FeedDataService data = FeedDataService.getInstance();
        longPress(page(0), 2);
        saveSelected(page(0));
        assertTrue(data.isFav("1019"));
        // The saved check matches the whole id, so 19 is not taken as saved because 1019 is.
        assertFalse(data.isFav("19"));

        // Story 19 is saved beside 1019, whose id holds its own, and removed again.
        StoryDetailVO story = new StoryDetailVO();
        story.setStoryId("19");
        story.setTitle("Short id");
        story.setArticle_type("text");
        // Added straight through the data service, with no list row, to put a short id beside the
        // long one that contains it.
        data.doAddToFavourite(story, UUID.randomUUID(), null);
        AppDriver.settle();
        assertTrue(data.isFav("19"));
        assertEquals(2, stories(tab(2)));
        data.doRemoveFromFavourite(story, UUID.randomUUID(), null);
        AppDriver.settle();
        assertFalse(data.isFav("19"));
        assertTrue(data.isFav("1019"));
        int[] popular = new int[1];
        // After both changes, the cached popular feed still yields all 20 stories.
        data.getFeed("popular", UUID.randomUUID(), null, new MessageObserver() {
            @Override
            public void updateWithMessage(Observable observable, Message message) {
                popular[0] = message.getCursor().getCount();
            }
        });
        AppDriver.settle();
        assertEquals(20, popular[0]);
    }

    @Test
    public void searchShowsResultsOpensAStoryAndTellsOfNoItems() {
        launch();
        connect();
        // The probe after connect() is not a story request, so only the launch's popular load
        // shows.
        requests("popular.json/?fulltext=1&limit=20&skip=0");
        search("cloud bills");
        // One result is a short page: nothing more is asked for.
        requests("search/?fulltext=1&query=cloud%20bills&limit=20&skip=0");
        assertNull(message(results()));
        assertEquals("Cloud bills: where the money actually goes | By Lena Vos, 1 day ago", row(results(), 1));
        tap(results(), 1);
        assertEquals("1011", ad().storyId);

        search("quantum");
        // A query the server has no stories for shows the no-items message instead of a list.
        assertEquals(main.getString(R.string.no_items_message), message(results()));
    }

    @Test
    public void ratePromptAfterTenLaunchesAndFiveDays() {
        long day = 24 * 60 * 60 * 1000L;
        // Few launches counted so far and a first launch 6 days back: no prompt yet.
        prefs().edit().putLong("launch_count", 8).putLong("date_firstlaunch", System.currentTimeMillis() - 6 * day).commit();
        launch();
        // Then a first launch only 4 days back; neither launch prompts.
        prefs().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * day).commit();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        prefs().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 6 * day).commit();
        // With 6 days again, each of the next three launches prompts; back doesn't close the
        // dialog, "later" and "rate" let it return next time, and "rate" also opens the store
        // page.
        for (int button : new int[] {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE,
                DialogInterface.BUTTON_NEGATIVE}) {
            launch();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
            dialog.getButton(button).performClick();
            AppDriver.settle();
            // Cleared so that the next check sees only the next launch's dialog.
            ShadowDialog.reset();
            if (button == DialogInterface.BUTTON_POSITIVE) {
                Intent store = shadowOf(main).getNextStartedActivity();
                assertEquals("android.intent.action.VIEW market://details?id=com.elrito.zdnet",
                        store.getAction() + " " + store.getDataString());
            }
        }
        // After the refusal no prompt comes; the count ends at 13, five more than the 8 set at the
        // start, over six launches.
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(13, prefs().getLong("launch_count", 0));
    }

    @Test
    public void adBannerFollowsScreensAndTargetsListsAndStories() {
        launch();
        // At start the banner shows and targets the popular feed; interstitials are counted so
        // that opening a story can be seen to add more.
        assertEquals(View.VISIBLE, ad().getVisibility());
        assertEquals("popular", ad().feedKey);
        int interstitials = ad().interstitialCount;
        assertTrue(interstitials > 0);
        tap(tab(1), 2);
        assertTrue(ad().isStory);
        assertEquals("latest", ad().feedKey);
        assertEquals("1002", ad().storyId);
        assertTrue(ad().interstitialCount > interstitials);

        // Settings hide the banner, and going back to the lists shows it again.
        tapItem(R.id.menu_settings);
        assertEquals(View.GONE, ad().getVisibility());
        main.onBackPressed();
        AppDriver.settle();
        assertEquals(View.VISIBLE, ad().getVisibility());
    }

    @Test
    public void editionResetClearsListsLogsOutAndRestarts() {
        launch();
        // A saved story, a topic choice and a signed-in user, all of which the reset must clear.
        longPress(tab(0), 1);
        saveSelected(page(0));
        UserDataService.getInstance().setTopics(new ArrayList<>(Arrays.asList(topic("t1"))));
        UserDataService.getInstance().setUsr("reader");
        requests("popular.json/?fulltext=1&limit=20&skip=0");
        assertTrue(FeedDataService.getInstance().isFav("1005"));

        // The reset finishes the main screen and starts a new one, which loads the popular feed
        // afresh.
        main.resetFeedForChange();
        AppDriver.settle();
        assertTrue(main.isFinishing());
        assertFalse(FeedDataService.getInstance().isFav("1005"));
        assertFalse(UserDataService.getInstance().isLogedIn());
        assertTrue(UserDataService.getInstance().getTopics().isEmpty());

        main = (MainActivity) AppDriver.follow(main);
        requests("popular.json/?fulltext=1&limit=20&skip=0");
        assertEquals(20, stories(page(0)));
    }

    @Test
    public void listsComeFromTheDatabaseUntilThirtyMinutesOld() throws Exception {
        launch();
        // The app reads lastupdate.data at start as a map from feed key to the time of its last
        // update.
        requests("popular.json/?fulltext=1&limit=20&skip=0");
        // A later start of the app, with the update times it stored aged.
        long minute = 60 * 1000L;
        HashMap<String, Date> updated = new HashMap<>();
        // 29 minutes is inside the 30-minute limit, so popular comes from the database; 31 is past
        // it, so latest is fetched again.
        updated.put("popular", new Date(System.currentTimeMillis() - 29 * minute));
        updated.put("latest", new Date(System.currentTimeMillis() - 31 * minute));
        try (ObjectOutputStream out = new ObjectOutputStream(
                RuntimeEnvironment.getApplication().openFileOutput("lastupdate.data", Context.MODE_PRIVATE))) {
            out.writeObject(updated);
        }
        // This cold start reads the file written above.
        launch();
        assertEquals(20, stories(page(0)));
        requests();
        tab(1);
        requests("latest.json/?fulltext=1&limit=20&skip=0");
    }
}
