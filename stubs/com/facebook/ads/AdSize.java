// Stand-in for the Audience Network ads SDK (com.facebook.ads), which is not served here: only the
// members this app calls. It shows no ads: every load reports that the ad loaded, unless a test
// sets AudienceNetworkAds.loadError, and an interstitial that is shown reports displayed, then
// dismissed.
package com.facebook.ads;

public enum AdSize {
    /**
     * Only this size exists here; the real SDK has more banner sizes.
     */
    BANNER_HEIGHT_50
}
