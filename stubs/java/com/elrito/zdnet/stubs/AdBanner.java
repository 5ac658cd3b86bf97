// Plain stand-in for the ad network, which the app does not name; written from MainActivity's ad
// calls. It shows no ads: the banner is a plain strip that MainActivity shows or hides, and it
// records the targeting of the last refresh and counts the refreshes and interstitial requests,
// so a test can see that the calls arrived.
package com.elrito.zdnet.stubs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdBanner extends View {

    public String feedKey;
    public String storyId;
    public boolean isStory;
    public String uid;
    public int refreshCount;
    public int interstitialCount;

    public AdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Targeting of a new banner request: a list (no story id) or a story. */
    public void refresh(String feedKey, String storyId, boolean isStory, String uid) {
        this.feedKey = feedKey;
        this.storyId = storyId;
        this.isStory = isStory;
        this.uid = uid;
        refreshCount++;
    }

    public void requestInterstitial() {
        interstitialCount++;
    }
}
