// Plain stand-in for the Crashlytics SDK, which is not served; written from the app's calls
// (ZDNetApp, the feed parser and the story pages). It reports nothing: it records the exceptions
// and keys it is given, so a test can see that the calls arrived.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static final List<Throwable> loggedExceptions =
            Collections.synchronizedList(new ArrayList<Throwable>());
    public static final Map<String, String> keys =
            Collections.synchronizedMap(new HashMap<String, String>());

    public final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void logException(Throwable throwable) {
        loggedExceptions.add(throwable);
    }

    public static void setString(String key, String value) {
        keys.put(key, value);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
