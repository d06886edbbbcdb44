// Stand-in for the Audience Network ads SDK (com.facebook.ads), which is not served here: only the
// members this app calls. It shows no ads: every load reports that the ad loaded, unless a test
// sets AudienceNetworkAds.loadError, and an interstitial that is shown reports displayed, then
// dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private AdLoadConfig<InterstitialAdListener> config = new AdLoadConfig<>(null);
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public AdLoadConfig.Builder<InterstitialAdListener> buildLoadAdConfig() {
        return new AdLoadConfig.Builder<>();
    }

    public void loadAd(AdLoadConfig<InterstitialAdListener> config) {
        this.config = config;
        loaded = config.deliver(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        // Always false here; the real ad becomes invalidated once it expires.
        return false;
    }

    /** Shows nothing: reports displayed, then dismissed; the ad is used up. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (config.listener != null) {
            config.listener.onInterstitialDisplayed(this);
            config.listener.onInterstitialDismissed(this);
        }
        return true;
    }

    public void destroy() {
        loaded = false;
    }
}
