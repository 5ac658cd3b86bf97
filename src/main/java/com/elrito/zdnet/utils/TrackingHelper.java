/*
 * Builds and sends analytics hits through the shared ADMS_Measurement instance for app screens and
 * actions: feed lists, story views, gallery and carousel pages, video, comments, plain pages and
 * social shares. configureAppMeasurement sets logging, SSL and the report suite and server, and
 * startActivity and stopActivity hand an activity's start and stop to the same shared instance.
 * Each track method follows the same steps: clear the shared variables, fill the channel,
 * hierarchy, props and eVars common to every hit plus those for its content, then send either a
 * named app state or, for shares, an event. All state lives in the library's singleton, so each
 * call must set everything it needs after clearing.
 */
package com.elrito.zdnet.utils;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.elrito.zdnet.model.UserDataService;
import com.elrito.zdnet.model.VOs.StoryDetailVO;

import java.util.Hashtable;

/**
 * The lint suppression covers the String.format calls in this class, which build state names
 * without an explicit Locale.
 */
@SuppressLint("DefaultLocale")
public class TrackingHelper {
	/**
	 * Host and report suite id handed to configureMeasurement; hits go to this host over SSL once
	 * configuration has run.
	 */
	private static final String TRACKING_SERVER = "metrics.tracking.example";
	private static final String TRACKING_RSID = "YOUR_REPORT_SUITE_ID";

	/**
	 * Passes the activity so the shared instance is obtained with a context; match each call with
	 * stopActivity when the activity stops.
	 */
	public static void startActivity(Activity activity) {
		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(activity);
		measurement.startActivity(activity);
	}

	public static void stopActivity() {
		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
		measurement.stopActivity();
	}

	/**
	 * Must run before any track method, because the report suite and server are set only here.
	 */
	public static void configureAppMeasurement(Activity activity) {
		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(activity);
		measurement.setDebugLogging(false);
		measurement.setSSL(true);
		measurement.configureMeasurement(TRACKING_RSID, TRACKING_SERVER);
	}

	/**
	 * Sends a feed's list screen as app state "zdgl:index:p1:" plus the feed key, e.g. feedKey
	 * "news" gives "zdgl:index:p1:news" and hierarchy "news,index"; uuid goes to prop 24.
	 */
	public static void trackListAppState(String feedKey, String uuid) {
		Hashtable<String, Object> contextData = new Hashtable<String, Object>();
		String appState = String.format("zdgl:index:p1:%s", feedKey);
		ADMS_Measurement am = ADMS_Measurement.sharedInstance();
		// clearVars comes first because the instance is shared: without it, props, products and
		// events from the previous hit, such as a story view's event30, would be sent again with
		// this one.
		am.clearVars();

		am.setChannel(feedKey);
		am.setHier(1, feedKey + ",index");
		am.setProp(1, "zdnet");
		// Each eVar gets "D=cN", naming the prop of the same number instead of repeating its text.
		am.setEvar(1, "D=c1");
		am.setProp(2, UserDataService.getInstance().getSelectedEdition());
		am.setEvar(2, "D=c2");
		am.setProp(3, "native app");
		am.setEvar(3, "D=c3");
		am.setProp(9, "D=User-Agent");
		am.setProp(10, "index");
		am.setEvar(10, "D=c10");
		am.setProp(11, "D=ch+'':''c10'");
		// eVar 15 is set on every branch, to "Authenticated" or the empty string, so each hit
		// states the login status.
		if(UserDataService.getInstance().isLogedIn()){
			am.setEvar(15, "Authenticated");
		} else {
			am.setEvar(15, "");
		}
		am.setEvar(11, "D=ch+'':''c10'");
		am.setProp(24, uuid);
		am.setEvar(24, "D=c24");
		// contextData is never filled, so only the variables set above describe the hit.
		am.trackAppState(appState, contextData);
	}

	/**
	 * The state name joins title, article type and feed key, e.g. title "Hello", type "story",
	 * feed "news" gives "zdgl:Hello:p1:story:news". stvo and its article type must be non-null,
	 * since equals is called on the type below.
	 */
	public static void trackStoryView(StoryDetailVO stvo, String feedKey, String uuid) {
		Hashtable<String, Object> contextData = new Hashtable<String, Object>();
		String appState = String.format("zdgl:%s:p1:%s:%s", stvo.getTitle(), stvo.getArticle_type(), feedKey);
		ADMS_Measurement am = ADMS_Measurement.sharedInstance();
		am.clearVars();

		am.setChannel(feedKey);
		am.setHier(1, String.format("zdgl:%s,%s", feedKey, stvo.getArticle_type()));
		am.setProp(1, "zdnet");
		am.setEvar(1, "D=c1");
		am.setProp(2, UserDataService.getInstance().getSelectedEdition());
		am.setEvar(2, "D=c2");
		am.setProp(3, "native app");
		am.setEvar(3, "D=c3");
		am.setProp(9, "D=User-Agent");
		am.setProp(10, "index");
		am.setEvar(10, "D=c10");
		am.setProp(11, "D=ch+'':''c10'");
		if(UserDataService.getInstance().isLogedIn()){
			am.setEvar(15, "Authenticated");
		} else {
			am.setEvar(15, "");
		}
		am.setEvar(11, "D=ch+'':''c10'");
		// The product string is "zdgl_", then the edition, then the story id with no separator:
		// edition "uk" and id "42" give "zdgl_uk42". Prop 30 repeats the same value.
		am.setProducts("zdgl_" + UserDataService.getInstance().getSelectedEdition() + stvo.getStoryId());
		am.setProp(20, stvo.getTitle());
		am.setEvar(20, "D=c20");
		am.setProp(21, stvo.getTitle());
		am.setEvar(21, "D=c21");
		am.setEvar(22, "D=c22");
		am.setProp(23, stvo.getTopicId());
		am.setEvar(23, "D=c23");
		am.setProp(24, uuid);
		am.setEvar(24, "D=c24");

		am.setProp(30, "zdgl_" + UserDataService.getInstance().getSelectedEdition() + stvo.getStoryId());
		am.setEvar(30, "D=c30");

		// Gallery stories record event32 and every other type records event30. The comparison is
		// case-sensitive, so "Gallery" counts as a non-gallery type.
		if (stvo.getArticle_type().equals("gallery")) {
			am.setEvents("event32");
		} else {
			am.setEvents("event30");
		}
		am.trackAppState(appState, contextData);
	}

	/**
	 * Share hits carry the network name in eVar 40 and are sent through trackEvents("event10")
	 * instead of trackAppState, so no state name is built. Every field comes from the ShareItem
	 * rather than a StoryDetailVO.
	 */
	public static void trackSocialShare(ShareItem item, String sn) {
		ADMS_Measurement am = ADMS_Measurement.sharedInstance();
		am.clearVars();

		am.setChannel(item.getFeedKey());
		am.setHier(1, String.format("zdgl:%s,%s", item.getFeedKey(), item.getArticleType()));
		am.setProp(1, "zdnet");
		am.setEvar(1, "D=c1");
		am.setProp(2, UserDataService.getInstance().getSelectedEdition());
		am.setEvar(2, "D=c2");
		am.setProp(3, "native app");
		am.setEvar(3, "D=c3");
		am.setProp(9, "D=User-Agent");
		am.setProp(10, "index");
		am.setEvar(10, "D=c10");
		am.setProp(11, "D=ch+'':''c10'");
		if(UserDataService.getInstance().isLogedIn()){
			am.setEvar(15, "Authenticated");
		} else {
			am.setEvar(15, "");
		}
		am.setEvar(11, "D=ch+'':''c10'");
		am.setProducts("zdgl_" + UserDataService.getInstance().getSelectedEdition() + item.getArticleId());
		am.setProp(20, item.getTitle());
		am.setEvar(20, "D=c20");
		am.setProp(21, item.getTitle());
		am.setEvar(21, "D=c21");
		am.setEvar(22, "D=c22");

		am.setProp(30, "zdgl_" + UserDataService.getInstance().getSelectedEdition() + item.getArticleId());
		am.setEvar(30, "D=c30");
		am.setEvar(40, sn);

		am.trackEvents("event10");
	}

	/**
	 * page is zero-based: it is raised by one in the state name, so title "Cars" with page 2 gives
	 * "zdgl:Cars:p3:imageGallery". Channel and hierarchy are fixed to imageGallery whatever the
	 * feed.
	 */
	public static void trackSinglePagePhoto(int page, StoryDetailVO stvo, String feedKey) {
		Hashtable<String, Object> contextData = new Hashtable<String, Object>();
		String appState = String.format("zdgl:%s:p%d:imageGallery", stvo.getTitle(), (page + 1), feedKey);
		ADMS_Measurement am = ADMS_Measurement.sharedInstance();
		am.clearVars();

		am.setChannel("imageGallery");
		am.setHier(1, "imageGallery,imageGallery");
		am.setProp(1, "zdnet");
		am.setEvar(1, "D=c1");
		am.setProp(2, UserDataService.getInstance().getSelectedEdition());
		am.setEvar(2, "D=c2");
		am.setProp(3, "native app");
		am.setEvar(3, "D=c3");
		am.setProp(9, "D=User-Agent");
		am.setProp(10, "index");
		am.setEvar(10, "D=c10");
		am.setProp(11, "D=ch+'':''c10'");
		if(UserDataService.getInstance().isLogedIn()){
			am.setEvar(15, "Authenticated");
		} else {
			am.setEvar(15, "");
		}
		am.setEvar(11, "D=ch+'':''c10'");
		am.setProducts("zdgl_" + UserDataService.getInstance().getSelectedEdition() + stvo.getStoryId());
		am.setProp(20, stvo.getTitle());
		am.setEvar(20, "D=c20");
		am.setProp(21, stvo.getTitle());
		am.setEvar(21, "D=c21");
		am.setEvar(22, "D=c22");

		am.setProp(30, "zdgl_" + UserDataService.getInstance().getSelectedEdition() + stvo.getStoryId());
		am.setEvar(30, "D=c30");

		am.setEvents("event32");
		am.trackAppState(appState, contextData);
	}

	/**
	 * The page string fills the channel, both hierarchy levels and the state name: "settings"
	 * gives "zdgl:p1:settings" and hierarchy "settings,settings". No product, story or event
	 * fields are set.
	 */
	public static void trackSinglePage(String page) {
		Hashtable<String, Object> contextData = new Hashtable<String, Object>();
		String appState = "zdgl:p1:" + page;
		ADMS_Measurement am = ADMS_Measurement.sharedInstance();
		am.clearVars();

		am.setChannel(page);
		am.setHier(1, page + "," + page);
		am.setProp(1, "zdnet");
		am.setEvar(1, "D=c1");
		am.setProp(2, UserDataService.getInstance().getSelectedEdition());
		am.setEvar(2, "D=c2");
		am.setProp(3, "native app");
		am.setEvar(3, "D=c3");
		am.setProp(9, "D=User-Agent");
		am.setProp(10, "index");
		am.setEvar(10, "D=c10");
		am.setProp(11, "D=ch+'':''c10'");
		if(UserDataService.getInstance().isLogedIn()){
			am.setEvar(15, "Authenticated");
		} else {
			am.setEvar(15, "");
		}
		am.setEvar(11, "D=ch+'':''c10'");
		am.trackAppState(appState, contextData);
	}

	/**
	 * Carries the same story fields as trackStoryView plus the video value in prop 25 and,
	 * prefixed like the product string, in prop 31: edition "uk" and video "v9" give "zdgl_ukv9".
	 * It always records event52.
	 */
	public static void trackVideoPlayer(StoryDetailVO stvo, String feedKey) {
		Hashtable<String, Object> contextData = new Hashtable<String, Object>();
		String appState = String.format("zdgl:%s:p1:%s:%s", stvo.getTitle(), stvo.getArticle_type(), feedKey);
		ADMS_Measurement am = ADMS_Measurement.sharedInstance();
		am.clearVars();

		am.setChannel(feedKey);
		am.setHier(1, String.format("zdgl:%s,%s", feedKey, stvo.getArticle_type()));
		am.setProp(1, "zdnet");
		am.setEvar(1, "D=c1");
		am.setProp(2, UserDataService.getInstance().getSelectedEdition());
		am.setEvar(2, "D=c2");
		am.setProp(3, "native app");
		am.setEvar(3, "D=c3");
		am.setProp(9, "D=User-Agent");
		am.setProp(10, "index");
		am.setEvar(10, "D=c10");
		am.setProp(11, "D=ch+'':''c10'");
		if(UserDataService.getInstance().isLogedIn()){
			am.setEvar(15, "Authenticated");
		} else {
			am.setEvar(15, "");
		}
		am.setEvar(11, "D=ch+'':''c10'");
		am.setProducts("zdgl_" + UserDataService.getInstance().getSelectedEdition() + stvo.getStoryId());
		am.setProp(20, stvo.getTitle());
		am.setEvar(20, "D=c20");
		am.setProp(21, stvo.getTitle());
		am.setEvar(21, "D=c21");
		am.setEvar(22, "D=c22");

		am.setProp(25, stvo.getVideo());
		am.setEvar(25, "D=c25");

		am.setProp(30, "zdgl_" + UserDataService.getInstance().getSelectedEdition() + stvo.getStoryId());
		am.setEvar(30, "D=c30");

		// Both video-related props take getVideo as it stands, so a null video yields the text
		// "null" in prop 31 through string concatenation.
		am.setProp(31, "zdgl_" + UserDataService.getInstance().getSelectedEdition() + stvo.getVideo());
		am.setEvar(31, "D=c31");

		am.setEvents("event52");
		am.trackAppState(appState, contextData);
	}

	/**
	 * page is written as given, without the +1 that trackSinglePagePhoto adds: page 1 gives "p1"
	 * and page 0 would give "p0". It always records event32.
	 */
	public static void trackImageCarousel(StoryDetailVO stvo, String feedKey, int page) {
		Hashtable<String, Object> contextData = new Hashtable<String, Object>();

		String appState = String.format("zdgl:%s:p%d:%s:%s", stvo.getTitle(), page, stvo.getArticle_type(), feedKey);
		ADMS_Measurement am = ADMS_Measurement.sharedInstance();
		am.clearVars();

		am.setChannel(feedKey);
		am.setHier(1, String.format("zdgl:%s,%s", feedKey, stvo.getArticle_type()));
		am.setProp(1, "zdnet");
		am.setEvar(1, "D=c1");
		am.setProp(2, UserDataService.getInstance().getSelectedEdition());
		am.setEvar(2, "D=c2");
		am.setProp(3, "native app");
		am.setEvar(3, "D=c3");
		am.setProp(9, "D=User-Agent");
		am.setProp(10, "index");
		am.setEvar(10, "D=c10");
		am.setProp(11, "D=ch+'':''c10'");
		if(UserDataService.getInstance().isLogedIn()){
			am.setEvar(15, "Authenticated");
		} else {
			am.setEvar(15, "");
		}
		am.setEvar(11, "D=ch+'':''c10'");
		am.setProducts("zdgl_" + UserDataService.getInstance().getSelectedEdition() + stvo.getStoryId());
		am.setProp(20, stvo.getTitle());
		am.setEvar(20, "D=c20");
		am.setProp(21, stvo.getTitle());
		am.setEvar(21, "D=c21");
		am.setEvar(22, "D=c22");

		am.setProp(30, "zdgl_" + UserDataService.getInstance().getSelectedEdition() + stvo.getStoryId());
		am.setEvar(30, "D=c30");

		am.setEvents("event32");

		am.trackAppState(appState, contextData);
	}

	/**
	 * The state name puts the original feed key before the current one, e.g. title "T", original
	 * "news", feed "uk" gives "zdgl:T:p1:comments:news:uk". The channel is the original feed key
	 * while the hierarchy uses feedKey; no event is set.
	 */
	public static void trackCommentList(String feedKey, StoryDetailVO stvo, String orginalFeedKey) {
		Hashtable<String, Object> contextData = new Hashtable<String, Object>();
		// The title is read once and reused for the state name and props 20 and 21.
		String t = stvo.getTitle();
		String appState = String.format("zdgl:%s:p1:comments:%s:%s", t, orginalFeedKey, feedKey);

		ADMS_Measurement am = ADMS_Measurement.sharedInstance();
		am.clearVars();

		am.setHier(1, String.format("zdgl:comments,%s", feedKey));
		am.setChannel(orginalFeedKey);
		am.setProp(1, "zdnet");
		am.setEvar(1, "D=c1");
		am.setProp(2, UserDataService.getInstance().getSelectedEdition());
		am.setEvar(2, "D=c2");
		am.setProp(3, "native app");
		am.setEvar(3, "D=c3");
		am.setProp(9, "D=User-Agent");
		am.setProp(10, "index");
		am.setEvar(10, "D=c10");
		am.setProp(11, "D=ch+'':''c10'");
		if(UserDataService.getInstance().isLogedIn()){
			am.setEvar(15, "Authenticated");
		} else {
			am.setEvar(15, "");
		}
		am.setEvar(11, "D=ch+'':''c10'");
		am.setProducts("zdgl_" + UserDataService.getInstance().getSelectedEdition() + stvo.getStoryId());
		am.setProp(20, t);
		am.setEvar(20, "D=c20");
		am.setProp(21, t);
		am.setEvar(21, "D=c21");
		am.setEvar(22, "D=c22");

		am.setProp(30, "zdgl_" + UserDataService.getInstance().getSelectedEdition() + stvo.getStoryId());
		am.setEvar(30, "D=c30");

		am.trackAppState(appState, contextData);
	}

	/**
	 * Matches trackCommentList except that the state name takes the article type where that one
	 * has the original feed key, and this hit records event2.
	 */
	public static void trackComment(String feedKey, StoryDetailVO stvo, String orginalFeedKey) {
		Hashtable<String, Object> contextData = new Hashtable<String, Object>();
		String t = stvo.getTitle();
		String appState = String.format("zdgl:%s:p1:comments:%s:%s", t, stvo.getArticle_type(), feedKey);

		ADMS_Measurement am = ADMS_Measurement.sharedInstance();
		am.clearVars();

		am.setChannel(orginalFeedKey);
		am.setHier(1, String.format("zdgl:comments,%s", feedKey));
		am.setProp(1, "zdnet");
		am.setEvar(1, "D=c1");
		am.setProp(2, UserDataService.getInstance().getSelectedEdition());
		am.setEvar(2, "D=c2");
		am.setProp(3, "native app");
		am.setEvar(3, "D=c3");
		am.setProp(9, "D=User-Agent");
		am.setProp(10, "index");
		am.setEvar(10, "D=c10");
		am.setProp(11, "D=ch+'':''c10'");
		if(UserDataService.getInstance().isLogedIn()){
			am.setEvar(15, "Authenticated");
		} else {
			am.setEvar(15, "");
		}
		am.setEvar(11, "D=ch+'':''c10'");
		am.setProducts("zdgl_" + UserDataService.getInstance().getSelectedEdition() + stvo.getStoryId());
		am.setProp(20, t);
		am.setEvar(20, "D=c20");
		am.setProp(21, t);
		am.setEvar(21, "D=c21");
		am.setEvar(22, "D=c22");

		am.setProp(30, "zdgl_" + UserDataService.getInstance().getSelectedEdition() + stvo.getStoryId());
		am.setEvar(30, "D=c30");
		am.setEvents("event2");

		// Sending is the last step, so every variable set above goes out with this single call.
		am.trackAppState(appState, contextData);
	}

}
