/*
 * Sets up process-wide services when the app starts: crash reporting through Fabric with the NDK
 * kit, Analytics with a publisher client, and the application context for NetworkUtility. A static
 * instance, set in the constructor, backs getContext and the lazily created shared ImageLoader, so
 * code without a Context can reach both. activityResumed and activityPaused start and stop the
 * NetworkUtility service.
 */
package com.elrito.zdnet;

import android.content.Context;

import com.elrito.zdnet.utils.ImageLoader;
import com.elrito.zdnet.utils.NetworkUtility;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import org.holoeverywhere.app.Application;

public class ZDNetApp extends Application {

    private static ZDNetApp instance;
    /**
     * The constructor runs before onCreate and before any activity, so the static accessors have
     * an instance when later code calls them.
     */
    public ZDNetApp() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //Set up Crashlytics
        CrashlyticsCore core = new CrashlyticsCore.Builder().
                disabled(false).build();
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(core)
                .build();
        // Initialize Fabric with Crashlytics and its NDK kit.
        Fabric.with(this,
                crashlyticsKit,
                new CrashlyticsNdk());

        PublisherConfiguration myPublisherConfig = new PublisherConfiguration.Builder()
                .publisherId("YOUR_PUBLISHER_ID")
                .publisherSecret("YOUR_PUBLISHER_SECRET")
                .build();
        // The publisher client is added before Analytics.start below, so it is configured when
        // collection begins.
        Analytics.getConfiguration().addClient(myPublisherConfig);

        // The log level is changed only when BuildConfig.DISTRIBUTION is false.
        if (!BuildConfig.DISTRIBUTION) {
            Analytics.setLogLevel(30003);
        }

        Analytics.start(this);

        NetworkUtility.getInstance().setContext(getApplicationContext());
    }


    //The imageloader for the whole app
    private static ImageLoader imageloader = null;

    /**
     * Created on the first call and reused afterwards, so every adapter shares one loader built
     * with the application instance.
     */
    public static ImageLoader getImageloader() {
        if (imageloader == null){
            imageloader = new ImageLoader(instance);
        }
        return imageloader;
    }


    public static Context getContext(){
        return instance;
    }

    public static void activityResumed(){
        NetworkUtility.getInstance().startService();
    }

    public static void activityPaused(){
        NetworkUtility.getInstance().stopService();
    }
}
