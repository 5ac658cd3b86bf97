/*
 * Keeps every link inside the WebView and closes the owning dialog when a share flow finishes.
 * Twitter completion is detected when a finished page's URL contains "tweet/complete", and
 * LinkedIn completion when the exact LinkedIn share URL is loaded as a resource.
 */
package com.elrito.zdnet.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.holoeverywhere.app.Dialog;

public class ClientWebBrowserDialog extends WebViewClient {

	private Dialog dialog;
	private boolean isTwitter;
	private boolean isLinkedin;

	public ClientWebBrowserDialog(Dialog dialog) {

		this.dialog = dialog;
	}

	public void setTwitter(Boolean status) {
		isTwitter = status;
	}

	public void setLinkedin(Boolean status) {
		isLinkedin = status;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true tells the WebView the load was handled here, so no external browser
		// opens.
		return true;
	}

	public void onPageFinished(WebView view, String url) {
		if (isTwitter)
			if (url.contains("tweet/complete")) {

				dialog.dismiss();
			}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		if (isLinkedin)
			if (url.equals("http://www.linkedin.com/share")) {
				dialog.dismiss();
			}
		super.onLoadResource(view, url);
	}
}
