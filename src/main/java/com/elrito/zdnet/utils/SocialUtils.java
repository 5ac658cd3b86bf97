/*
 * Shares a pending article item to Twitter or LinkedIn through an OAuth sign-in and a comment
 * composer. A postOn call stores the item and the activity in the shared instance. It then shows
 * the composer if the saved credentials pass a check, or a sign-in dialog if they do not. After
 * sign-in, the verified callbacks exchange the stored request token for an access token, save it
 * in UserDataService and open the composer. sendTweet and postOnLinkedIn then publish the item
 * with the user's text.
 */
package com.elrito.zdnet.utils;

import android.util.Log;

import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.dialogs.SocialSharingDialog;
import com.elrito.zdnet.fragments.comments.CommentComposer;
import com.elrito.zdnet.model.UserDataService;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.google.code.linkedinapi.schema.VisibilityType;

import org.holoeverywhere.app.Activity;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.util.CharacterUtil;

public class SocialUtils {

	/**
	 * A single shared instance. Its fields carry the pending item, the activity and the request
	 * tokens between the post, verify and send steps, so every step must go through getInstance.
	 */
	private static final SocialUtils instance = new SocialUtils();
	/**
	 * The item being shared. It is set by the postOn methods, read by the composers and send
	 * methods, and set back to null only after a successful send.
	 */
	private ShareItem delayedPost;
	private MainActivity mActivity;

	// twitter vars

	private RequestToken twitterRequestToken;
	// linkedin vars
	private final LinkedInOAuthService oAuthService = LinkedInOAuthServiceFactory
			.getInstance().createLinkedInOAuthService(
					"YOUR_LINKEDIN_API_KEY",
					"YOUR_LINKEDIN_SECRET_KEY",
					"rw_nus+r_basicprofile");
	private final LinkedInApiClientFactory factory = LinkedInApiClientFactory
			.newInstance("YOUR_LINKEDIN_API_KEY", "YOUR_LINKEDIN_SECRET_KEY");
	/**
	 * Set by getRequestTokenURL and consumed by onLinkedInVerified, so the URL must be fetched
	 * before verification.
	 */
	private LinkedInRequestToken liToken;
	private LinkedInAccessToken accessToken = null;
	private LinkedInApiClient client;

	public static SocialUtils getInstance() {
		return instance;
	}

	/**
	 * Checks only that both stored strings are non-null; unlike isTwitterAuthenticated, it makes
	 * no request to the service.
	 */
	public static boolean isLinkedInConnected() {
		String token = UserDataService.getInstance().getLinkedInToken();
		String secret = UserDataService.getInstance().getLinkedInSecretToken();
		return token != null && secret != null;
	}

	/**
	 * Keeps the request token in a field for onTwitterVerified. It returns null when the request
	 * fails, so callers receive null rather than an exception.
	 */
	public String getTwitterRequestTokenURL() {
		String url = null;
		Twitter twitter = getTwitter();
		try {
			twitterRequestToken = twitter
					.getOAuthRequestToken("x-oauthflow-twitter-zdnet://zdnet-callback");
			url = twitterRequestToken.getAuthorizationURL();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public String getRequestTokenURL() {
		String url = null;

		try {
			liToken = oAuthService
					.getOAuthRequestToken("x-oauthflow-linkedin-zdnet://zdnet-callback");
			url = liToken.getAuthorizationUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Exchanges the callback verifier together with the saved request token. If no token comes
	 * back, the composer still opens with whatever credentials were stored earlier. On an
	 * exception it only logs, and no composer is shown.
	 */
	public void onTwitterVerified(String verifier) {
		Twitter twitter = getTwitter();
		try {
			AccessToken accessToken = twitter.getOAuthAccessToken(
					twitterRequestToken, verifier);
			if (accessToken != null) {
				UserDataService.getInstance().setTwitterSecret(
						accessToken.getTokenSecret());
				UserDataService.getInstance().setTwitterToken(
						accessToken.getToken());
			}

			showTwitterComposer();
		} catch (Exception e) {
			Log.d("zdnet_app", "Exception: " + e.getLocalizedMessage());
			e.printStackTrace();
		}

	}

	public void onLinkedInVerified(String verifier) {

		// Uses liToken from the earlier getRequestTokenURL call; exceptions from this exchange are
		// not caught here.
		accessToken = oAuthService.getOAuthAccessToken(liToken, verifier);
		factory.createLinkedInApiClient(accessToken);
		client = factory.createLinkedInApiClient(accessToken);
		if (accessToken != null) {
			UserDataService.getInstance().setLinkedInToken(
					accessToken.getToken());
			UserDataService.getInstance().setLinkedInSecretToken(
					accessToken.getTokenSecret());
		}
		// The composer opens only when a share is pending, so signing in without an item just
		// saves the tokens.
		if (delayedPost != null) {
			showLinkedInComposer();
		}

	}

	public void postOnLinkedIn(String comment) {

		String token = UserDataService.getInstance().getLinkedInToken();
		String secret = UserDataService.getInstance().getLinkedInSecretToken();
		// Builds the client from the stored token pair rather than the field set during
		// verification, so posting still works in a later session once tokens are saved.
		accessToken = new LinkedInAccessToken(token, secret);
		factory.createLinkedInApiClient(accessToken);
		client = factory.createLinkedInApiClient(accessToken);

		try {
			client.postShare(comment, delayedPost.getTitle(),
					delayedPost.getDescription(), delayedPost.getUrl(),
					delayedPost.getImage(), VisibilityType.CONNECTIONS_ONLY);
			delayedPost = null;
		} catch (Exception e) {
			Log.e("zdnet_app", "LinkedIn share failed", e);
		}
	}

	private void showLinkedInComposer() {
		CommentComposer composer = new CommentComposer();
		composer.setType(CommentComposer.CommentComposerType.LINKEDIN);
		composer.setItem(delayedPost);
		mActivity.changeFragment(composer, "comm_comp", true ,true );
	}

	private void showTwitterComposer() {
		CommentComposer composer = new CommentComposer();
		composer.setType(CommentComposer.CommentComposerType.TWITTER);
		composer.setItem(delayedPost);
		mActivity.changeFragment(composer, "comm_comp", true ,true );

	}

	private void doShowLinkedInLogin() {
		SocialSharingDialog d = new SocialSharingDialog();
		mActivity.changeFragment(d, "com_composer_s", true , true);
	}

	public void postOnTwitter(ShareItem comment, Activity activity) {
		// The cast requires the caller to pass a MainActivity; any other Activity throws
		// ClassCastException.
		mActivity = (MainActivity) activity;
		delayedPost = comment;
		// Decided by a live account-settings request, not just by whether tokens are stored.
		if (isTwitterAuthenticated()) {
			showTwitterComposer();
		} else {
			doShowTwitterLogin();
		}

	}

	public void doShowTwitterLogin() {
		

		SocialSharingDialog d = new SocialSharingDialog();
		d.setTwitter(true);
		mActivity.changeFragment(d, "com_composer_s", true , true);

		
	}

	public void postOnLinkedIn(ShareItem comment,Activity activity) {
		mActivity = (MainActivity) activity;
		delayedPost = comment;
		if (isLinkedInConnected()) {
			showLinkedInComposer();
		} else {
			doShowLinkedInLogin();
		
		}
	}

	/**
	 * Creates a new client on every call from the stored token pair, so newly saved tokens take
	 * effect on the next call without any reset.
	 */
	private static Twitter getTwitter() {
		String accessToken = UserDataService.getInstance().getTwitterToken();
		String accessTokenSecret = UserDataService.getInstance()
				.getTwitterSecret();
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
		builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
		builder.setOAuthAccessToken(accessToken);
		builder.setOAuthAccessTokenSecret(accessTokenSecret);
		Configuration conf = builder.build();
		TwitterFactory factory = new TwitterFactory(conf);

		Twitter twitter = factory.getInstance();
		return twitter;
	}

	/**
	 * Returns true only if getAccountSettings completes. Any exception, including a network
	 * failure, counts as not authenticated.
	 */
	public static boolean isTwitterAuthenticated() {
		Twitter twitter = getTwitter();
		boolean result = false;
		try {
			twitter.getAccountSettings();
			result = true;
		} catch (Exception e) {

		}
		return result;

	}

	// characters left for the tweet text once the link is appended
	public int countChar(String s) {
		// For example, "hello" counts 5, leaving 112. Text that is too long yields a negative
		// number.
		return 117 - CharacterUtil.count(s);
	}

	public void sendTweet(String text) {
		try {
			Twitter tw = getTwitter();

			// Prefers the short URL and falls back to the full one. For example, text "Nice"
			// becomes "Nice " followed by that URL.
			String shortURL = delayedPost.getShortURL();
			if (shortURL == null) {
				shortURL = delayedPost.getUrl();

			}
			String newString = text + " " + shortURL;
			tw.updateStatus(newString);
			// Cleared only after updateStatus succeeds, so a failed tweet leaves the item pending.
			delayedPost = null;
		} catch (Exception e) {
			e.printStackTrace();

		}

	}
}
