package com.elrito.zdnet.fragments.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrito.zdnet.AppDriver;
import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;
import com.elrito.zdnet.dialogs.LoginDialog;
import com.elrito.zdnet.model.UserDataService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Comments and the comment composer, from the app's start against the news API
 * stand-in: a Popular row (1005, 1019 without comments, 1002, 1013, 1029, 1009, ...) opens the
 * story pager, whose message icon opens the story's comments.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    private MainActivity main;
    private int before;  // the stand-in's requests before this test's start

    /** Starts the app after its first run, opens the Popular story at index and its comments. */
    private ListView openComments(int index, boolean logedIn) {
        before = AppDriver.SERVER.requests().size();
        main = AppDriver.launchMain();
        if (logedIn) UserDataService.getInstance().setUsr("reader");
        ViewGroup page = (ViewGroup) main.findViewById(R.id.pager).findViewWithTag(1000);
        ListView stories = ((PullToRefreshListView) page.getChildAt(0)).getRefreshableView();
        stories.setSelection(index + 1);
        AppDriver.settle();
        stories.performItemClick(null, index + 1, 0);
        AppDriver.settle();
        click(R.id.menu_message);
        assertTrue(current() instanceof CommentListFragment);
        return list();
    }

    private ListView list() {
        return ((PullToRefreshListView) main.findViewById(R.id.commentView_listView)).getRefreshableView();
    }

    /** Taps the action bar's view of the menu item. */
    private void click(int menuId) {
        main.findViewById(menuId).performClick();
        AppDriver.settle();
    }

    private Object current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The shown cell of the comment at index, scrolled into view. */
    private View row(int index) {
        ListView list = list();
        list.setSelection(index + 1);
        AppDriver.settle();
        return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private long logins() {
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LoginDialog).count();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private long requests(String part) {
        List<String> all = AppDriver.SERVER.requests();
        return all.subList(before, all.size()).stream().filter(r -> r.contains(part)).count();
    }

    /** A pull on the list from its top: a finger drags it down slowly and lets go. */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 40; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 40 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, 50, 20 + 10 * i, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.settle();
    }

    @Test
    public void messageIconListsCommentsVotesRefreshesAndAsksForLogin() throws Exception {
        ListView list = openComments(3, false);
        assertEquals(1, requests("/api/v1/story/comments.json/?fulltext=1&story_id=1013&limit=20&skip=0"));
        // Top level newest first, each followed by its replies: c14, c11, c12 (depth 1), c13 (depth 2).
        String[][] shown = {{"skeptic9", "Sample size", "0"}, {"devlead", "Matches our numbers", "0"},
                {"newgrad", "Tests", "1"}, {"devlead", "Not bad", "2"}};
        int margin = Math.round(main.getResources().getDimension(R.dimen.message_margin));
        int indent = Math.round(main.getResources().getDimension(R.dimen.message_left_margin));
        for (int i = 0; i < shown.length; i++) {
            View cell = row(i);
            assertEquals(shown[i][0], text(cell, R.id.commentCell_authorText));
            assertEquals(shown[i][1], text(cell, R.id.commentCell_title));
            assertEquals(View.GONE, cell.findViewById(R.id.commentCell_flag).getVisibility());
            assertEquals(indent * Integer.parseInt(shown[i][2]) + margin, ((ViewGroup.MarginLayoutParams)
                    cell.findViewById(R.id.commentCell_container).getLayoutParams()).leftMargin);
        }
        View c11 = row(1);
        assertEquals("Tests got written, old code stayed old.", text(c11, R.id.commentCell_content));
        assertEquals("6 Votes", text(c11, R.id.commentCell_vote));
        String date = text(c11, R.id.commentCell_pub);  // "Posted " and the date in the default pattern
        long age = System.currentTimeMillis() - new SimpleDateFormat().parse(date.replace("Posted ", "")).getTime();
        assertTrue(age > 27 * 3600000L && age < 29 * 3600000L);

        // A vote counts once: the second is refused by the server and changes nothing.
        row(0).findViewById(R.id.commentCell_vote).performClick();
        AppDriver.settle();
        assertEquals("Thanks for your vote.", toast());
        assertEquals("1 Vote", text(row(0), R.id.commentCell_vote));
        row(0).findViewById(R.id.commentCell_vote).performClick();
        AppDriver.settle();
        assertEquals("You already voted for this comment.", toast());
        assertEquals("1 Vote", text(row(0), R.id.commentCell_vote));
        row(1).findViewById(R.id.commentCell_vote).performClick();
        AppDriver.settle();
        assertEquals("7 Votes", text(row(1), R.id.commentCell_vote));

        // Pull to refresh loads the first page again; the session cookie lists c14 and c11 as voted.
        list.setSelection(0);
        AppDriver.settle();
        pull(main.findViewById(R.id.commentView_listView));
        assertEquals(2, requests("story_id=1013&limit=20&skip=0"));
        assertEquals("1 Vote", text(row(0), R.id.commentCell_vote));
        assertTrue(row(0).findViewById(R.id.commentCell_vote).isSelected());
        assertTrue(row(1).findViewById(R.id.commentCell_vote).isSelected());
        assertFalse(row(2).findViewById(R.id.commentCell_vote).isSelected());

        // Logged out, reply and write ask for login first.
        row(2).findViewById(R.id.commentCell_reply).performClick();
        AppDriver.settle();
        assertEquals(1, logins());
        click(R.id.menu_write);
        assertEquals(2, logins());
        assertTrue(current() instanceof CommentListFragment);

        // With the connection down (requests go to a closed port) a vote tells of it and changes nothing.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        UserDataService.getInstance().getClient().getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                new HttpHost("127.0.0.1", closed.getLocalPort()));
        String votes = text(row(2), R.id.commentCell_vote);
        row(2).findViewById(R.id.commentCell_vote).performClick();
        AppDriver.settle();
        assertEquals("Network Error Messages", toast());
        assertEquals(votes, text(row(2), R.id.commentCell_vote));
        // A pull that gets nothing ends its spinner and keeps the comments.
        list.setSelection(0);
        AppDriver.settle();
        pull(main.findViewById(R.id.commentView_listView));
        assertFalse(((PullToRefreshListView) main.findViewById(R.id.commentView_listView)).isRefreshing());
        assertEquals(votes, text(row(2), R.id.commentCell_vote));

        // A reply without content is a failed attempt too: after three the vote tells of it.
        AtomicInteger replies = AppDriver.proxy(n -> n <= 5 ? null
                : "{\"result\":{\"status\":\"success\",\"message\":\"Thanks for your vote.\"}}");
        row(2).findViewById(R.id.commentCell_vote).performClick();
        AppDriver.settle();
        assertEquals("Network Error Messages", toast());
        assertEquals(3, replies.get());
    }

    @Test
    public void storyWithoutCommentsOffersToStartTheDiscussion() {
        openComments(1, false);
        TextView message = (TextView) main.findViewById(R.id.textViewMessage);
        assertTrue(message.isShown());
        assertEquals(main.getString(R.string.no_comment), message.getText().toString());
        TextView start = (TextView) main.findViewById(R.id.buttonAction);
        assertEquals(main.getString(R.string.start_discussion), start.getText().toString());
        start.performClick();
        AppDriver.settle();
        assertEquals(1, logins());
    }

    @Test
    public void moreCommentsLoadOnScrollUntilAShortPage() throws Exception {
        // The stand-in gets 21 more comments on 1009 (which has one): a full page and a short one.
        for (int i = 0; i < 21; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.SERVER.baseUrl()
                    + "/api/v1/member/comment.json/?asset_id=1009&subject=More&comment=Text").openConnection();
            c.setRequestMethod("POST");
            assertEquals(200, c.getResponseCode());
        }
        ListView list = openComments(5, false);
        assertEquals(20, list.getAdapter().getCount() - 3);  // less the header and two footers
        View footer = AppDriver.loadingFooter(list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        list.setSelection(20);
        AppDriver.settle();
        assertEquals(1, requests("story_id=1009&limit=20&skip=20"));
        assertEquals(22, list.getAdapter().getCount() - 3);
        assertEquals(View.GONE, footer.getVisibility());
        list.setSelection(0);
        AppDriver.settle();
        list.setSelection(22);
        AppDriver.settle();
        assertEquals(0, requests("story_id=1009&limit=20&skip=22"));
    }

    @Test
    public void logedInReplyAndWriteOpenTheComposerThatPosts() {
        openComments(2, true);
        // 1002: c7, then c5 with its reply c6. Logged in, flag shows.
        row(0).findViewById(R.id.commentCell_flag).performClick();
        AppDriver.settle();
        assertEquals("Thanks, the comment was flagged.", toast());
        View c5 = row(1);
        assertEquals("Patched", text(c5, R.id.commentCell_title));
        assertEquals(View.VISIBLE, c5.findViewById(R.id.commentCell_flag).getVisibility());
        c5.findViewById(R.id.commentCell_reply).performClick();
        AppDriver.settle();
        CommentComposer composer = (CommentComposer) current();
        assertEquals("c5", composer.getParentId());
        assertEquals("1002", composer.getStoryId());

        // Send is enabled only with a title and a body.
        EditText title = (EditText) main.findViewById(R.id.commentTitle);
        EditText body = (EditText) main.findViewById(R.id.commentBody);
        assertFalse(main.findViewById(R.id.menu_send).isEnabled());
        title.setText("   ");
        assertFalse(main.findViewById(R.id.menu_send).isEnabled());
        body.setText("Same fix worked for us.");
        assertTrue(main.findViewById(R.id.menu_send).isEnabled());

        // A title blank after trimming is refused by the server: its message shows, the text stays.
        click(R.id.menu_send);
        assertEquals("Please enter a title and a comment.", toast());
        assertTrue(current() instanceof CommentComposer);
        assertEquals("Same fix worked for us.", body.getText().toString());

        title.setText("Agreed");
        click(R.id.menu_send);
        assertEquals("Your comment was posted.", toast());
        assertTrue(current() instanceof CommentListFragment);
        // Loaded again, the flag cookie marks c7 and the stored reply comes after c6 under c5.
        assertTrue(row(0).findViewById(R.id.commentCell_flag).isSelected());
        assertFalse(row(1).findViewById(R.id.commentCell_flag).isSelected());
        View reply = row(3);
        assertEquals("Agreed", text(reply, R.id.commentCell_title));
        assertEquals("app_reader", text(reply, R.id.commentCell_authorText));

        click(R.id.menu_write);
        composer = (CommentComposer) current();
        assertNull(composer.getParentId());
        assertEquals("1002", composer.getStoryId());
    }
}
