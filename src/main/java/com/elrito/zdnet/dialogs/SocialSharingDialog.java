/*
 * Shows a JavaScript-enabled WebView in a fragment and steers its navigation through a nested
 * WebViewClient. The client sorts each URL in order: a callback URL or any other URL containing
 * "zdnet" closes the fragment by popping the back stack, the Twitter authorize page stays in the
 * view, and anything else opens in an external viewer. The isTwitter flag, set through setTwitter,
 * is read for each URL the client checks and picks which callback marker it looks for.
 */
package com.elrito.zdnet.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;
import com.elrito.zdnet.utils.BaseFragment;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;

public class SocialSharingDialog extends BaseFragment {

	private WebView wv;
	private MainActivity mainActivity;

	/**
	 * Chooses the callback marker in LinkedInWebViewClient; false selects the "zdnet-callback"
	 * marker.
	 */
	private boolean isTwitter;

	public boolean isTwitter() {
		return isTwitter;
	}

	public void setTwitter(boolean isTwitter) {
		this.isTwitter = isTwitter;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a MainActivity.
		mainActivity = (MainActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ln_dialog, container, false);
		String reqURL = null;
		wv = (WebView) v.findViewById(R.id.socialSharingWebView);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		wv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				// Returning false lets the WebView still handle the touch itself after focus has
				// been requested.
				return false;
			}
		});
		wv.setVerticalScrollBarEnabled(true);
		wv.getSettings().setJavaScriptEnabled(true);
		if (null != reqURL) {
			wv.loadUrl(reqURL);
			wv.setWebViewClient(new LinkedInWebViewClient());
		} else {
			getActivity().getSupportFragmentManager().popBackStack();
		}
		return v;
	}

	private class LinkedInWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String callback;
			if (isTwitter)
				callback = "x-oauthflow-twitter-zdnet";
			else
				callback = "zdnet-callback";

			// Checked before the plain "zdnet" test because both markers contain "zdnet"; a
			// callback URL therefore always ends here.
			if (url.contains(callback)) {
				Uri uri = Uri.parse(url);
				final String verifier = uri.getQueryParameter("oauth_verifier");

				if (verifier != null) {
					getActivity().getSupportFragmentManager().popBackStack();
				} else {
					getActivity().getSupportFragmentManager().popBackStack();
				}

				return true;
			} else if (url.contains("zdnet")) {
				getActivity().getSupportFragmentManager().popBackStack();
			} else if (url.contains("https://api.twitter.com/oauth/authorize")) {
				view.loadUrl(url);
				return true;
			} else {
				// FLAG_ACTIVITY_NO_HISTORY keeps the launched viewer out of the history stack, and
				// returning true stops the WebView from loading the URL itself.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
						.setFlags(
								Intent.FLAG_ACTIVITY_NO_HISTORY
										| Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_FROM_BACKGROUND);
				startActivity(intent);
				return true;
			}
			return true;
		}
	}
}
