// Plain stand-in for the Fabric SDK's kit type, which is not served; written from the app's
// calls: it is only what Fabric.with is handed.
package io.fabric.sdk.android;

public abstract class Kit {
}
