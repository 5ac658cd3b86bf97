// Plain stand-in for the comScore analytics SDK (the served one needs a native library and lacks
// the publisher secret); written from the app's calls (ZDNetApp and the activities). It measures
// nothing: it records the start, the log level and the foreground state, so a test can see that
// the calls arrived.
package com.comscore;

import android.content.Context;

public class Analytics {

    public static boolean started;
    public static int logLevel;
    /** True between notifyEnterForeground and notifyExitForeground. */
    public static boolean inForeground;
    public static int foregroundCount;

    private static final Configuration configuration = new Configuration();

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void start(Context context) {
        started = true;
    }

    public static void notifyEnterForeground() {
        inForeground = true;
        foregroundCount++;
    }

    public static void notifyExitForeground() {
        inForeground = false;
    }
}
