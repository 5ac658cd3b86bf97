/*
 * Base activity for the app's screens. onCreate starts the user and feed data services and records
 * the selected edition, while onResume and onPause report each foreground change to tracking,
 * analytics and the application object. It also offers shared UI helpers: one waiting dialog held
 * in mDialog, which showDialog replaces and hideDialog clears; launchers for the readability,
 * login and share dialogs; and opening URLs in a browser. app_launched counts launches in shared
 * preferences and shows RateDialog once both the launch and day thresholds are met; the dialog's
 * negative button sets the flag that stops all further counting. resetFeedForChange resets the
 * feed and, when the matching reply arrives, logs out and restarts the current screen.
 */
package com.elrito.zdnet.baseactivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.elrito.zdnet.R;
import com.elrito.zdnet.ZDNetApp;
import com.elrito.zdnet.dialogs.AlertDialogListener;
import com.elrito.zdnet.dialogs.LoginDialog;
import com.elrito.zdnet.dialogs.ReadabilityDialog;
import com.elrito.zdnet.dialogs.ShareDialogFragment;
import com.elrito.zdnet.model.UserDataService;
import com.elrito.zdnet.model.feedParsing.FeedDataService;
import com.elrito.zdnet.model.utils.Message;
import com.elrito.zdnet.model.utils.MessageObserver;
import com.elrito.zdnet.utils.TrackingHelper;
import com.comscore.Analytics;

import java.util.Observable;
import java.util.UUID;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.app.ProgressDialog;

public class ZDNetBaseActivity extends Activity {

    /**
     * Cached result of the isTablet bool resource. It only has meaning once alreadyLoaded is true.
     */
    private static boolean isTablet = false;
    private static boolean alreadyLoaded = false;

    protected ProgressDialog mDialog;

    /**
     * The wait in milliseconds is 5 * 24 * 60 * 60 * 1000 = 432,000,000, which still fits in an
     * int.
     */
    private static final int DAYS_UNTIL_PROMPT = 5;
    /**
     * The prompt is checked only once the stored count reaches this value, so the tenth launch is
     * the first that can show it.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 10;
	/**
	 * Web store page used when no app handles the market or amzn URI. The package name is appended
	 * to it.
	 */
	public static final String WEB_GOOGLE_URL = "http://play.google.com/store/apps/details?id=";
	public static final String MARKET_AMAZON_URL = "amzn://apps/android?p=";
	public static final String MARKET_GOOGLE_URL = "market://details?id=";
	/**
	 * Package id appended to each store URL to build this app's store link.
	 */
	private static final String APP_PNAME = "com.elrito.zdnet";

    /**
     * Edition selected when this activity was created, read in onCreate.
     */
    protected String currentLanguage;

    /**Checks whether the device is a tablet by using the isTablet bool resource (loaded once)*/
    public static boolean isTablet() {
        // Static fields are shared by every activity, so the resource is read once through the
        // application context and reused after that.
        if (!alreadyLoaded) {
            isTablet = ZDNetApp.getContext().getResources().getBoolean(R.bool.isTablet);
            alreadyLoaded = true;
        }
        return isTablet;
    }


	/**Generates the command to open the Web Browser with the URL assigned*/
    public void openURLInBrowser(String url) {
        // If no installed app handles the ACTION_VIEW intent, startActivity throws
        // ActivityNotFoundException, and this method does not catch it.
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }
	
	 /**Shows the dialog to wait until the service requested task finishes.*/
    public void showDialog(String message) {
        // Any dialog already showing is dismissed first, so a second call replaces the message
        // instead of stacking dialogs.
        hideDialog();
        if (mDialog == null) {
            mDialog = ProgressDialog.show(this, null, message);
        }
    }
	
	/**Hides the waiting dialog*/
    public void hideDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Clearing the field lets showDialog create a new dialog and turns a repeated
            // hideDialog call into a no-op.
            mDialog = null;
        }
    }
	
    /**Starts the rate dialog after certain amount of launches */
    protected void app_launched() {
        // This is the same file and flag key that RateDialog's negative button writes. Once that
        // flag is set, nothing is counted or shown again.
        SharedPreferences prefs = ZDNetApp.getContext().getSharedPreferences("zdnet_sharedprefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;

        // Edits are held in the editor and only reach storage at the commit below.
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        // A stored 0 means no first launch has been recorded yet, so the current time becomes the
        // start of the waiting period.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // Both conditions must hold. For example, on launch 10 with a first launch 3 days ago
            // nothing shows; the dialog appears on the first later launch after 5 days. Neither
            // the rate button nor the later button sets the flag, so the dialog returns on each
            // later launch that meets both conditions.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog();
            }
        }

        // The incremented count and the first-launch date are written together, in one synchronous
        // commit, even when the dialog is shown.
        editor.commit();
    }

    /**Creates and shows the rate dialog*/
    public void showRateDialog() {
        RateDialog rd = new RateDialog();
        // Being non-cancelable, the dialog cannot be closed with back or an outside touch, so the
        // user must pick one of its three buttons.
        rd.setCancelable(false);
        rd.show(getSupportFragmentManager());
    }

    /**Rate dialog class, it opens the store page of the app or stores the choice of not asking again*/
    public static class RateDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setTitle(R.string.app_name);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage(getActivity().getResources().getString(R.string.rate_text));
            builder.setPositiveButton(getActivity().getResources().getString(R.string.rate_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // A device reporting this manufacturer gets the amzn store URI; any other
                        // device gets the market URI.
                        if (Build.MANUFACTURER.equals("Amazon")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_AMAZON_URL + APP_PNAME)));
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_GOOGLE_URL + APP_PNAME)));
                        }
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_GOOGLE_URL + APP_PNAME)));
                    }
                }
            });

            // The later button only closes the dialog, and the launch count keeps growing.
            builder.setNeutralButton(getActivity().getResources().getString(R.string.rate_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            //set up don't ask me again button
            builder.setNegativeButton(getActivity().getResources().getString(R.string.rate_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With this flag set, app_launched returns at once on every later call.
                    SharedPreferences prefs = ZDNetApp.getContext().getSharedPreferences("zdnet_sharedprefs", Context.MODE_PRIVATE);
                    prefs.edit().putBoolean("dontshowagain", true).commit();
                }
            });

            return builder.create();
        }
    }

    /**OnCreate method created for subclasses*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Both data services are started, and the current edition is captured, each time a
        // subclass is created.
        UserDataService.getInstance().startService();
        FeedDataService.getInstance().startService();
        currentLanguage = UserDataService.getInstance().getSelectedEdition();
    }


    /**Starts Readability Dialog initializing it with its respective listener*/
    public void showReadabilityDialog(AlertDialogListener listener)
    {
        // Each call creates a new dialog instance. The listener is told when the dialog reports a
        // finished edit.
        ReadabilityDialog dialog = new ReadabilityDialog();
        dialog.setListener(listener);
        dialog.show(getSupportFragmentManager());
    }


    /**Starts Login Dialog initializing it with its respective listener*/
    public void showLoginDialog(AlertDialogListener listener)
    {
        LoginDialog dialog = new LoginDialog();
        dialog.setListener(listener);
        dialog.show(getSupportFragmentManager());
    }

    /**Starts Share Dialog initializing it with its respective listener*/
    public void showShareDialog(AlertDialogListener listener)
    {
        ShareDialogFragment dialog = new ShareDialogFragment();
        dialog.setListener(listener);
        dialog.show(getSupportFragmentManager());
    }

    /**OnResume method created for subclasses*/
    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause mirror each other. Tracking, analytics and ZDNetApp hear about the
        // start here and about the stop in onPause.
        TrackingHelper.startActivity(this);
        Analytics.notifyEnterForeground();
        ZDNetApp.activityResumed();
    }

    /**OnPause method created for subclasses*/
    @Override
    protected void onPause() {
        super.onPause();
        TrackingHelper.stopActivity();
        Analytics.notifyExitForeground();
        ZDNetApp.activityPaused();
    }

    /**Resets all the feed, logs out and restarts the current activity*/
    public void resetFeedForChange()
    {
        // A fresh id lets the observer ignore replies that belong to other requests.
        final UUID req_id = UUID.randomUUID();
        FeedDataService.getInstance().resetAllFeed(req_id, new MessageObserver() {
            @Override
            public void updateWithMessage(Observable observable, Message message) {
                if(message.getRequest_id().equals(req_id))
                {
                    // Once the reset reply arrives, the user is logged out, author and topic are
                    // cleared, and the screen is finished and relaunched. getClass() reopens the
                    // same concrete subclass, so it reloads with the reset state.
                    UserDataService.getInstance().doLogout();
                    UserDataService.getInstance().resetAuthorAndTopic();
                    ZDNetBaseActivity.this.finish();
                    startActivity(new Intent(ZDNetBaseActivity.this, ZDNetBaseActivity.this.getClass()));
                }
            }
        });
    }



}
