/*
 * Keeps a process-wide flag for whether the app's server can be reached. setContext must be called
 * before startService, which registers a receiver for connectivity broadcasts. Each broadcast
 * clears the flag, and unless it reports no connectivity, an async task requests
 * BuildConfig.BASE_URL and sets the flag to true only on HTTP 200. The task follows at most one
 * redirect. hasInternet returns the last stored value.
 */
package com.elrito.zdnet.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import com.elrito.zdnet.BuildConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class NetworkUtility {

	private static final NetworkUtility instance = new NetworkUtility();

	private static final String TAG = "NetworkUtility";

	private Context context = null;
	/**
	 * Keeps startService and stopService from registering or unregistering the receiver twice.
	 */
	private Boolean serviceStarted = false;
	private Boolean hasInternetConnection = false;

	public static NetworkUtility getInstance() {
		return instance;
	}

	private NetworkUtility() {
	}

	public void setContext(Context ctx) {
		context = ctx;
	}

	public void startService() {
		Log.d(TAG, "startService...");
		if (!serviceStarted) {
			IntentFilter mNetworkStateFilter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(mNetworkStateReceiver, mNetworkStateFilter);
			serviceStarted = true;
			Log.d(TAG, "... started");
		} else {
			Log.d(TAG, "... already started");
		}
	}

	public void stopService() {
		Log.d(TAG, "stopService...");
		if (serviceStarted) {
			context.unregisterReceiver(mNetworkStateReceiver);
			serviceStarted = false;
			Log.d(TAG, "... stopped");
		} else {
			Log.d(TAG, "... already stopped");
		}
	}

	public Boolean hasInternet() {
		return hasInternetConnection;
	}

	private final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY)) {
				hasInternetConnection = false;
				Log.d(TAG, "NO internet connection!");
			} else {
				// The flag stays false until the probe below gets an HTTP 200.
				hasInternetConnection = false;
				new TestHostAvailabilityAsyncTask().execute();
			}
		}
	};

	private final class TestHostAvailabilityAsyncTask extends
			AsyncTask<Void, Void, Void> {

		@Nullable
		private String redirectUrl = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears any redirect target left from an earlier run before a new probe starts.
			redirectUrl = null;
			if (!BuildConfig.DISTRIBUTION)
				installDefaultSSLSocketFactory();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			Log.d(TAG, "Checking host availability...");
			Integer statusCode = tryWithUrl(BuildConfig.BASE_URL);
			if (isRedirect(statusCode)) {
				if (redirectUrl != null) {
					// Only one hop is followed; if the redirect target redirects again, its status
					// is not 200 and the flag stays false.
					statusCode = tryWithUrl(redirectUrl);
				}
			}
			hasInternetConnection = (statusCode == HttpURLConnection.HTTP_OK);
			Log.d(TAG, "... host is "
					+ (hasInternetConnection ? "" : "NOT ") + "available!");
			return null;
		}

		private Integer tryWithUrl(String url) {
			// Default status if the connection fails: an IOException leaves 500, which counts as
			// unreachable and is never treated as a redirect.
			Integer statusCode = 500;
			try {
				HttpURLConnection urlc = (HttpURLConnection) (new URL(url)
						.openConnection());
				urlc.setRequestProperty("User-Agent", "Android Application");
				urlc.setRequestProperty("Connection", "close");
				// Bounds only the connect step at 2000 ms; no read timeout is set.
				urlc.setConnectTimeout(2000);
				urlc.connect();
				statusCode = urlc.getResponseCode();
				if (statusCode != HttpURLConnection.HTTP_OK) {
					if (isRedirect(statusCode)) {
						// Stores the Location header for doInBackground to retry; it can be null
						// if the server sends no header.
						redirectUrl = urlc.getHeaderField("Location");
						Log.d(TAG, "found redirectUrl: " + redirectUrl);
					}
				}
				urlc.disconnect();
			} catch (IOException e) {
				Log.d(TAG, "exception caught: " + e.getMessage());
			}
			return statusCode;
		}

		private Boolean isRedirect(Integer code) {
			// Only 301, 302 and 303 count as redirects here.
			return Arrays.asList(HttpURLConnection.HTTP_MOVED_PERM, HttpURLConnection.HTTP_MOVED_TEMP,
					HttpURLConnection.HTTP_SEE_OTHER).contains(code);
		}

		/**
		 * Sets the JVM-wide default HTTPS socket factory to one built from the platform's default
		 * trust store. It runs only when BuildConfig.DISTRIBUTION is false, and any failure is
		 * printed while the existing default is left unchanged.
		 */
		private void installDefaultSSLSocketFactory() {
			try {
				TrustManagerFactory tmf = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory load the system's default trusted
				// certificates.
				tmf.init((KeyStore) null);
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, tmf.getTrustManagers(), new SecureRandom());
				HttpsURLConnection
						.setDefaultSSLSocketFactory(sc.getSocketFactory());
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}

	}
}
