// Plain stand-in for the Crashlytics core kit, which is not served; written from the app's call
// in ZDNetApp. It only keeps the disabled setting it is built with.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
