/*
 * Shows one news feed, chosen by its feed key, as a scrolling list inside a frame, with a message
 * panel that takes the list's place when there is nothing to show. The caller sets the feed key,
 * and the search flag and term for a search, then calls initView to build the views and
 * updateDetail to load data. Each load goes to FeedDataService with a fresh request UUID and an
 * observer that unregisters itself after handling its reply. Most of these observers also ignore
 * replies carrying another request id. Each reply passes to updateListWithMessage, which creates
 * or updates a cursor adapter or a value-object adapter and decides whether paging goes on. The
 * "saved" feed uses a plain ListView; other feeds use a pull-to-refresh list whose footer and
 * scroll listener load further pages, and long presses build a selection that drives an action
 * mode for saving, unsaving and sharing.
 */
package com.elrito.zdnet.fragments.articlelist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;
import com.elrito.zdnet.adapters.ContentListAdapter;
import com.elrito.zdnet.adapters.NewsListAdapter;
import com.elrito.zdnet.adapters.SelectionAdapterDelegate;
import com.elrito.zdnet.fragments.storydetail.StoryDetailFragment;
import com.elrito.zdnet.model.Constant;
import com.elrito.zdnet.model.UserDataService;
import com.elrito.zdnet.model.VOs.AuthorVO;
import com.elrito.zdnet.model.VOs.StoryDetailVO;
import com.elrito.zdnet.model.VOs.TopicVO;
import com.elrito.zdnet.model.feedParsing.FeedDataService;
import com.elrito.zdnet.model.feedParsing.ValueObject;
import com.elrito.zdnet.model.utils.Message;
import com.elrito.zdnet.model.utils.MessageObserver;
import com.elrito.zdnet.utils.NetworkUtility;
import com.elrito.zdnet.utils.TrackingHelper;
import com.crashlytics.android.Crashlytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.UUID;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Toast;

/**
 * Implements SelectionAdapterDelegate so that both adapters, which receive this view through
 * setDelegate, can ask isItemSelected when drawing a row.
 */
public class ArticleListView extends FrameLayout implements SelectionAdapterDelegate {

    /**
     * Adapter over a list of value objects, used when a reply carries a list instead of a cursor;
     * null until the first such reply arrives.
     */
    private ContentListAdapter listAdapter;
    /**
     * Pull-to-refresh list built for every feed key except "saved"; it stays null for the saved
     * feed.
     */
    private PullToRefreshListView listView;
    /**
     * Plain list built only for the "saved" feed; null for every other key.
     */
    private ListView savedListView;
    /**
     * Cursor-backed adapter created on the first reply that carries a cursor; later cursor replies
     * are swapped into this same instance.
     */
    private NewsListAdapter cursorAdapter;
    /**
     * Time of the last feed update; updateDetail compares it with the current time to decide
     * whether the cached feed is stale.
     */
    private Date lastUpdate;
    private MainActivity mActivity;
    /**
     * Set true after each completed network load, passed to MainActivity.loadDetail on the next
     * row click, and then cleared, so only one detail open sees it.
     */
    private boolean needToRefresh = false;
    /**
     * False until the first load completes; loadMore, refreshListView and the scroll listener all
     * do nothing before then.
     */
    private boolean isReady = false;
    /**
     * Must be set before initView, which calls equals on it. The values "saved", "topics",
     * "authors" and "popular" each switch on special behaviour.
     */
    private String feedKey;
    /**
     * Guards against overlapping requests: loadMore and refreshListView each require both of these
     * flags to be false before starting.
     */
    private boolean isLoadingMore = false;
    private boolean isLoading;
    /**
     * Footer row under the pull-to-refresh list; it exists only for non-saved feeds, and
     * checkFooter touches it only for those feeds.
     */
    private View footerView;
    /**
     * How close, in rows, the visible window must come to the end of the list before the scroll
     * listener starts a load-more.
     */
    private int visibleThreshold = 1;
    /**
     * Stops successive scroll callbacks near the end from starting one request each; it is cleared
     * when the user scrolls back up, or after the delay that follows an offline attempt.
     */
    private boolean blockLoadMore = false;
    /**
     * Turned false when a page comes back shorter than the page size; this stops scroll-triggered
     * loads and hides the footer.
     */
    private boolean needToLoadMore = true;
    private boolean isSearch = false;
    private String searchTerm;
    /**
     * Stories chosen by long press, created on first use. They are matched through contains and
     * remove, so the stories' equals decides whether a row counts as selected.
     */
    private ArrayList<StoryDetailVO> selectedRows;
    private boolean isFavourite = false;
    /**
     * Menu id of the share action, which onPrepareActionMode adds and removes at runtime instead
     * of taking it from a menu resource.
     */
    private static final int SHARE_ID = 1001;
    protected ActionMode mActionMode;
    private boolean isTopic = false;
    private boolean isAuthor = false;
    /**
     * True while the view is off the window; updateListWithMessage ignores replies that arrive in
     * that state.
     */
    private boolean isDetached = false;
    /**
     * Panel shown in place of the list for the no-item, no-saved, no-author and no-topic cases.
     */
    private MessageView mMessageView;

    /**
     * Builds no children; setFeedKey and then initView must follow before the view can show
     * anything.
     */
    public ArticleListView(Context context) {
        super(context);
    }

    /**
     * Builds the child views for the current feed key. The context is cast to MainActivity, so
     * this view must be created by that activity. The message view is added last, which places it
     * above the list in the frame, and it starts hidden.
     */
    public void initView() {
        mActivity = (MainActivity) getContext();

        // Each special key sets its own flag once here; generateQuery, the click handlers and the
        // action mode branch on these flags instead of comparing the key again.
        if (this.feedKey.equals("topics")) {
            this.isTopic = true;
        }
        if (this.feedKey.equals("authors")) {
            this.isAuthor = true;
        }
        if (this.feedKey.equals("saved")) {
            this.isFavourite = true;
        }

        // Seeds lastUpdate from the time the service stored for this feed, before any reply
        // arrives.
        this.lastUpdate = FeedDataService.getInstance().getLastUpdateForFeed(feedKey);
        if (this.feedKey.equals("saved")) {
            // The saved feed gets a plain list with no pull-to-refresh, no footer and no scroll
            // paging, so its items load in one request.
            savedListView = new ListView(mActivity);
            savedListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            savedListView.setOnItemClickListener(new android.widget.ListView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // This plain list has no header row, so positions index the data directly.
                    int position = arg2;
                    // In this list isFavourite is always true, since this list is only built for
                    // the "saved" key, so the else branch runs and the click position is used
                    // unchanged.
                    if (!isFavourite && !isSearch) {
                        if (cursorAdapter != null) {
                            Cursor c = cursorAdapter.getCursor();
                            if (position > 0) {
                                position--;
                            }
                            if (c != null) {
                                mActivity.loadDetail(c, position, needToRefresh, feedKey.equals("saved"), feedKey);
                                needToRefresh = false;
                            }
                        }
                    }
                    else {
                        if (listAdapter != null) {
                            mActivity.loadDetail(listAdapter.getListElements(), position, needToRefresh,
                                    feedKey.equals("saved"), feedKey);
                            needToRefresh = false;
                        }
                    }

                }
            });
            // A long press toggles a row in or out of the selection. The first selected row starts
            // the action mode; further rows set its title to the count, for example "3 selected",
            // and invalidate it so that onPrepareActionMode runs again and shows or hides share.
            savedListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listAdapter != null) {
                        // The position is used unshifted here, matching the list adapter's indices
                        // in this list.
                        StoryDetailVO stvo = (StoryDetailVO) listAdapter.getItem(position);
                        if (!isItemSelected(stvo)) {
                            if (selectedRows == null) {
                                selectedRows = new ArrayList<StoryDetailVO>();
                            }
                            view.setSelected(true);
                            view.setBackgroundResource(R.drawable.list_background_sel);
                            view.requestLayout();
                            selectedRows.add(stvo);
                            if (mActionMode == null) {
                                mActionMode = mActivity.startActionMode(mActionModeCallback);
                            } else {
                                mActionMode.setTitle(String.valueOf(selectedRows.size()) + " " + mActivity.getString(R.string.selected));
                                mActionMode.invalidate();
                            }
                        } else {
                            if (selectedRows != null) {
                                selectedRows.remove(stvo);
                                view.setSelected(false);
                                view.setBackgroundResource(R.drawable.list_background);
                                // Removing the last selected row finishes the action mode;
                                // onDestroyActionMode then clears the remaining state.
                                if (selectedRows.size() == 0) {
                                    if (mActionMode != null) {
                                        mActionMode.finish();
                                    }
                                } else {
                                    if (mActionMode != null) {
                                        mActionMode.setTitle(String.valueOf(selectedRows.size()) + " "
                                                + mActivity.getString(R.string.selected));
                                        mActionMode.invalidate();
                                    }
                                }
                            }
                        }
                    }
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }

            });
            addView(savedListView);
        } else {
            // All other feeds get a pull-to-refresh list with a footer, scroll-triggered paging
            // and pull-down refresh.
            listView = new PullToRefreshListView(mActivity);
            listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // One-row shift for the pull-to-refresh header row: position 3 opens element
                    // 2, and 0 stays 0.
                    int position = arg2;
                    if (!isFavourite && !isSearch) {
                        if (cursorAdapter != null) {
                            Cursor c = cursorAdapter.getCursor();
                            if (position > 0) {
                                position--;
                            }
                            if (c != null) {
                                mActivity.loadDetail(c, position, needToRefresh, feedKey.equals("saved"), feedKey);
                                needToRefresh = false;
                            }
                        }
                    }
                    else {
                        if (listAdapter != null) {
                            // The same one-row header shift applies to the value-object list used
                            // by search: position 1 opens element 0.
                            int i = (position > 0) ? position - 1 : position;
                            mActivity.loadDetail(listAdapter.getListElements(), i, needToRefresh,
                                    feedKey.equals("saved"), feedKey);
                            needToRefresh = false;
                        }
                    }

                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView arg0, int arg1) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Nothing loads before the first load has finished, or once a short page has
                    // ended paging.
                    if (!isReady || !needToLoadMore || feedKey.equals("Saved")) {
                        return;
                    }
                    // An empty list has no end to scroll towards.
                    if (totalItemCount == 0) {
                        return;
                    }
                    // Near-end test. With 30 rows, 8 visible and a threshold of 1, the load starts
                    // once firstVisibleItem reaches 21, because 30 - 8 = 22 and 22 <= 21 + 1.
                    if (!isLoadingMore && !isLoading
                            && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && !blockLoadMore) {
                        if (NetworkUtility.getInstance().hasInternet()) {
                            loadMore();
                            // blockLoadMore is set as well as isLoadingMore, so once the reply
                            // clears isLoadingMore the same scroll position does not start another
                            // page until the user scrolls back up.
                            blockLoadMore = true;
                        } else {
                            Toast.makeText(getContext(), "connection error", 2000).show();
                            // Without this block, every scroll callback near the end would show
                            // the connection toast again.
                            blockLoadMore = true;
                            // Scroll the footer back out of view, then allow loading again
                            view.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // Scrolls up by the footer's measured height within 1 ms, so
                                    // the footer leaves the view before loading is allowed again
                                    // one second later.
                                    view.smoothScrollBy(footerView.getMeasuredHeight() * -1, 1);
                                    view.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            blockLoadMore = false;
                                        }
                                    }, 1000);

                                }
                            }, 1000);

                        }

                    }

                    // Lifts the block once the user scrolls more than two rows above the end. With
                    // 30 rows and 8 visible, any firstVisibleItem below 20 clears it.
                    if (firstVisibleItem < totalItemCount - visibleItemCount - 2) {
                        blockLoadMore = false;
                    }
                }
            });
            // The long-press listener goes on the inner ListView. Each row's story is built from
            // the cursor at the position shifted past the header row, so whether it counts as
            // selected depends on equals of the objects returned.
            listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only cursor-backed lists take part in selection here; when the list is
                    // driven by listAdapter, a long press changes nothing but is still consumed.
                    if (cursorAdapter != null) {
                        Cursor c = cursorAdapter.getCursor();
                        if (c != null) {
                            StoryDetailVO stvo = StoryDetailVO.generateFromCursorAtPosition(c, (position > 0) ? position - 1 : position);
                            if (!isItemSelected(stvo)) {
                                if (selectedRows == null) {
                                    selectedRows = new ArrayList<StoryDetailVO>();
                                }
                                view.setSelected(true);
                                view.setBackgroundResource(R.drawable.list_background_sel);
                                selectedRows.add(stvo);
                                if (mActionMode == null) {
                                    mActionMode = mActivity.startActionMode(mActionModeCallback);
                                } else {
                                    mActionMode.setTitle(String.valueOf(selectedRows.size()) + " "
                                            + mActivity.getString(R.string.selected));
                                    mActionMode.invalidate();
                                }
                            } else {
                                if (selectedRows != null) {
                                    selectedRows.remove(stvo);
                                    view.setSelected(false);
                                    view.setBackgroundResource(R.drawable.list_background);
                                    if (selectedRows.size() == 0) {
                                        if (mActionMode != null) {
                                            mActionMode.finish();
                                        }
                                    } else {
                                        if (mActionMode != null) {
                                            mActionMode.setTitle(String.valueOf(selectedRows.size()) + " "
                                                    + mActivity.getString(R.string.selected));
                                            mActionMode.invalidate();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }

            });
            // Pulling down calls refreshListView, which starts nothing while another load runs or
            // before the first load has finished.
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    refreshListView();
                }
            });

            footerView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_footer);
            // The footer is added to the inner ListView, so it scrolls as the last row of the
            // list.
            listView.getRefreshableView().addFooterView(footerView);
            addView(listView);
            // No adapter exists yet, so this hides the footer until the first reply arrives.
            checkFooter();

        }

        mMessageView = new MessageView(mActivity);
        mMessageView.initView();
        mMessageView.setMessageType(MessageView.MESSAGE_TYPE_NO_ITEM);
        mMessageView.setVisibility(GONE);
        // The panel's action button is passed on to MainActivity, which decides what it does.
        mMessageView.setListener(new MessageView.MessageListener() {

            @Override
            public void actionButtonPressed() {
                mActivity.messageButtonPressed();
            }
        });
        if (listView != null) {
            addView(mMessageView);
        } else {
            addView(mMessageView);
        }
        // The list starts visible and the message hidden until a reply calls for a message.
        hideMessageView();

    }

    /**
     * Contextual menu for the current selection: its save item saves or unsaves depending on
     * isFavourite, and share appears only while a single row is selected.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            // Both menus are handled through R.id.save in onActionItemClicked, where isFavourite
            // decides whether stories are added to or removed from favourites.
            if(isFavourite){
                inflater.inflate(R.menu.select_row_fav, menu);

            }else{
                inflater.inflate(R.menu.select_row, menu);

            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // With two or more rows, share is removed. With one row and no share item, it is
            // added. With one row and share already present, false reports that the menu did not
            // change. A null selection also returns false.
            if (selectedRows != null) {

                // Sharing is only offered for a single selected story
                if (selectedRows.size() > 1) {
                    menu.removeItem(SHARE_ID);
                } else if (menu.findItem(SHARE_ID) == null) {
                    // The title is empty, so only the share icon shows.
                    menu.add(0, SHARE_ID, 0, "").setIcon(R.drawable.ic_action_share);
                } else {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean returnBoolean = false;
            switch (item.getItemId()) {
                // Each selected story is added to or removed from favourites with its own random
                // request id and no observer, so no reply is awaited before the selection is
                // cleared.
                case R.id.save:
                    if (selectedRows != null) {
                        for (int i = 0; i < selectedRows.size(); i++) {
                            StoryDetailVO stvo = selectedRows.get(i);
                            if (isFavourite) {
                                FeedDataService.getInstance().doRemoveFromFavourite(stvo, UUID.randomUUID(), null);
                            } else {
                                FeedDataService.getInstance().doAddToFavourite(stvo, UUID.randomUUID(), null);
                            }
                        }
                    }
                    // The saved feed reloads at once so that unsaved stories drop out of the list.
                    if (isFavourite) {
                        updateDetail();
                    }
                    removeAllSelectedStory();
                    returnBoolean = true;
                    break;
                case SHARE_ID:
                    // Shares only the first selected story; onPrepareActionMode removes this item
                    // whenever more than one row is selected.
                    mActivity.startActivity(StoryDetailFragment.shareIntent(selectedRows.get(0)));
                    removeAllSelectedStory();
                    returnBoolean = true;
                    break;
            }
            return returnBoolean;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // mActionMode is cleared first, so the removeAllSelectedStory call below finds it null
            // and does not finish the mode again.
            mActionMode = null;
            removeAllSelectedStory();
        }
    };

    /**
     * Puts the existing list back in view and hides the message panel; whichever of the two lists
     * exists is shown.
     */
    private void hideMessageView() {
        mMessageView.setVisibility(GONE);
        if (listView != null) {
            listView.setVisibility(VISIBLE);
        }
        if (savedListView != null) {
            savedListView.setVisibility(VISIBLE);
        }

    }

    /**
     * Sets the panel's message type first, so the panel appears with the right text, then hides
     * whichever list exists.
     */
    private void showMessageView(int type) {
        mMessageView.setMessageType(type);
        mMessageView.setVisibility(VISIBLE);
        if (listView != null) {
            listView.setVisibility(GONE);
        }
        if (savedListView != null) {
            savedListView.setVisibility(GONE);
        }
    }

    /**
     * Clears the selection, ends the action mode, and notifies both adapters so rows are redrawn
     * without the selected background. If finishing calls onDestroyActionMode, that nulls
     * mActionMode before calling back here, so the nested call does not finish again.
     */
    private void removeAllSelectedStory() {
        if (selectedRows != null) {
            selectedRows.clear();
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
        if (cursorAdapter != null) {
            cursorAdapter.notifyDataSetChanged();
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The footer appears only for non-saved feeds that have rows and more to load. It is hidden
     * when the list is empty or has no adapter, and after the last page.
     */
    private void checkFooter() {
        if (!feedKey.equals("saved")) {
            if (listAdapter != null) {
                if (listAdapter.getCount() > 0) {
                    footerView.setVisibility(needToLoadMore ? View.VISIBLE : View.GONE);
                } else {
                    footerView.setVisibility(View.GONE);
                }
            } else if (cursorAdapter != null) {
                if (cursorAdapter.getCount() > 0) {
                    footerView.setVisibility(needToLoadMore ? View.VISIBLE : View.GONE);
                } else {
                    footerView.setVisibility(View.GONE);
                }
            } else {
                footerView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Reloads the first page (skip=0) from the network for a non-saved feed. The popular feed also
     * passes the string "fistats" to updateFeed, as every load path in this class does for that
     * key.
     */
    private void refreshListView() {
        if (!isLoadingMore && !isLoading && isReady && !feedKey.equals("saved")) {
            isLoading = true;
            final UUID req_id = UUID.randomUUID();
            String ob = null;
            if (feedKey.equals("popular")) {
                ob = "fistats";
            }
            // runOnUiThread runs the action at once when already on the UI thread and posts it
            // otherwise, so the spinner starts either way.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    listView.setRefreshing();
                }
            });

            // The observer acts only on the reply carrying its own req_id and then unregisters, so
            // replies to other requests cannot complete this refresh.
            FeedDataService.getInstance().updateFeed(feedKey, generateQuery(true), req_id, !isSearch, true, ob, new MessageObserver() {

                @Override
                public void updateWithMessage(Observable arg0, Message message) {
                    if (message.getRequest_id().equals(req_id)) {
                        isLoading = false;
                        updateListWithMessage(message);
                        listView.onRefreshComplete();
                        needToRefresh = true;
                        FeedDataService.getInstance().deleteObserver(this);
                        // Here lastUpdate becomes the local current time, while updateDetail reads
                        // it back from the service.
                        lastUpdate = new Date();
                    }

                }
            });
        }
    }

    /**
     * Applies one reply to the list. A cursor goes to the cursor adapter, a value-object list goes
     * to the list adapter, and a reply with neither shows the no-item message. Replies arriving
     * while the view is detached are dropped.
     */
    private void updateListWithMessage(final Message message) {
        if (!isDetached) {
            Cursor c = message.getCursor();
            if (c != null) {
                // The first cursor creates the adapter and binds it to whichever list exists.
                // FLAG_REGISTER_CONTENT_OBSERVER lets the adapter react to content changes of its
                // cursor. A first cursor leaves needToLoadMore at its earlier value, which starts
                // true.
                if (cursorAdapter == null) {
                    cursorAdapter = new NewsListAdapter(mActivity, message.getCursor(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                    cursorAdapter.setDelegate(this);
                    if (listView != null) {
                        listView.setAdapter(cursorAdapter);
                    }
                    if (savedListView != null) {
                        savedListView.setAdapter(cursorAdapter);
                    }

                } else {
                    // An API reply holds the whole cached feed, so a load-more page's rows are what
                    // it adds; fewer than a page stops load-more, and a refresh starts paging again.
                    if (message.getQuery() != null) {
                        // With a page size of 20 and 40 rows shown, a reply cursor of 52 rows adds
                        // only 12 rows and stops paging, while a reply of 60 rows keeps it on.
                        needToLoadMore = message.isRefresh()
                                || c.getCount() - cursorAdapter.getCount() >= Constant.getNumberOfItems();
                    }
                    // The count difference above is taken before this swap, while the adapter
                    // still holds the old cursor.
                    cursorAdapter.swapCursor(message.getCursor());
                }
            } else if (message.getVos() != null) {
                if (listAdapter == null) {
                    // The first value-object page creates the adapter, and its size alone decides
                    // whether paging continues.
                    listAdapter = new ContentListAdapter(mActivity, message.getVos());
                    listAdapter.setDelegate(this);
                    if (listView != null) {
                        listView.setAdapter(listAdapter);
                    }
                    if (savedListView != null) {
                        savedListView.setAdapter(listAdapter);
                    }
                    needToLoadMore = message.getVos().size() >= Constant.getNumberOfItems();

                } else {
                    ArrayList<ValueObject> lvo = message.getVos();
                    if (lvo != null) {
                        // A refresh, or any reply for the saved feed, replaces the data; a
                        // load-more page is appended after the rows already shown.
                        if (message.isRefresh() || feedKey.equals("saved")) {
                            listAdapter.updateData(lvo);
                        } else {
                            listAdapter.appendData(lvo);
                        }
                        // A page shorter than Constant.getNumberOfItems() stops further load-more.
                        // With a page size of 20, a page of 12 sets needToLoadMore false and a
                        // full page of 20 keeps it true. The first page is checked above.
                        if (lvo.size() < Constant.getNumberOfItems()) {
                            needToLoadMore = false;
                        } else {
                            needToLoadMore = true;
                        }
                    }
                }
            } else {

                // A reply with neither a cursor nor a value list replaces the list with the
                // no-item message.
                showMessageView(MessageView.MESSAGE_TYPE_NO_ITEM);
            }
            // Runs after every applied reply so the footer follows the new row count and the new
            // needToLoadMore.
            checkFooter();
            // The saved list shows MESSAGE_TYPE_NO_SAVED instead of the list when it has no adapter or no
            // rows.
            if (savedListView != null) {
                if (savedListView.getAdapter() == null) {
                    showMessageView(MessageView.MESSAGE_TYPE_NO_SAVED);
                } else if (savedListView.getAdapter().getCount() == 0) {
                    showMessageView(MessageView.MESSAGE_TYPE_NO_SAVED);
                } else {
                    hideMessageView();
                }
            }

        }

    }

    /**
     * Requests the next page, skipping the rows already shown. Only a successful reply is applied;
     * a failed one just clears isLoadingMore, so a later scroll can try again.
     */
    public void loadMore() {
        if (!isLoadingMore && !isLoading && isReady && !feedKey.equals("saved")) {
            isLoadingMore = true;
            final UUID req_id = UUID.randomUUID();
            String ob = null;
            if (feedKey.equals("popular")) {
                ob = "fistats";
            }
            FeedDataService.getInstance().updateFeed(feedKey, generateQuery(false), req_id, isSearch ? false : true, false, ob, new MessageObserver() {

                @Override
                public void updateWithMessage(Observable arg0, Message message) {
                    // The comparison starts from req_id, so a reply whose request id is null
                    // simply fails to match.
                    if (req_id.equals(message.getRequest_id())) {
                        isLoadingMore = false;
                        if (message.isSuccess()) {
                            updateListWithMessage(message);
                        }
                        FeedDataService.getInstance().deleteObserver(this);
                    }
                }
            });
        }
    }

    /**
     * Builds the query string for one page. A refresh always starts at skip=0. A load-more skips
     * the rows already shown, counted from the list adapter in search mode and from the cursor
     * adapter otherwise. Example with authors 5 and 9, page size 20 and 40 rows shown:
     * "&author_ids[]=5&author_ids[]=9&limit=20&skip=40". A search refresh gives
     * "query=term&limit=20&skip=0", the term URL-encoded. An author or topic list that is
     * non-null but empty still adds a lone "&".
     */
    public String generateQuery(boolean refresh) {
        String query = "";
        if (refresh) {
            String query_params = "";
            // Search, author and topic prefixes are exclusive, checked in that order; every other
            // feed sends only limit and skip.
            if (isSearch) {
                query_params += "query=" + Uri.encode(searchTerm)+"&";
            }
            else if(isAuthor){

                ArrayList<AuthorVO> auth = UserDataService.getInstance().getAuthors();

                if(auth != null){
                    for (int i  = 0; i < auth.size();i++){
                        AuthorVO avo = auth.get(i);
                        query_params += "&author_ids[]="+avo.getAuthorId()   ;
                    }
                    query_params += "&";
                }
            }else if(isTopic){
                ArrayList<TopicVO> topics = UserDataService.getInstance().getTopics();

                if(topics != null){
                    for (int i  = 0; i < topics.size();i++){
                        TopicVO tvo = topics.get(i);
                        query_params += "&topic_ids[]="+tvo.getTopicId()   ;
                    }
                    query_params += "&";
                }

            }
            query = query_params + "limit=" + Constant.getNumberOfItems() + "&skip=0";
        } else {
            int numberOfItems=0;
            if (isSearch) {
                // Search counts the rows in the value-object list and other feeds count the cursor
                // rows; with no adapter yet the count is 0, giving skip=0.
                numberOfItems = listAdapter == null ? 0 : listAdapter.getCount();
            } else {
                numberOfItems = cursorAdapter == null ? 0 : cursorAdapter.getCount();
            }
            String query_params = "";
            if (isSearch) {
                query_params += "query=" + Uri.encode(searchTerm)+"&";
            }
            else if(isAuthor){

                ArrayList<AuthorVO> auth = UserDataService.getInstance().getAuthors();

                if(auth != null){
                    for (int i  = 0; i < auth.size();i++){
                        AuthorVO avo = auth.get(i);
                        query_params += "&author_ids[]="+avo.getAuthorId()   ;
                    }
                    query_params += "&";
                }
            }
            else if(isTopic){
                ArrayList<TopicVO> topics = UserDataService.getInstance().getTopics();

                if(topics != null){
                    for (int i  = 0; i < topics.size();i++){
                        TopicVO tvo = topics.get(i);
                        query_params += "&topic_ids[]="+tvo.getTopicId()   ;
                    }
                    query_params += "&";
                }

            }
            query = query_params + "limit=" + Constant.getNumberOfItems() + "&skip=" + numberOfItems;
        }
        return query;
    }

    /**
     * Loads the feed when the list is shown. It first reports the screen to ads, crash logging and
     * tracking under one random id, then takes one of three paths: search, saved, or cached feed
     * followed by a network refresh if needed.
     */
    public void updateDetail() {
        String temp_uid = UUID.randomUUID().toString();
        mActivity.refreshAds(this.feedKey, null, false, temp_uid);
        Crashlytics.setString("RIVER_NAME", feedKey + "TEMP_UID: " + temp_uid);
        TrackingHelper.trackListAppState(this.feedKey, temp_uid);
        String ob = null;
        if (feedKey.equals("popular")) {
            ob = "fistats";
        }
        // A search only runs when no results are shown yet, so returning to a filled search list
        // does not fetch again; this path shows a loading dialog and collapses the search view
        // once results arrive.
        if (isSearch) {
            if (listAdapter == null || listAdapter.getCount() <= 0) {
                final UUID req_id = UUID.randomUUID();

                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        listView.setRefreshing();
                    }
                });
                mActivity.showDialog(getResources().getString(R.string.loading));
                // The ordering argument is always null for a search, whatever the feed key.
                FeedDataService.getInstance().updateFeed(feedKey, generateQuery(true), req_id, !isSearch ? true : false, true, null,
                        new MessageObserver() {

                            @Override
                            public void updateWithMessage(Observable arg0, Message message) {
                                if (message.getRequest_id().equals(req_id)) {
                                    isLoading = false;
                                    updateListWithMessage(message);
                                    mActivity.hideDialog();
                                    needToRefresh = true;
                                    FeedDataService.getInstance().deleteObserver(this);
                                    lastUpdate = FeedDataService.getInstance().getLastUpdateForFeed(feedKey);
                                    listView.onRefreshComplete();
                                    // For a search, isReady becomes true only here, which enables
                                    // load-more from this point on.
                                    isReady = true;
                                    mActivity.collapseSearchView();
                                }

                            }
                        });
            }
        } else if (feedKey.equals("saved")) {
            // Saved items come from getFavouriteItems in a single reply, with no limit or skip.
            final UUID req_id = UUID.randomUUID();
            FeedDataService.getInstance().getFavouriteItems(req_id, new MessageObserver() {

                @Override
                public void updateWithMessage(Observable arg0, Message message) {
                    if (message.getRequest_id().equals(req_id)) {
                        isLoading = false;
                        updateListWithMessage(message);
                        FeedDataService.getInstance().deleteObserver(this);
                        mActivity.collapseSearchView();
                    }
                }
            });

        } else {
            final UUID req_id = UUID.randomUUID();
            // An author or topic feed whose list in UserDataService is empty shows MESSAGE_TYPE_NO_AUTHOR
            // or MESSAGE_TYPE_NO_TOPIC instead of requesting.
            if (isAuthor) {
                // An empty author or topic list shows its message and returns before any request
                // is made; a non-empty one brings the list back into view.
                if (UserDataService.getInstance().getAuthors().size() == 0) {
                    showMessageView(MessageView.MESSAGE_TYPE_NO_AUTHOR);
                    return;
                } else {
                    hideMessageView();

                }
            }
            if (isTopic) {
                if (UserDataService.getInstance().getTopics().size() == 0) {
                    showMessageView(MessageView.MESSAGE_TYPE_NO_TOPIC);
                    return;
                } else {
                    hideMessageView();

                }
            }

            // Shows the cached feed first. This observer does not compare request ids, so it acts
            // on the first reply that reaches it and then unregisters.
            FeedDataService.getInstance().getFeed(feedKey, req_id, ob, new MessageObserver() {

                @Override
                public void updateWithMessage(Observable arg0, Message message) {
                    updateListWithMessage(message);
                    FeedDataService.getInstance().deleteObserver(this);
                    lastUpdate = FeedDataService.getInstance().getLastUpdateForFeed(feedKey);

                    // With no stored update time the feed has never been fetched, so the else
                    // branch goes to the network without checking its age.
                    if (lastUpdate != null) {
                        // Refresh from the network when the cached feed is older than 30 minutes
                        long diff = new Date().getTime() - lastUpdate.getTime();
                        // Thirty minutes is 1,800,000 ms. A feed updated 45 minutes ago (2,700,000
                        // ms) is refreshed; one updated 10 minutes ago only marks the view ready.
                        if (diff > 1000 * 60 * 30) {
                            // If a load is already running, no refresh starts here and isReady is
                            // left unchanged.
                            if (!isLoadingMore && !isLoading) {
                                isLoading = true;
                                final UUID req_id = UUID.randomUUID();
                                String ob = null;
                                if (feedKey.equals("popular")) {
                                    ob = "fistats";
                                }

                                mActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        listView.setRefreshing();
                                    }
                                });

                                FeedDataService.getInstance().updateFeed(feedKey, generateQuery(true), req_id, !isSearch ? true : false,
                                        true, ob, new MessageObserver() {

                                            @Override
                                            public void updateWithMessage(Observable arg0, Message message) {
                                                if (message.getRequest_id().equals(req_id)) {
                                                    isLoading = false;
                                                    updateListWithMessage(message);
                                                    needToRefresh = true;
                                                    FeedDataService.getInstance().deleteObserver(this);
                                                    lastUpdate = FeedDataService.getInstance().getLastUpdateForFeed(feedKey);
                                                    listView.onRefreshComplete();
                                                    isReady = true;

                                                }

                                            }
                                        });

                            }

                        } else {
                            isReady = true;
                        }
                    } else {
                        if (!isLoadingMore && !isLoading) {
                            isLoading = true;
                            final UUID req_id = UUID.randomUUID();
                            String ob = null;
                            if (feedKey.equals("popular")) {
                                ob = "fistats";
                            }
                            listView.setRefreshing();

                            FeedDataService.getInstance().updateFeed(feedKey, generateQuery(true), req_id, !isSearch ? true : false, true,
                                    ob, new MessageObserver() {

                                        @Override
                                        public void updateWithMessage(Observable arg0, Message message) {
                                            if (message.getRequest_id().equals(req_id)) {
                                                isLoading = false;
                                                updateListWithMessage(message);
                                                needToRefresh = true;
                                                FeedDataService.getInstance().deleteObserver(this);
                                                lastUpdate = FeedDataService.getInstance().getLastUpdateForFeed(feedKey);
                                                listView.onRefreshComplete();
                                                isReady = true;
                                            }

                                        }
                                    });
                        }

                    }
                }

            });

        }

    }

    public String getFeedKey() {
        return feedKey;
    }

    public void setFeedKey(String feedKey) {
        this.feedKey = feedKey;
    }

    /**
     * A null selection means nothing is selected; otherwise contains decides through equals.
     */
    @Override
    public boolean isItemSelected(Object item) {
        return (selectedRows == null ? false : selectedRows.contains(item));
    }

    /**
     * Always false, so the adapters never mark any row as already shown.
     */
    @Override
    public boolean isItemShowed(Object item) {
        return false;
    }

    /**
     * Called when the list leaves the screen; drops any selection together with its action mode.
     */
    public void viewDidDisappear() {
        removeAllSelectedStory();
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared on reattach so that replies arriving from then on are applied to the list again.
        isDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the selection here ends any open action mode together with the list, and
        // isDetached then makes updateListWithMessage ignore replies that arrive late.
        removeAllSelectedStory();

        isDetached = true;
    }
}
