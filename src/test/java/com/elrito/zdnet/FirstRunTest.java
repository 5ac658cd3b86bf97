/*
 * Drives the launcher activity through AppDriver, which resets the app's singletons so that every
 * launch is a cold start. One test walks the whole first run: the topic selector, then the author
 * selector, each started only after the previous result comes back, then the main screen with
 * "kFirst" stored. The other two check what a launch sets in the tracking and crash-reporting
 * libraries, and how connectivity broadcasts lead to a probe of the server's root path.
 */
package com.elrito.zdnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.comscore.Analytics;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.elrito.zdnet.utils.NetworkUtility;

import io.fabric.sdk.android.Fabric;

import java.util.Collections;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** First run, network probe and tracking calls, all from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /** The app's preferences, read past HoloEverywhere's wrapper, which needs a launch first. */
    private static SharedPreferences prefs() {
        return AppDriver.prefs();
    }

    /**
     * True only after the first run has ended; a missing key reads as false, as on a fresh
     * install.
     */
    private static boolean firstRunDone() {
        return prefs().getBoolean("kFirst", false);
    }

    /** Checks the tutorial selector's tip and Continue button, then presses Continue. */
    private static void continueTutorial(Activity selector, int tip) {
        // The selector opens with its tip in a dialog, so the latest dialog is that tip; its
        // positive button dismisses it before Continue is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(selector.getString(tip),
                ((TextView) dialog.findViewById(org.holoeverywhere.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Continue makes the selector finish, and that is what lets returnTo hand its result to
        // the launcher.
        View next = selector.findViewById(R.id.continue_button_activity);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertTrue(selector.isFinishing());
    }

    @Test
    public void launchesTheAppThroughTheTopicAndAuthorSelectors() {
        Activity tutorial = AppDriver.launch();
        assertTrue(tutorial instanceof TutorialActivity);
        Activity topics = AppDriver.follow(tutorial);
        assertEquals("topic_sel", topics.getIntent().getStringExtra("item_list_type"));
        // The screen turns: the launcher comes back with its saved state and starts no second selector.
        tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorial.getIntent()).setup(new Bundle()).get();
        // The non-null saved state marks a recreation, so the launcher must start nothing here, or
        // a second topic selector would stack on the first.
        assertNull(AppDriver.follow(tutorial));
        continueTutorial(topics, R.string.topics_first);

        // The topic selector's result makes the launcher start the author selector, and the first
        // run is not yet marked done.
        Activity authors = AppDriver.returnTo(tutorial, topics);
        assertEquals("authors_sel", authors.getIntent().getStringExtra("item_list_type"));
        assertFalse(firstRunDone());
        continueTutorial(authors, R.string.author_first);

        assertTrue(AppDriver.returnTo(tutorial, authors) instanceof MainActivity);
        assertTrue(tutorial.isFinishing());
        assertTrue(firstRunDone());

        // With "kFirst" stored, the launcher finishes at once and forwards to the main screen
        // without any selector.
        Activity again = AppDriver.launch();
        assertTrue(again.isFinishing());
        assertTrue(AppDriver.follow(again) instanceof MainActivity);
    }

    @Test
    public void startReachesMeasurementAudienceAndCrashReporting() {
        ADMS_Measurement adobe = ADMS_Measurement.sharedInstance();
        // The server is cleared so that the assertion below proves this launch set it; the static
        // foreground counter carries over from earlier tests, so only an increase of one is
        // checked.
        adobe.trackingServer = null;
        int foreground = Analytics.foregroundCount;

        AppDriver.launch();

        assertEquals("metrics.tracking.example", adobe.trackingServer);
        assertTrue(adobe.started);
        assertTrue(Analytics.started);
        assertTrue(Analytics.inForeground);
        assertEquals(foreground + 1, Analytics.foregroundCount);
        assertEquals("YOUR_PUBLISHER_ID", Analytics.getConfiguration().clients.get(0).publisherId);
        // Earlier launches may have added kits too, so only the last two entries are checked.
        int kits = Fabric.kits.size();
        assertTrue(Fabric.kits.get(kits - 2) instanceof Crashlytics);
        assertTrue(Fabric.kits.get(kits - 1) instanceof CrashlyticsNdk);
    }

    @Test
    public void connectivityBroadcastProbesTheSite() throws Exception {
        prefs().edit().putBoolean("kFirst", true).commit();
        Context app = RuntimeEnvironment.getApplication();
        // The system keeps the last connectivity state as a sticky broadcast.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The server's request log is shared by all tests, so root-path probes are counted from
        // this point.
        int probes = Collections.frequency(AppDriver.SERVER.requests(), "/");

        // The sticky broadcast reaches the app as it starts, which gives exactly one probe, and
        // the answer marks the network as up.
        assertTrue(AppDriver.follow(AppDriver.launch()) instanceof MainActivity);
        assertEquals(probes + 1, Collections.frequency(AppDriver.SERVER.requests(), "/"));
        assertTrue(NetworkUtility.getInstance().hasInternet());

        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        AppDriver.settle();
        assertFalse(NetworkUtility.getInstance().hasInternet());
    }
}
