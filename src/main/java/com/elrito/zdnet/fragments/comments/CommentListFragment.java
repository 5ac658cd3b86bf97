/*
 * Shows the comments of one story in a pull-to-refresh list and lets the user vote on, flag, reply
 * to and write comments. Comments load in pages through FeedDataService: onResume calls
 * updateDetail for the first page, a pull-down calls refreshListView, and scrolling near the end
 * calls loadMore, which skips the rows already shown. The flags isLoading, isLoadingMore, isReady
 * and needToLoadMore are shared by these three paths so loads don't overlap and paging stops once
 * a page comes back short. The story must be set with setStory before the fragment resumes,
 * because queries, tracking and the composer read it. Votes and flags run as AsyncTasks that call
 * a JSON endpoint and, on success, mark the matching comment in the adapter.
 */
package com.elrito.zdnet.fragments.comments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrito.zdnet.BuildConfig;
import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;
import com.elrito.zdnet.adapters.BaseListAdapter;
import com.elrito.zdnet.dialogs.AlertDialogListener;
import com.elrito.zdnet.fragments.articlelist.MessageView;
import com.elrito.zdnet.model.Constant;
import com.elrito.zdnet.model.UserDataService;
import com.elrito.zdnet.model.VOs.CommentVO;
import com.elrito.zdnet.model.VOs.StoryDetailVO;
import com.elrito.zdnet.model.feedParsing.FeedDataService;
import com.elrito.zdnet.model.feedParsing.FeedUtils;
import com.elrito.zdnet.model.feedParsing.ValueObject;
import com.elrito.zdnet.model.utils.Message;
import com.elrito.zdnet.model.utils.MessageObserver;
import com.elrito.zdnet.utils.BaseFragment;
import com.elrito.zdnet.utils.TrackingHelper;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.Toast;

public class CommentListFragment extends BaseFragment {
	
	
	/**
	 * Carries the clicked comment into a vote or flag task and brings the parsed server reply back
	 * to onPostExecute; result stays false unless the reply's status is exactly "success".
	 */
	private class ActionResult{
		public String message;
		public boolean result;
		public int count;
		public CommentVO comment;
	}

	/**
	 * Row listeners are attached once per inflated row and look up their comment through the
	 * button's tag at click time, so a recycled row acts on whatever position it currently shows.
	 */
	private class CommentListAdapter extends BaseListAdapter{
		
		public CommentListAdapter(Activity _context) {
			super(_context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			if (convertView == null) {
				vi = inflater.inflate(R.layout.adapter_comment_cell, null);
				holder = new ViewHolder();
				
				holder.titleTv = (TextView) vi.findViewById(R.id.commentCell_title);
				holder.textTv = (TextView) vi.findViewById(R.id.commentCell_content);
				holder.thumbImg = (ImageView) vi.findViewById(R.id.commentCell_image);
				holder.authorTv = (TextView) vi.findViewById(R.id.commentCell_authorText);
				holder.dateTv = (TextView) vi.findViewById(R.id.commentCell_pub);
				holder.voteBtn = (Button) vi.findViewById(R.id.commentCell_vote);
				holder.replyBtn = (Button) vi.findViewById(R.id.commentCell_reply);
				holder.flagBtn = (Button) vi.findViewById(R.id.commentCell_flag);
				holder.mainContainer = (RelativeLayout) vi.findViewById(R.id.commentCell_container);
				holder.separator = (LinearLayout) vi.findViewById(R.id.commentCell_line);
				
				holder.flagBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tag is the row position plus 1000, set further down in getView;
						// subtracting gives back the adapter index, e.g. tag 1003 becomes position
						// 3.
						int index = (Integer) v.getTag();
						index -= 1000;
						
						final CommentVO cvo = (CommentVO) mAdapter.getItem(index);
						
						// The button is marked selected before the server answers; the later
						// notifyDataSetChanged rebinds it from isAlreadyFlagged, so a failed flag
						// clears the mark again.
						v.setSelected(true);
						flagComment(cvo);
					}
				});
				
				vi.setTag(holder);
				
				holder.replyBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						index -= 1000;
						
						final CommentVO cvo = (CommentVO) mAdapter.getItem(index);
						
						// A logged-in user goes straight to the composer with this comment's id as
						// the parent; otherwise the composer opens only after the login dialog
						// finishes, and cancelling does nothing.
						if (UserDataService.getInstance().isLogedIn()) {
							mContext.showMessageComposer(story.getStoryId(), cvo.getCommentId());	
		                } else {
		                	mContext.showLoginDialog(new AlertDialogListener() {
		                        @Override
		                        public void onFinishEditDialog(DialogFragment dialog) {
		                            mContext.showMessageComposer(story.getStoryId(), cvo.getCommentId());
		                            dialog.dismiss();
		                        }

		                        @Override
		                        public void onCancel(DialogFragment dialog) {
		                        }
		                    });
		                }
					}
				});
				
				holder.voteBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						index -= 1000;
						
						final CommentVO cvo = (CommentVO) mAdapter.getItem(index);
						
						v.setSelected(true);
							voteComment(cvo);
					}
				});
				
				vi.setTag(holder);
			}
			else
				holder = (ViewHolder)vi.getTag();

			// Everything below runs for both fresh and recycled rows, so every field is rewritten
			// and no value from an earlier comment stays visible.
			CommentVO element = (CommentVO) getItem(position);		
			
			imageLoader.DisplayImage(element.getImgUrl(), holder.thumbImg);
			holder.titleTv.setText(element.getTitle());
			holder.textTv.setText(element.getText());
			holder.authorTv.setText(element.getAuthor());
			Date d = element.getPubDate();
			// A null date blanks the text so a recycled row does not keep the previous comment's
			// date.
			if (d != null) {		
				holder.dateTv.setText(getResources().getString(R.string.published) + " " + sdf.format(d));
			} else {
				holder.dateTv.setText("");
			}
			
			// All three buttons get the same offset tag that the click handlers above undo.
			holder.flagBtn.setTag(position + 1000);
			holder.voteBtn.setTag(position + 1000);
			holder.replyBtn.setTag(position + 1000);
			
			// Zero or a negative count shows just the singular word, 1 shows "1" plus the
			// singular, and 2 or more shows the count plus the plural, e.g. "5" and the plural
			// word.
			int votes = element.getVote();
			if (votes>0) {
				if (votes>1)
					holder.voteBtn.setText(votes+" "+getResources().getString(R.string.votes));
				else
					holder.voteBtn.setText(votes+" "+getResources().getString(R.string.vote));
			}
			else
				holder.voteBtn.setText(getResources().getString(R.string.vote));
				
			holder.voteBtn.setSelected(element.isAlreadyVoted());
				
				// Flagging is offered only to logged-in users; the button is hidden for everyone
				// else.
				if (UserDataService.getInstance().isLogedIn()) {
					holder.flagBtn.setVisibility(View.VISIBLE);
				} else {
					holder.flagBtn.setVisibility(View.GONE);
				}
				
				
			holder.flagBtn.setSelected(element.isAlreadyFlagged());
				
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mainContainer.getLayoutParams();
			
			int margin = Math.round(getResources().getDimension(R.dimen.message_margin));
			
			// The left margin grows with the comment's level to indent replies: left =
			// message_left_margin × level + message_margin, e.g. 20 px × 2 + 8 px = 48 px for a
			// level-2 reply.
			params.setMargins(Math.round(getResources().getDimension(R.dimen.message_left_margin)) * element.getLevel() + margin, margin, margin, margin);
			
			return vi;
		}	
	}

	/**
	 * The vote and flag endpoints differ only in content_type; the comment id is appended to the
	 * end of either URL.
	 */
	private static final  String K_VOTE_URL = BuildConfig.BASE_URL + "/api/v1/member/post_vote.json/?content_type=up&asset_id=";
	private static final  String K_FLAG_URL = BuildConfig.BASE_URL + "/api/v1/member/post_vote.json/?content_type=flag&asset_id=";
	
	private PullToRefreshListView listView;
	
	private CommentListAdapter mAdapter;
	private MainActivity mContext;
	
	private String feedKey;
	
	private View footerView;
	private MessageView mMessage;
	
	private SimpleDateFormat sdf;
	
	private boolean isLoading;
	/**
	 * Stays false until the first updateDetail answer arrives; scroll paging and pull-to-refresh
	 * both wait for it.
	 */
	private boolean isReady = false;
	private boolean isLoadingMore;
	private boolean needToLoadMore = true;	// indica si hay mas comments o no
	private int visibleThreshold = 1; 		// cantidad de celdas faltantes para cargar mas
	/**
	 * Set after a scroll-triggered loadMore so staying near the end doesn't fire again; cleared
	 * once the user scrolls back more than two rows from the end.
	 */
	private boolean blockLoadMore;		
	private StoryDetailVO story;
	
	public String getFeedKey() {
		return feedKey;
	}

	public void setFeedKey(String feedKey) {
		this.feedKey = feedKey;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must be a MainActivity; any other activity fails this cast.
		mContext = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onWritePressed() {
		// Same login gate as the reply button, but with a null parent id so the composer starts a
		// top-level comment; the empty view's action button also ends up here.
		if (UserDataService.getInstance().isLogedIn()) {
			mContext.showMessageComposer(story.getStoryId(), null);	
        } else {
        	mContext.showLoginDialog(new AlertDialogListener() {
                @Override
                public void onFinishEditDialog(DialogFragment dialog) {
                    mContext.showMessageComposer(story.getStoryId(), null);
                    dialog.dismiss();
                }

                @Override
                public void onCancel(DialogFragment dialog) {
                }
            });
        }
		
	}
	
	@SuppressLint("SimpleDateFormat") 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Uses the default pattern and locale; the adapter formats publication dates with it.
		sdf = new SimpleDateFormat();
		
		final View view = inflater.inflate(R.layout.fragment_comment_list, container, false);
		
		listView = (PullToRefreshListView) view.findViewById(R.id.commentView_listView);
		
		
		// Acts as the list's empty view and stays hidden until the first load answers, so the "no
		// comments" message doesn't appear while loading.
		mMessage = new MessageView(mContext);
    	mMessage.initView();
    	mMessage.setMessageType(MessageView.MESSAGE_TYPE_NO_COMMENT);
    	mMessage.setVisibility(View.GONE);
    	mMessage.setListener(new MessageView.MessageListener() {
			
			@Override
			public void actionButtonPressed() {
				onWritePressed();
			}
		});
    	listView.setEmptyView(mMessage);
		
		mAdapter = new CommentListAdapter(mContext);
	
		listView.setAdapter(mAdapter);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Paging needs more pages, a finished first load and at least one row, and no
				// other load in progress.
				if (!needToLoadMore || !isReady) return;
				if (totalItemCount==0) return;
				
				if(!isLoadingMore && !isLoading) {
					// Near-end test, e.g. 20 rows total, 8 visible, first visible 11: 20 − 8 = 12
					// ≤ 11 + 1, so the next page is requested.
					if ( (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && blockLoadMore==false) {
						loadMore();
						blockLoadMore = true;
					}
				}
				
				// With the same 20 and 8, the block clears once the first visible row drops below
				// 10.
				if (firstVisibleItem < (totalItemCount - visibleItemCount - 2))
					blockLoadMore = false;
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshListView();
			}	
		});
		
		// The footer is added after the adapter; checkFooter decides whether it shows.
		footerView = inflater.inflate(R.layout.list_footer);
		listView.getRefreshableView().addFooterView(footerView);
		
		checkFooter();
		
		return view;
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// Turns ads back on, undoing the toggleAds(false) done in onResume.
		mContext.toggleAds(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		
		
		mContext.showMessageIcon(false);	
		mContext.showListIcon(false);
		mContext.showWriteIcon(true);
		mContext.showSendIcon(false);
		mContext.showSettingsIcon(true);
		
		mContext.toggleAds(false);

		// Reads story, so setStory must already have been called.
		TrackingHelper.trackCommentList("comments", story, feedKey);

		
		
		
		// Each resume reloads the first page and replaces whatever the adapter held.
		updateDetail();
		
		
		
	}
	
	/**
	 * Shows the footer when there are items and more pages remain. Hides it when the adapter is
	 * missing or empty, or after the last page.
	 */
	private void checkFooter() {
		if (mAdapter!=null) {
			if (mAdapter.getCount()>0) {
				footerView.setVisibility(needToLoadMore ? View.VISIBLE : View.GONE);
				
			} else {
				footerView.setVisibility(View.GONE);
			}
		} else {
			footerView.setVisibility(View.GONE);
		}
	}
	
	private void voteComment(CommentVO cvo){
		ActionResult ar = new ActionResult();
		ar.comment = cvo;
    	VoteTask v = new VoteTask();
    	v.execute(ar);
	}
	
	private  class VoteTask extends AsyncTask<ActionResult, Integer, ActionResult>{
		@Override
		protected ActionResult doInBackground(ActionResult... params) {
			// The same ActionResult passed in is filled and returned, so the comment reference
			// reaches onPostExecute unchanged.
			ActionResult result = params[0];
			String commentId = result.comment.getCommentId();
			String url = (K_VOTE_URL + commentId);
					
			
			try {
				HttpEntity httpEntity = FeedUtils.getIs(url);
				// A missing entity is turned into an IOException so the catch below reports it
				// like any other network failure.
				if (httpEntity == null) throw new IOException("No connection");
				InputStream is = httpEntity.getContent();
				if (is!=null) {
					JsonReader reader = new JsonReader( new InputStreamReader(is));
		
					// Only the "result" object is read; inside it, message, status and count are
					// taken when they have the expected token type, and every other value is
					// skipped so the reader stays aligned.
					if (FeedUtils.findObject(reader, "result")) {
						reader.beginObject();
		
		 				while (reader.hasNext()) {
		 					String name = "";
		 					if (reader.peek() == JsonToken.NAME)
		 						name = reader.nextName();
		 					
		 					if (reader.peek()==JsonToken.STRING && name.equals("message")) {
		 						result.message = reader.nextString();
		 					}else 
		 					if (reader.peek()==JsonToken.STRING && name.equals("status")) {
		 						String t = reader.nextString();
		 						if (t.equals("success"))
		 							result.result=true;
		 						else
		 							result.result=false;
		 					}else
		 					if (reader.peek()==JsonToken.NUMBER && name.equals("count")) {
		 						result.count = reader.nextInt();
		 					}else{
		 						reader.skipValue();
		 					}
		 				}
		 				reader.endObject();
					}
					// The content is consumed only when parsing finished without an exception.
					httpEntity.consumeContent();
				}	
			} catch (IOException e) {
				result.result = false;
				result.message = "Network Error Messages";
			} 
		return result;
		}
		
		@Override
		protected void onPostExecute(ActionResult result) {
			Toast.makeText(mContext, result.message, Toast.LENGTH_LONG).show();
			ArrayList<ValueObject> items = mAdapter.getListElements();
			// indexOf compares with equals; if the list was reloaded since the click and the
			// comment isn't found, only the redraw below happens.
			int ind = items.indexOf(result.comment);
			
			if (ind>=0 && ind< items.size()){
				CommentVO tmpCVO = (CommentVO) items.get(ind);
				// The count goes up locally once, only on a successful reply for a comment not
				// already voted, so a repeated tap can't add a second vote.
				if (!tmpCVO.isAlreadyVoted() && result.result) {
					tmpCVO.setAlreadyVoted(true);
					tmpCVO.setVote(tmpCVO.getVote() + 1);
				}
			}
			
			mAdapter.notifyDataSetChanged();
			
			// Called after every vote reply, whether it succeeded or not.
			UserDataService.getInstance().saveSession();
			
			super.onPostExecute(result);
		}
	}

	private void flagComment(CommentVO cvo){
		ActionResult ar = new ActionResult();
		ar.comment = cvo;
    	FlagTask v = new FlagTask();
    	
    	v.execute(ar);
	}
	
	/**
	 * Parses the reply exactly like VoteTask; on success it only marks the comment flagged and
	 * leaves the vote count alone.
	 */
	private  class FlagTask extends AsyncTask<ActionResult, Integer, ActionResult>{
		@Override
		protected ActionResult doInBackground(ActionResult... params) {
			ActionResult result = params[0];
			String commentId = result.comment.getCommentId();
			String url = (K_FLAG_URL + commentId);
					
			
			try {
				HttpEntity httpEntity  = FeedUtils.getIs(url);
				if (httpEntity == null) throw new IOException("No connection");
				InputStream is = httpEntity.getContent();
				if (is!=null) {
					JsonReader reader = new JsonReader( new InputStreamReader(is));
		
					if (FeedUtils.findObject(reader, "result")) {
						reader.beginObject();
		
		 				while (reader.hasNext()) {
		 					String name = "";
		 					if (reader.peek() == JsonToken.NAME)
		 						name = reader.nextName();
		 					
		 					if (reader.peek()==JsonToken.STRING && name.equals("message")) {
		 						result.message = reader.nextString();
		 					}else 
		 					if (reader.peek()==JsonToken.STRING && name.equals("status")) {
		 						String t = reader.nextString();
		 						if (t.equals("success"))
		 							result.result=true;
		 						else
		 							result.result=false;
		 					}else
		 					if (reader.peek()==JsonToken.NUMBER && name.equals("count")) {
		 						result.count = reader.nextInt();
		 					}else{
		 						reader.skipValue();
		 					}
		 				}
		 				reader.endObject();
					}
					httpEntity.consumeContent();
				}	
			} catch (IOException e) {
				result.result = false;
				result.message = "Network Error Messages";
			} 
		return result;
		}
		
		@Override
		protected void onPostExecute(ActionResult result) {
			Toast.makeText(mContext, result.message, Toast.LENGTH_LONG).show();
			ArrayList<ValueObject> items = mAdapter.getListElements();
			int ind = items.indexOf(result.comment);
			
			if (ind>=0 && ind< items.size()){
				CommentVO tmpCVO = (CommentVO) items.get(ind);
				if (!tmpCVO.isAlreadyFlagged() && result.result) {
					tmpCVO.setAlreadyFlagged(true);
				}
			}
			
			mAdapter.notifyDataSetChanged();
			
			UserDataService.getInstance().saveSession();
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Ignored while another load is running or before the first load has completed; the pull's
	 * spinner then ends at once.
	 */
	private void refreshListView(){
		if(isLoadingMore || isLoading || !isReady) {
			listView.onRefreshComplete();
			return;
		}
		// Set before the request so scroll paging and other loads hold off until the answer.
		isLoading = true;
		// The random id ties the answer to this request; the observer ignores messages with any
		// other id and removes itself once its own arrives.
		final UUID req_id = UUID.randomUUID();
		String ob=null;
		
		listView.setRefreshing();
		FeedDataService.getInstance().updateFeed("t_comment", generateQuery(true), req_id, false, true, ob, new MessageObserver(){

			@Override
			public void updateWithMessage(Observable observable, Message message) {
				if (message.getRequest_id().equals(req_id)) {
										
					isLoading = false;
					ArrayList<ValueObject> items = message.getVos();
					
					listView.onRefreshComplete();
					if (items!=null) {					
						mAdapter.updateData(items);
						// A page shorter than the limit means there are no more, e.g. limit 20 and
						// 7 rows back sets needToLoadMore to false; a null list leaves the flag as
						// it was.
						if (items.size()<Constant.getNumberOfItems()) {
							needToLoadMore =false;
						} else {
							needToLoadMore =true;
						}	
					}
					checkFooter();
					FeedDataService.getInstance().deleteObserver(this);
				}
			}});
	
	}

	public void updateDetail(){
		// Unlike refreshListView and loadMore, this does not check for a running load; it also
		// shows a blocking loading dialog until the answer arrives.
		isLoading = true;
		final UUID req_id = UUID.randomUUID();
		String ob=null;
		
		listView.setRefreshing();
		mContext.showDialog(getResources().getString(R.string.loading));
		mMessage.setVisibility(View.GONE);
		
		FeedDataService.getInstance().updateFeed("t_comment", generateQuery(true), req_id, false, true, ob, new MessageObserver(){

			@Override
			public void updateWithMessage(Observable observable, Message message) {
				if (message.getRequest_id().equals(req_id)) {
					mContext.hideDialog();
					// The empty view is allowed to show only now; the list displays it only when
					// the adapter has no rows.
					mMessage.setVisibility(View.VISIBLE);
					isLoading = false;
					ArrayList<ValueObject> items = message.getVos();
					
					if (items!=null) {					
						mAdapter.updateData(items);
						if (items.size()<Constant.getNumberOfItems()) {
							needToLoadMore =false;
						} else {
							needToLoadMore =true;
						}	
					}
					listView.onRefreshComplete();
					// From here on, pull-to-refresh and scroll paging are allowed.
					isReady = true;
					checkFooter();
					FeedDataService.getInstance().deleteObserver(this);
				}
			}});
	}
	
	private void loadMore() {
		if(isLoadingMore || isLoading) return;
		if (!isReady) return;
		isLoadingMore =true;
		
		final UUID req_id = UUID.randomUUID();
		String ob=null;
		
		// The query skips the rows already in the adapter, and the answer is appended instead of
		// replacing the list.
		FeedDataService.getInstance().updateFeed("t_comment", generateQuery(false), req_id, false, false, ob, new MessageObserver(){

			@Override
			public void updateWithMessage(Observable observable, Message message) {
				if (req_id.equals(message.getRequest_id())) {
										
					isLoadingMore = false;
					ArrayList<ValueObject> items = message.getVos();
					
					if (items!=null) {					
						mAdapter.appendData(items);
						if (items.size()<Constant.getNumberOfItems()) {
							needToLoadMore =false;
						} else {
							needToLoadMore =true;
						}	
					}
					
					checkFooter();
					
					FeedDataService.getInstance().deleteObserver(this);
				}
			}});
	}
	
	
	/**
	 * Example: story id 42, page size 20 and 35 rows loaded give "story_id=42&limit=20&skip=35"
	 * for load more, and "story_id=42&limit=20&skip=0" for refresh; a null story fails here.
	 */
	public String generateQuery( boolean refresh){
		String q;
		// 1) si es refresh, cargamos el listado desde 0
		if (refresh)
		{
			q = "story_id="+story.getStoryId();
			q += "&limit="+Constant.getNumberOfItems()+"&skip=0";
			
			
			
		} else {
			
			// 2) si es load more, entonces saltear los items cargados
			int numberOfItems;
			
			if (mAdapter == null) numberOfItems = 0;
			else numberOfItems = mAdapter.getCount();
			
			q = "story_id="+story.getStoryId();
				
			q += "&limit="+Constant.getNumberOfItems()+"&skip="+numberOfItems;
			
			
		}
		
		return q;
	}

	
	/**
	 * Caches a row's views so getView looks them up only when a row is first inflated.
	 */
	private static class ViewHolder{
		public TextView titleTv;
		public TextView textTv;
		public ImageView thumbImg;
		public TextView authorTv;
		public TextView dateTv;
		public Button flagBtn;
		public Button replyBtn;
		public Button voteBtn;
		public LinearLayout separator;
		public RelativeLayout mainContainer;
	}

	public StoryDetailVO getStory() {
		return story;
	}

	/**
	 * Must be called before the fragment resumes, because onResume loads comments for this story.
	 */
	public void setStory(StoryDetailVO story) {
		this.story = story;
	}

}
