// Stand-in for the Audience Network ads SDK (com.facebook.ads), which is not served here: only the
// members this app calls. It shows no ads: every load reports that the ad loaded, unless a test
// sets AudienceNetworkAds.loadError, and an interstitial that is shown reports displayed, then
// dismissed.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    /** While set (only tests set it), every load reports this error instead of an ad. */
    public static AdError loadError;

    private AudienceNetworkAds() {
    }

    /**
     * Does nothing here; the real call initializes the SDK.
     */
    public static void initialize(Context context) {
    }
}
