// Stand-in for the Audience Network ads SDK (com.facebook.ads), which is not served here: only the
// members this app calls. It shows no ads: every load reports that the ad loaded, unless a test
// sets AudienceNetworkAds.loadError, and an interstitial that is shown reports displayed, then
// dismissed.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A plain empty view in the banner's place. */
public class AdView extends View implements Ad {
    /**
     * Ignores placementId and adSize; the real view loads a banner for them.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdLoadConfig.Builder<AdListener> buildLoadAdConfig() {
        return new AdLoadConfig.Builder<>();
    }

    public void loadAd() {
        loadAd(new AdLoadConfig<AdListener>(null));
    }

    public void loadAd(AdLoadConfig<AdListener> config) {
        config.deliver(this);
    }

    public void destroy() {
    }
}
