// Plain stand-in for the Crashlytics NDK kit, which is not served; written from the app's call in
// ZDNetApp. It does nothing beyond being a kit handed to Fabric.with.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
