// Plain stand-in for the Fabric SDK, which is not served; written from the app's call in ZDNetApp.
// It starts nothing: it records the kits it is given, so a test can see that the call arrived.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    /** The kits of every with call, in order. */
    public static final List<Kit> kits = new ArrayList<Kit>();

    public static void with(Context context, Kit... given) {
        kits.addAll(Arrays.asList(given));
    }
}
